/*
 * Shows and hides the soft keyboard through the system input service, and measures screen,
 * visible-window and keyboard heights in pixels. Keyboard height is inferred as screen height
 * minus status bar minus the visible window frame, and the same difference decides whether the
 * keyboard counts as shown. A nonzero KEYBOARDHEIGHT skips that measurement entirely.
 */
package com.dordenex.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and screen height helpers for the emotion panel.
 */
public class EmotionUtility {

	/**
	 * Cached keyboard height in pixels, where 0 means unknown; nothing in this class assigns it.
	 */
	public static int KEYBOARDHEIGHT = 0;

	public static void hideSoftInput(final View paramEditText) {
		InputMethodManager localInputMethodManager = (InputMethodManager) AppContext
				.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		localInputMethodManager.hideSoftInputFromWindow(
				paramEditText.getWindowToken(), 0);
	}

	public static void showKeyBoard(final View paramEditText) {
		paramEditText.requestFocus();
		// Showing is posted to the view's message queue so it runs after the focus request has
		// been handled.
		paramEditText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager localInputMethodManager = (InputMethodManager) AppContext
						.getContext().getSystemService(
								Activity.INPUT_METHOD_SERVICE);
				localInputMethodManager.showSoftInput(paramEditText, 0);
			}
		});
	}

	public static void toggleSoftInput() {
		final InputMethodManager localInputMethodManager = (InputMethodManager) AppContext
				.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		localInputMethodManager.toggleSoftInput(
				InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static int getScreenHeight(Activity paramActivity) {
		Display localDisplay = paramActivity.getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		localDisplay.getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	/**
	 * Height of the window's visible frame, which shrinks while the keyboard covers part of the
	 * window.
	 */
	public static int getAppHeight(Activity paramActivity) {
		Rect localRect = new Rect();
		paramActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(localRect);
		return localRect.height();
	}

	/**
	 * Screen height less the bar height from Utils.getAcbAndSbHeight and less the keyboard height,
	 * leaving the room for content.
	 */
	public static int getAppContentHeight(Activity paramActivity) {
		return getScreenHeight(paramActivity)
				- Utils.getAcbAndSbHeight(paramActivity)
				- getKeyboardHeight(paramActivity);
	}

	public static int getKeyboardHeight(Activity paramActivity) {
		if (KEYBOARDHEIGHT != 0) {
			return KEYBOARDHEIGHT;
		} else {
			// A 1920 px screen with a 75 px status bar and a 1185 px visible frame gives a 660 px
			// keyboard; with the keyboard hidden the frame is 1845 px, the result is 0, and the
			// fallback below applies.
			int keyboardheight = getScreenHeight(paramActivity)
					- Utils.getStatusBarHeight(paramActivity)
					- getAppHeight(paramActivity);

			// keyboard not shown yet: fall back to a height by screen width
			if (keyboardheight == 0) {
				// Screen width thresholds 720 and 1080 choose among three fixed heights, so a
				// screen exactly 1080 wide takes the middle value.
				if (AppContext.getInstance().getScreenWidth() <= 720) {
					keyboardheight = 288;
				} else if (AppContext.getInstance().getScreenWidth() <= 1080) {
					keyboardheight = 432;
				} else {
					keyboardheight = 987;
				}
			}
			return keyboardheight;
		}
	}

	public static boolean isKeyBoardShow(Activity paramActivity) {
		return (getScreenHeight(paramActivity)
				- Utils.getStatusBarHeight(paramActivity) - getAppHeight(paramActivity)) != 0;
	}
}
