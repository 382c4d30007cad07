/*
 * Builds a two-page view pager with a tab strip. The daily trends fragment is page 0 and the hot
 * posts fragment is page 1, and each tab gets its label from that order.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordenex.happy.laugh.ui.fragment.HotWeiboFragment;
import com.dordenex.happy.laugh.ui.fragment.TrendsDailyFragment;
import com.dordenex.ui.widget.adapter.ViewPagerFragmentAdater;

/**
 * 热门: hot topics and hot posts, one tab each.
 */
public class HotActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_viewpagertabfragment;
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.hot));
		// The layout's refresh button has no use on this screen, so it is hidden.
		findViewById(R.id.refresh_action_button).setVisibility(View.GONE);
		ViewPagerFragmentAdater adapter = new ViewPagerFragmentAdater(getSupportFragmentManager());
		// The order of addFragment fixes the page indices: 0 is trends and 1 is hot posts, as the
		// tab labels below assume.
		adapter.addFragment(TrendsDailyFragment.newInstance());
		adapter.addFragment(HotWeiboFragment.newInstance());
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.indicator);
		// setupWithViewPager creates one tab per adapter page, so getTabAt(0) and getTabAt(1)
		// exist only after this call.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.getTabAt(0).setText(R.string.hot_trends);
		tabLayout.getTabAt(1).setText(R.string.fragment_hot_weibo);
	}
}
