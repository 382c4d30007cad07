/*
 * Builds the basic settings screen: shows the current choice of five list preferences as
 * summaries, shows the external cache size and lets the user clear that cache. onCreate queues
 * init_image_cache through AsyncTaskUtil. execute measures the cache directory and posts the same
 * code to a Handler, and handleMessage then attaches the clear-cache click, builds summaries and
 * registers for preference changes. Deleting follows the same path: the confirm dialog queues
 * delete_image_cache, execute deletes the cache directory and clears the downloaded-pictures
 * table, and handleMessage shows a Snackbar and refreshes the summaries. fileSize is shared
 * between execute and buildSummary.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.DownloadPicturesTable;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.Utils;

import java.io.File;

@SuppressWarnings("deprecation")
public class BasicSettingPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener, Handler.Callback, BasicUIEvent {
	
	private Handler handler;
	/**
	 * Each code is both the task code passed to execute and the Handler message what, so each
	 * operation's result comes back under its own code.
	 */
	private final int delete_image_cache = 65536 + 18;
	private final int init_image_cache = 65536 + 17;
	/**
	 * Total bytes under the external cache directory. execute writes it, buildSummary reads it,
	 * and it is zeroed after deletion.
	 */
	private long fileSize;
	/**
	 * The last stored text-size value. The change listener compares against it to skip a selection
	 * that did not change.
	 */
	private String mTextSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		addPreferencesFromResource(R.xml.basic_setting_preference);
		// Summaries, the clear-cache click and the preference listener all wait until this task
		// posts back, so the screen first shows the XML defaults.
		AsyncTaskUtil.addTask(BasicSettingPreferenceFragment.this, init_image_cache, null, true);
		
	}
	
	private void buildSummary() {
		try {
			if (getActivity() != null) {
				// Stored values are 1-based strings that index resource arrays, so "1" selects
				// element 0. A non-numeric or out-of-range value throws, the catch below handles
				// it, and the later summaries stay unset.
				mTextSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_textsize_key", "1");	
				findPreference("pref_textsize_key").setSummary(getActivity().getResources().getStringArray(R.array.text_size)[Integer.valueOf(mTextSize)-1]);
				
				String list = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_listitem_mode_key", "1");
				findPreference("pref_listitem_mode_key").setSummary(getActivity().getResources().getStringArray(R.array.listview_mode_array)[Integer.valueOf(list)-1]);
				
				list = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_home_bottom_type_key", "2");	
				findPreference("pref_home_bottom_type_key").setSummary(getActivity().getResources().getStringArray(R.array.home_bottom_type_array)[Integer.valueOf(list)-1]);
				
				list = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_overflow_key", "2");	
				findPreference("pref_overflow_key").setSummary(getActivity().getResources().getStringArray(R.array.overflow_array)[Integer.valueOf(list)-1]);
				
				list = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_language_key", "1");	
				findPreference("pref_language_key").setSummary(getActivity().getResources().getStringArray(R.array.language_array)[Integer.valueOf(list)-1]);
				
				// The summary is the cache_size text followed by the byte count that Formatter
				// renders as a human-readable size such as KB or MB.
				findPreference("pref_clearcache_key").setSummary(getString(R.string.cache_size)+formateFileSize(fileSize));
				
				// buildSummary runs on every preference change and each run installs a new
				// listener, replacing the previous one.
				findPreference("pref_textsize_key").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if (newValue instanceof String) {
							String textsize = (String) newValue;
							// When the selection actually changes, the new size is saved, the
							// summary is updated, and AppContext's emotion images are cleared and
							// reloaded at the new text height.
							if (!textsize.equals(mTextSize)) {
								SharedPreferencesUtil.newInstance(getActivity()).setListviewTextSizePreference(textsize);
								preference.setSummary(getActivity().getResources().getStringArray(R.array.text_size)[Integer.valueOf(textsize)-1]);
								int textSize = StatusTextUtil.getTextHeight(getActivity());
								AppContext.emotionsPic.clear();
								AppContext.getEmotionsPics(textSize);
							}
						}
						// Returning false stops the ListPreference from storing newValue itself.
						// The value is saved only through SharedPreferencesUtil above.
						return false;
					}
				});
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// This pairs with the registration made in handleMessage after the first cache
		// measurement.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * 	删除图片缓存
	 */
	private void deleteImageCache() {
		new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.system_info))
        .setMessage(getString(R.string.cache_delete_confirm))
        .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            	// The progress Snackbar appears before the delete task is queued, so the user sees
            	// it while deletion runs.
            	showMsg(getString(R.string.cache_deleting));
            	AsyncTaskUtil.addTask(BasicSettingPreferenceFragment.this, delete_image_cache, null, true);
            }
        })
        .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create().show();
	}

	/* (non-Javadoc)
	 * @see com.dordenex.utils.BasicUIEvent#execute(int, java.lang.Object)
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_image_cache:
			try {
				if (getActivity() != null) {
					// fileSize is reset before summing so that repeated measurements do not add
					// up.
					fileSize = 0;
					// getExternalCacheDir returns null when external storage is unavailable. In
					// that case the size stays 0, but the message is still posted.
					File mFile = getActivity().getExternalCacheDir();
					if (mFile != null && mFile.isDirectory())
						fileSize += getFileSize(mFile);
					handler.sendEmptyMessage(init_image_cache);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case delete_image_cache:
			try {
				if (getActivity() != null) {
					// The files in the external cache and the downloaded-pictures table are
					// cleared together.
					Utils.delDir(getActivity().getExternalCacheDir().getAbsolutePath());
					DownloadPicturesTable dp = new DownloadPicturesTable(getActivity());
					dp.clearAll();
					fileSize = 0;
					handler.sendEmptyMessage(delete_image_cache);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sums sizes recursively: a directory descends into its children and a file adds its length.
	 * For example, a 100-byte file plus a subdirectory holding a 50-byte file gives 150.
	 */
	private long getFileSize(File mFile) {
		long fileSize = 0L;
        if (mFile != null) {
            if (mFile.isDirectory()) {
                File[] files = mFile.listFiles();
                for (File f : files){
                    if (f.isDirectory()) {
                        fileSize += getFileSize(f);
                    } else {
                        fileSize += f.length();
                    }
                }
            } else {
                fileSize += mFile.length();
            }
        }
        return fileSize;
	}

	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		buildSummary();
	}
	
	private String formateFileSize(long size) {
		return Formatter.formatFileSize(getActivity(),size);
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_image_cache:
			// The clear-cache entry only responds to taps once the first size measurement has
			// arrived.
			findPreference("pref_clearcache_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					deleteImageCache();
					return false;
				}
			});
			
			buildSummary();
			setRetainInstance(false);
			// Preference changes refresh the summaries only from this point on, and only if the
			// fragment is still attached.
			if (getActivity() != null)
				PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
			
			break;
		case delete_image_cache:
			// The result can arrive after the fragment detaches or the activity starts finishing,
			// so the Snackbar and refresh are skipped in those cases.
			if (getActivity() != null && !getActivity().isFinishing()) {
				showMsg(getString(R.string.cache_delete_success));
				buildSummary();
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	public void showMsg(String msg){
		if(getActivity() != null){
			Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
		}
	}

}
