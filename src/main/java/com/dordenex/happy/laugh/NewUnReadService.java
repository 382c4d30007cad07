package com.dordenex.happy.laugh;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;

/**
 * Background service behind the unread counts; AsyncTaskUtil hands it to whoever asks. Every
 * pref_notitime_key minutes it polls remind/unread_count (while pref_notiremind_key is on), keeps
 * the counts in AppContext, posts a notification for each kind whose count changed and that the
 * settings let through, and tells the screens with a "receiver_action" broadcast {noticeId, count}.
 */
public class NewUnReadService extends Service implements BasicUIEvent {

	private final int get_unread = 65552;
	private final Handler handler = new Handler();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			AsyncTaskUtil.addTask(NewUnReadService.this, NewUnReadService.this, get_unread, null);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		AsyncTaskUtil.getInstance().setUnreadService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		AsyncTaskUtil.getInstance().setUnreadService(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void execute(int what, Object obj) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
		try {
			Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(this);
			if (spUtil.getNotiRemindPreference() && token != null && StringUtil.isNotBlank(token.getToken())) {
				String result = HttpUtils.doGet("https://rm.api.weibo.com/2/remind/unread_count.json?access_token="
						+ token.getToken() + "&uid=" + AppContext.getInstance().getUid(), null);
				if (StringUtil.isNotBlank(result)) {
					JSONObject json = new JSONObject(result);
					AppContext app = AppContext.getInstance();
					int count = json.optInt("status");
					app.setStatusCount(this, count);
					update(1048853, count, count, false, null);
					int old = app.getCommentCount(this);
					count = json.optInt("cmt");
					app.setCommentCount(this, count);
					update(1048850, count, old, spUtil.getNotiTypeComment(),
							getResources().getQuantityString(R.plurals.N_new_comments, count, count));
					old = app.getMentionCount(this);
					count = json.optInt("mention_status");
					app.setMentionCount(this, count);
					update(1048851, count, old, spUtil.getNotiTypeMention(),
							getResources().getQuantityString(R.plurals.N_new_mentions, count, count));
					old = app.getMenttionCmtCount(this);
					count = json.optInt("mention_cmt");
					app.setMenttionCmtCount(this, count);
					update(1048849, count, old, spUtil.getNotiTypeCmtMention(),
							getResources().getQuantityString(R.plurals.N_new_cmtmentions, count, count));
					old = app.getFollowerCount(this);
					count = json.optInt("follower");
					app.setFollowerCount(this, count);
					update(1048852, count, old, spUtil.getNotiTypeFollower(),
							getResources().getQuantityString(R.plurals.N_new_followers, count, count));
					old = app.getDmCount(this);
					count = json.optInt("dm");
					app.setDmCount(this, count);
					update(1048854, count, old, spUtil.getNotiTypeDm(), getString(R.string.noti_type_dm) + " " + count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.postDelayed(poll, Integer.parseInt(spUtil.getNotiTimePreference()) * 60000L);
	}

	/**
	 * A changed, nonzero count gets a notification under its notice id when its kind is on; the
	 * notification opens NotificationActivity on that kind's tab.
	 */
	private void update(int noticeId, int count, int old, boolean notice, String text) {
		if (notice && count > 0 && count != old) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel("unread", getString(R.string.menu_notice),
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
			Intent intent = new Intent(this, NotificationActivity.class);
			intent.putExtra("noticeId", noticeId);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "unread")
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(text)
					.setAutoCancel(true)
					.setDefaults((spUtil.getNotiVibratePreference() ? NotificationCompat.DEFAULT_VIBRATE : 0)
							| (spUtil.getNotiRingPreference() ? NotificationCompat.DEFAULT_SOUND : 0)
							| (spUtil.getNotiLedPreference() ? NotificationCompat.DEFAULT_LIGHTS : 0))
					.setContentIntent(PendingIntent.getActivity(this, noticeId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			manager.notify(noticeId, builder.build());
		}
		Intent intent = new Intent("receiver_action");
		intent.putExtra("noticeId", noticeId);
		intent.putExtra("count", count);
		sendBroadcast(intent);
	}
}
