package com.dordenex.happy.laugh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dordenex.utils.AsyncTaskUtil;

/**
 * Background service behind the unread counts; AsyncTaskUtil hands it to whoever asks.
 */
public class NewUnReadService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		AsyncTaskUtil.getInstance().setUnreadService(this);
	}

	@Override
	public void onDestroy() {
		AsyncTaskUtil.getInstance().setUnreadService(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
