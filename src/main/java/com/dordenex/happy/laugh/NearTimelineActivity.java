/*
 * Shows the nearby-statuses timeline by putting a single NearTimelineFragment into the content
 * container, titled near_timeline.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.NearTimelineFragment;

/**
 * 附近微博
 */
public class NearTimelineActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.near_timeline));
		// After recreation the fragment manager restores the fragment under this tag, so the check
		// keeps a second one from being added.
		if (getSupportFragmentManager().findFragmentByTag(NearTimelineFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, NearTimelineFragment.newInstance(), NearTimelineFragment.class.getName())
					.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
