package com.dordenex.happy.laugh;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The notification settings that NotificationActivity's menu opens: whether and how often
 * NewUnReadService polls, which kinds get a notification, and its vibration, sound and light.
 */
public class NoticeCenterActivity extends BasicActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(getString(R.string.setting_notice_center));
		getFragmentManager().beginTransaction()
				.replace(R.id.content, new NoticePreferenceFragment()).commit();
	}

	@SuppressWarnings("deprecation")
	public static class NoticePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.notice_center_preference);
		}
	}
}
