/*
 * Shows the favourites fragment, added once under its class-name tag.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.FavoriteListFragment;

/**
 * The current user's favourites.
 */
public class FavoriteListActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.my_favorite));
		// The class-name tag finds a fragment restored after recreation, so that one is kept
		// instead of being replaced.
		if (getSupportFragmentManager().findFragmentByTag(FavoriteListFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, FavoriteListFragment.newInstance(), FavoriteListFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
