/*
 * Shows a user's profile by passing this activity's intent extras, as they are, to a
 * UserInfoTransparentFragment in the content container, with the action bar title hidden.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.UserInfoTransparentFragment;

/**
 * A user's profile for the transparent theme; extras uid, username and avatar.
 */
public class UserInfoTransparentActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_userinfo_content;
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		// The tag lookup keeps a recreated activity from adding a second fragment on top of the
		// one the fragment manager restored.
		if (getSupportFragmentManager().findFragmentByTag(UserInfoTransparentFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, UserInfoTransparentFragment.newInstance(getIntent().getExtras()), UserInfoTransparentFragment.class.getName())
					.commit();
			// Runs the commit now instead of later on the main loop, so the fragment is attached
			// when onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
