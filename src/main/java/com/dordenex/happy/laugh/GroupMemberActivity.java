/*
 * Shows the group member list and passes the intent extras on to the fragment.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.GroupMemberFragment;

/**
 * The members of the group whose id the extra list_id holds.
 */
public class GroupMemberActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		// The class-name tag finds a fragment restored after recreation, so that one is kept
		// instead of being replaced.
		if (getSupportFragmentManager().findFragmentByTag(GroupMemberFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, GroupMemberFragment.newInstance(getIntent().getExtras()), GroupMemberFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
