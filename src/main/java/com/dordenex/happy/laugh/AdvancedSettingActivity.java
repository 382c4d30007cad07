/*
 * Shows the advanced preferences in the content area under the setting_advanced title.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.AdvancedSettingPreferenceFragment;

/**
 * Hosts the advanced settings preference fragment.
 */
public class AdvancedSettingActivity extends BasicActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_fragment_content;
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme provides no action bar, so the title is
        // set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.setting_advanced));
        }
        // A fresh fragment replaces the content on every onCreate, including one after a
        // configuration change.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new AdvancedSettingPreferenceFragment()).commit();
    }
}
