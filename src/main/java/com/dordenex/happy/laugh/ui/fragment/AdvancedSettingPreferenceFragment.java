/*
 * Shows the advanced settings screen, inflated from a preference XML resource with no further
 * handling.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dordenex.happy.laugh.R;

@SuppressWarnings("deprecation")
public class AdvancedSettingPreferenceFragment extends PreferenceFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.advanced_setting_preference);
	}
	

}
