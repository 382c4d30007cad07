/*
 * Shows SearchTopicFragment under the topic title and passes the whole intent extras bundle to its
 * newInstance. As with the other search hosts, the fragment is added only when no fragment carries
 * its class-name tag, and the commit runs at once.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.SearchTopicFragment;

public class SearchTopicActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
		}
		setTitle(getString(R.string.topic));
		if(getSupportFragmentManager().findFragmentByTag(SearchTopicFragment.class.getName())== null){
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, SearchTopicFragment.newInstance(getIntent().getExtras()), SearchTopicFragment.class.getName())
					.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
