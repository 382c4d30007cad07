/*
 * Shows the photo chooser fragment and passes it this activity's intent extras.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.ChoosePhotoFragment;

/**
 * 多图选取: the fragment returns the chosen photos under "multi_photos".
 */
public class ChoosePhotoActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
		}
		setTitle(getString(R.string.expand_edit_mutil_photo));
		// The class-name tag finds a fragment restored after recreation, so that one is kept
		// instead of being replaced.
		if(getSupportFragmentManager().findFragmentByTag(ChoosePhotoFragment.class.getName())== null){
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, ChoosePhotoFragment.newInstance(getIntent().getExtras()), ChoosePhotoFragment.class.getName())
					.commit();
			// Runs the commit now, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
