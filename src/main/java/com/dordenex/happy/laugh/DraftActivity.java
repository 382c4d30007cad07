/*
 * Shows the draft list fragment under the draft title, added once under its class-name tag.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.DraftFragment;

/**
 * 草稿箱
 */
public class DraftActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		// The title is shown and the logo hidden only when the theme provides an action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
		}
		setTitle(getString(R.string.draft));
		// The class-name tag finds a fragment restored after recreation, so that one is kept
		// instead of being replaced.
		if(getSupportFragmentManager().findFragmentByTag(DraftFragment.class.getName())== null){
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, DraftFragment.newInstance(), DraftFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
