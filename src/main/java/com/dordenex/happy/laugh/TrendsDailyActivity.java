/*
 * Hosts one TrendsDailyFragment in the shared fragment-container layout, pads for the status bar,
 * and titles the action bar with the hot-trends string over a transparent background.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.TrendsDailyFragment;

/**
 * 热门话题
 * 
 */
public class TrendsDailyActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which runs with whatever layout holds at that moment.
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);

		// 适配状态栏
		addStatusHeight();

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.hot_trends));
		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.color.transparent));

		if (getSupportFragmentManager().findFragmentByTag(
				TrendsDailyFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content,
					TrendsDailyFragment.newInstance(), TrendsDailyFragment.class.getName())
					.commit();
			// Runs the commit at once so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
