/*
 * Settings screen that uses BasicActivity's shared toolbar and theming, and shows
 * BasicSettingPreferenceFragment in place of its content container, titled with the basic settings
 * string.
 */
package com.dordenex.happy.laugh;

import android.os.Bundle;

import com.dordenex.happy.laugh.ui.fragment.BasicSettingPreferenceFragment;

public class BasicSettingActivity extends BasicActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate so the toolbar and content get built.
        layout = R.layout.activity_fragment_content;
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.setting_basic));
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new BasicSettingPreferenceFragment()).commit();
    }
}
