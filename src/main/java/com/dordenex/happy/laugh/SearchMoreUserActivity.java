/*
 * Shows SearchMoreUserFragment under a user-search title and hands it the "q" intent extra as its
 * "q" argument. The tag check keeps a restored fragment after recreation, and in that case the
 * args bundle goes unused.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.SearchMoreUserFragment;

public class SearchMoreUserActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.seaerch_user));
		}

		String q = getIntent().getStringExtra("q");
		Bundle args = new Bundle();
		args.putString("q",q);
		if(getSupportFragmentManager().findFragmentByTag(SearchMoreUserFragment.class.getName())== null){
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, SearchMoreUserFragment.newInstance(args), SearchMoreUserFragment.class.getName())
					.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
