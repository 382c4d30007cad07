/*
 * Shows the theme chooser fragment, added once under its class-name tag.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.ChooseThemeFragment;

/**
 * Hosts the theme chooser; the fragment saves the choice and finishes this screen.
 */
public class ChooseThemeActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.menu_theme));
		// The class-name tag finds a fragment restored after recreation, so that one is kept
		// instead of being replaced.
		if (getSupportFragmentManager().findFragmentByTag(ChooseThemeFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, ChooseThemeFragment.newInstance(), ChooseThemeFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
