/*
 * Shows a StatusListFragment under a title chosen from the launch extras: a non-blank "username"
 * comes first, then a true "hotweibo" flag, and otherwise the generic list title.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.StatusListFragment;
import com.dordenex.utils.StringUtil;

/**
 * 微博列表
 *
 */
public class StatusListActivity extends BasicActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if(StringUtil.isNotBlank(bundle.getString("username"))) {
				setTitle(bundle.getString("username"));
			} else if (bundle.getBoolean("hotweibo")){
				setTitle(getString(R.string.fragment_hot_weibo));
			} else {
				setTitle(getString(R.string.weibo_list));
			}
		} else {
			setTitle(getString(R.string.weibo_list));
		}
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
		}
		// The tag lookup keeps a recreated activity from stacking a second fragment on the one the
		// manager restored; the extras, possibly null, go to newInstance unchanged.
		if (getSupportFragmentManager().findFragmentByTag(StatusListFragment.class.getName()) == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content, StatusListFragment.newInstance(bundle), StatusListFragment.class.getName()).commit();
			// Runs the commit at once, so the fragment is attached before onCreate returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
