/*
 * Shows the friend or follower list and passes the intent extras on to the fragment.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.FriendFollowerFragment;

/**
 * A user's friends (type 2) or followers (type 1); extras uid and username.
 */
public class FriendFollowerActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		// The class-name tag finds a fragment restored after recreation, so that one is kept
		// instead of being replaced.
		if (getSupportFragmentManager().findFragmentByTag(FriendFollowerFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, FriendFollowerFragment.newInstance(getIntent().getExtras()), FriendFollowerFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
