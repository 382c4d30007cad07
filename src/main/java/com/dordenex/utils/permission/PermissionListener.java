package com.dordenex.utils.permission;

import java.util.ArrayList;

/**
 * Result of a PermissionUtils check.
 */
public interface PermissionListener {
	void onPermissionGranted();

	void onPermissionDenied(ArrayList<String> deniedPermissions);
}
