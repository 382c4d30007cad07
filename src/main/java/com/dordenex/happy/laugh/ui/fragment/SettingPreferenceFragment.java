/*
 * Builds the settings screen from an XML resource and makes the feedback entry open NewActivity
 * with a "feedback" flag set to true.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;

public class SettingPreferenceFragment extends PreferenceFragment {
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_preference);
        
        findPreference("pref_feedback_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), NewActivity.class);
                i.putExtra("feedback", true);
                startActivity(i);
                // Returning false leaves the click unmarked as handled, so the preference's
                // default click handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
