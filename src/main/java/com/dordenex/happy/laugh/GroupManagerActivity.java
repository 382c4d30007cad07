package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.GroupManagerFragment;

/**
 * The current user's groups: create, rename, order and delete them. Its callers reload their groups on RESULT_OK.
 */
public class GroupManagerActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.group_manager));
		setResult(RESULT_OK);
		if (getSupportFragmentManager().findFragmentByTag(GroupManagerFragment.class.getName()) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, GroupManagerFragment.newInstance(), GroupManagerFragment.class.getName())
					.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
