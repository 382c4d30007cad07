/*
 * Shows a comment list for one status with the hot flag set, so the fragment lists the hot
 * comments.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.StatusDetailCommentFragment;

/**
 * The hot comments of the status "id", opened from the "more hot comments" row of its comments.
 */
public class HotCommentActivity extends BasicActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.hot_comment));
		}
		if (getSupportFragmentManager().findFragmentByTag(StatusDetailCommentFragment.class.getName()) == null) {
			// A missing "id" extra falls back to 0.
			StatusDetailCommentFragment fragment = StatusDetailCommentFragment.newInstance(getIntent().getLongExtra("id", 0));
			// The flag is added to the arguments before the commit, so the fragment already has it
			// when it is created.
			fragment.getArguments().putBoolean("hot", true);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, fragment, StatusDetailCommentFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
