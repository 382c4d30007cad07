/*
 * Runs a runtime-permission check for one activity, configured through chained setters and started
 * by check. check filters mPermissions through getDenied. When none are denied, the listener hears
 * onPermissionGranted at once. Otherwise a headless RequestFragment is committed under TAG and
 * asks the system for the denied ones. Its result callback calls onResult, which runs getDenied
 * again, may show the denied dialog with a shortcut to the app's settings, and then reports the
 * still-denied list. onDestory drops the listener and removes a fragment that is still attached.
 */
package com.dordenex.utils.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Asks for runtime permissions. Granted ones go straight to the listener; the others are
 * requested through a headless fragment, which takes the result. When some stay denied, the
 * denied message is shown with a button to the app's settings, and the listener hears of it.
 */
public class PermissionUtils {
	/**
	 * check adds the fragment under this tag, and onDestory uses the same tag to find it again.
	 */
	private static final String TAG = "permission_request";
	private Activity mActivity;
	private PermissionListener mListener;
	/**
	 * A string resource id; 0 means no dialog is shown when permissions stay denied.
	 */
	private int mDeniedMessage;
	/**
	 * A string resource id; 0 means the dialog has only its cancel button.
	 */
	private int mGotoSettingButtonText;
	/**
	 * Must be set before check, since getDenied loops over it and a for-each over null throws
	 * NullPointerException.
	 */
	private String[] mPermissions;

	public PermissionUtils(Activity activity) {
		mActivity = activity;
	}

	public PermissionUtils setPermissionListener(PermissionListener listener) {
		mListener = listener;
		return this;
	}

	public PermissionUtils setDeniedMessage(int strRes) {
		mDeniedMessage = strRes;
		return this;
	}

	public PermissionUtils setGotoSettingButtonText(int strRes) {
		mGotoSettingButtonText = strRes;
		return this;
	}

	public PermissionUtils setPermissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	/**
	 * The activity must be a FragmentActivity, or the cast below throws ClassCastException.
	 */
	public void check() {
		ArrayList<String> denied = getDenied();
		if (denied.isEmpty()) {
			if (mListener != null)
				mListener.onPermissionGranted();
			return;
		}
		RequestFragment fragment = new RequestFragment();
		fragment.utils = this;
		FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
		// The commit is synchronous because requestPermissions on a fragment needs the fragment to
		// be attached already.
		fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
		// The request code is fixed at 1, and the fragment's callback never reads it.
		fragment.requestPermissions(denied.toArray(new String[denied.size()]), 1);
	}

	/**
	 * After this call the listener hears nothing. The fragment is left in place once the manager
	 * has saved its state.
	 */
	public void onDestory() {
		mListener = null;
		if (mActivity instanceof FragmentActivity) {
			FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(TAG);
			if (fragment != null && !fm.isStateSaved())
				fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Keeps the order of mPermissions and any duplicates, so a permission listed twice and denied
	 * appears twice.
	 */
	private ArrayList<String> getDenied() {
		ArrayList<String> denied = new ArrayList<>();
		for (String permission : mPermissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED)
				denied.add(permission);
		}
		return denied;
	}

	/**
	 * Called only by RequestFragment. It ignores the grant array and asks the system again, so the
	 * answer reflects the current grants.
	 */
	void onResult() {
		ArrayList<String> denied = getDenied();
		if (denied.isEmpty()) {
			if (mListener != null)
				mListener.onPermissionGranted();
			return;
		}
		// The dialog is skipped when no message is set or the activity is finishing, but the
		// listener below is still told.
		if (mDeniedMessage != 0 && !mActivity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(mDeniedMessage);
			if (mGotoSettingButtonText != 0)
				builder.setPositiveButton(mGotoSettingButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The package URI opens this app's own details page in system settings.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + mActivity.getPackageName()));
						mActivity.startActivity(intent);
					}
				});
			// The cancel button has no listener, so it only dismisses the dialog.
			builder.setNegativeButton(android.R.string.cancel, null).show();
		}
		if (mListener != null)
			mListener.onPermissionDenied(denied);
	}

	/**
	 * Fragments need a public static class with a no-arg constructor to be recreated. A recreated
	 * instance has utils null, which the callback checks for.
	 */
	public static class RequestFragment extends Fragment {
		PermissionUtils utils;

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			if (utils != null)
				utils.onResult();
			// Removes itself after each result, so a later check adds a fresh fragment.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
