package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for ActionBarSherlock's SherlockFragment (the library's resources clash with appcompat's):
 * a plain support Fragment whose host activity carries the action bar.
 */
public class SherlockFragment extends Fragment {

	public FragmentActivity getSherlockActivity() {
		return getActivity();
	}
}
