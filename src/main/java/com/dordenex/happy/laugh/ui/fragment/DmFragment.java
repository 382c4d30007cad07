/*
 * Shows a centred notice in place of messages. When the stored direct-message count is above zero,
 * it runs one background task to clear it. That task's execute dismisses the notification, sets
 * the count in AppContext to 0 and calls clearUnreadCount. It then broadcasts receiver_action with
 * the same notice id and a count of 0, so receivers see the count as cleared.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordenex.happy.laugh.R;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;

/**
 * The direct-message tab. The API has no direct messages, so the tab says they are read on the
 * web (the host's button opens m.weibo.cn) and clears the unread direct-message count.
 */
public class DmFragment extends BasicFragment implements BasicUIEvent {

	private final int clear_unread_count = 65558;

	public static DmFragment newInstance() {
		return new DmFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(R.string.dm_on_web);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This check runs in onActivityCreated, so opening the tab with nothing unread starts no
		// task.
		if (AppContext.getInstance().getDmCount(getActivity()) > 0)
			AsyncTaskUtil.addTask(this, this, clear_unread_count, null, false);
	}

	@Override
	public void execute(int what, Object obj) {
		AppContext.clearNotication(mainActivity, 1048854);
		AppContext.getInstance().setDmCount(mainActivity, 0);
		AppContext.clearUnreadCount(mainActivity, 1048854);
		// The broadcast carries the notice id and a count of 0 as extras, matching the id passed
		// to the clear calls above.
		Intent intent = new Intent("receiver_action");
		intent.putExtra("noticeId", 1048854);
		intent.putExtra("count", 0);
		mainActivity.sendBroadcast(intent);
	}
}
