/*
 * Shows the developers fragment, added once under its class-name tag.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.DevelopersFragment;

/**
 * Hosts the list of the app's developers, reached from the about settings.
 */
public class DevelopersActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.developers));
		// The class-name tag finds a fragment restored after recreation, so that one is kept
		// instead of being replaced.
		if (getSupportFragmentManager().findFragmentByTag(DevelopersFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, DevelopersFragment.newInstance(), DevelopersFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
