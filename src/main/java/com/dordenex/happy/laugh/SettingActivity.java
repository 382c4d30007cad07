/*
 * Shows the settings screen: an action bar titled fragment_setting with the logo hidden, over a
 * SettingPreferenceFragment in the content container.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.SettingPreferenceFragment;

/**
 * Hosts the settings list: basic, advanced, about and feedback.
 */
public class SettingActivity extends BasicActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layout = R.layout.activity_fragment_content;
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.fragment_setting));
        }
        // This goes through the framework fragment manager, so SettingPreferenceFragment is a
        // framework fragment. With no tag check, each onCreate, including after rotation, replaces
        // the content with a new instance.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new SettingPreferenceFragment()).commit();
    }
}
