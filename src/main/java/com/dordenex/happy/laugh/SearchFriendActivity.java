/*
 * Hosts SearchFriendFragment in the shared fragment-content layout under a search title. The
 * fragment is added only when none with its class-name tag exists, so a recreated activity keeps
 * the restored one.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.SearchFriendFragment;

public class SearchFriendActivity extends BasicActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.search));
		}
		if(getSupportFragmentManager().findFragmentByTag(SearchFriendFragment.class.getName())== null){
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, SearchFriendFragment.newInstance(), SearchFriendFragment.class.getName())
					.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
