/*
 * Hosts one DmFragment in the shared fragment-container layout, showing a titled action bar
 * without a logo over a transparent window background.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.DmFragment;

public class DmActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);

		getSupportActionBar().show();
		// 设置是否有标题栏
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.color.transparent));

		// Looking up the class-name tag first means a restored activity reuses the fragment the
		// manager already holds instead of stacking a second one.
		if (getSupportFragmentManager().findFragmentByTag(
				DmFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content,
					DmFragment.newInstance(), DmFragment.class.getName())
					.commit();
			getSupportFragmentManager().executePendingTransactions();

		}
	}
}
