/*
 * Builds the About settings screen from a preference XML resource, shows the app version as a
 * summary and wires three entries that open other activities. Tapping the version entry seven or
 * more times opens a login screen that carries the stored user name. An update check runs through
 * execute, which posts a result code to a Handler created in onCreate. handleMessage then turns
 * that code into a confirmation dialog or a Snackbar. The download address parsed in execute is
 * kept in a field and read later by the dialog's positive button.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;

import com.dordenex.happy.laugh.DevelopersActivity;
import com.dordenex.happy.laugh.LoginActivity;
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;

@SuppressWarnings("deprecation")
public class AboutSettingPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, Handler.Callback, BasicUIEvent {
	/**
	 * Counts taps on the version entry and is never reset, so every tap from the seventh on opens
	 * the login screen again.
	 */
	private int mVersionClickCount;
	private Handler handler;
	/**
	 * Each code serves both as the task code passed to execute and as the Handler message what, so
	 * the values 65552 and 65553 must stay distinct.
	 */
	private final int check_update = 65536 + 16;
	private final int check_update_error = 65536 + 17;
	/**
	 * Written by execute from the second field of the server reply and read by the positive button
	 * in showChoseMes.
	 */
	private String upadteUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler takes this fragment as its callback, so codes sent from execute are
		// delivered to handleMessage on the looper of the thread running onCreate.
		handler = new Handler(this);
		addPreferencesFromResource(R.xml.about_setting_preference);
		findPreference("pref_appversion_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mVersionClickCount++;
				// On the seventh tap the count becomes 7 and the login screen opens.
				if (mVersionClickCount >= 7) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("username", AccessTokenKeeper.readAccessToken(getActivity()).getUserName());
					startActivity(intent);
				}
				// Returning false leaves the click unconsumed, so the preference's default click
				// handling still runs.
				return false;
			}
		});
		
		findPreference("pref_developers_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), DevelopersActivity.class);
				startActivity(intent);
				return false;
			}
		});
		
		findPreference("pref_share_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), NewActivity.class);
				intent.putExtra("share", true);
				startActivity(intent);
				return false;
			}
		});
		
		buildSummary();
		setRetainInstance(false);
		// Any shared preference change rebuilds the version summary. The listener is removed again
		// in onDetach.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}
	
	private void buildSummary() {
		String version = "";
		try {
			// The summary is "Android" joined directly to versionName, so versionName "2.1" gives
			// "Android2.1". If NameNotFoundException is thrown, the summary stays empty.
			version = "Android"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findPreference("pref_appversion_key").setSummary(version);
	}
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see com.dordenex.utils.BasicUIEvent#execute(int, java.lang.Object)
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case check_update:
			try {
				String result = HttpUtils.doGet("http://updates.example/soft/checkupdate.php", null);
				if (StringUtil.isNotBlank(result)) {
					int newVerCode = 0;
					// The reply is expected as "code;address". A reply without ';' leaves
					// newVerCode at 0, which cannot exceed a positive installed versionCode, so it
					// reports no update.
					if (result.contains(";")) {
						String[] arr = result.split(";");
						// A reply of "12;x" gives newVerCode 12 and upadteUrl "x". A non-numeric
						// first field throws NumberFormatException, which the catch below reports
						// as check_update_error.
						newVerCode = Integer.parseInt(arr[0]);
						upadteUrl = arr[1];
					}
					
					int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
					// Only a strictly higher code offers the update. An equal or lower code
					// reports that none exists.
					if (newVerCode > versionCode) {
						handler.sendEmptyMessage(check_update);
					} else {
						handler.sendEmptyMessage(check_update_error);
					}
				} else {
					handler.sendEmptyMessage(check_update_error);
				}
			} catch (Exception e) {
				// Any failure, whether network, parsing, or getActivity returning null after
				// detach, ends up as check_update_error.
				handler.sendEmptyMessage(check_update_error);
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		buildSummary();
		
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case check_update:
			// A message can arrive after the fragment detaches or the activity starts finishing,
			// so the dialog and Snackbar are skipped in those cases.
			if (getActivity() != null && !getActivity().isFinishing())
				showChoseMes(getActivity().getString(R.string.update_newversion));
			break;
		case check_update_error:
			if (getActivity() != null && !getActivity().isFinishing())
				showMsg(getActivity().getString(R.string.update_none));
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 显示提示消息
	 * @param message
	 */
	public void showChoseMes(String message) {
		new AlertDialog.Builder(getActivity())
        .setMessage(message)
        .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");   
                // The parsed address is passed to the system as a VIEW intent, so any app that
                // handles it can open the download.
                Uri content_url = Uri.parse(upadteUrl);
                intent.setData(content_url);   
                startActivity(intent);
            }
        })
        .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create().show();
    }
	
	public void showMsg(String msg){
		if(getActivity() != null){
			// The Snackbar is anchored to the activity's content view. The null check skips it
			// once the fragment has detached.
			Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
		}
	}
	
}
