package com.dordenex.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible frame and reports when the soft keyboard shows or hides, with its height.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface KeyBoardListener {
		void onKeyboardChange(boolean isShow, int keyboardHeight);
	}

	private final View mContentView;
	private KeyBoardListener mKeyBoardListener;
	private boolean mShowing;
	private int mLastHeight;

	public KeyboardChangeListener(Activity activity) {
		mContentView = activity.getWindow().getDecorView();
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setKeyBoardListener(KeyBoardListener listener) {
		mKeyBoardListener = listener;
	}

	@Override
	public void onGlobalLayout() {
		Rect frame = new Rect();
		mContentView.getWindowVisibleDisplayFrame(frame);
		// what the keyboard covers: the part of the window below the visible frame
		int keyboardHeight = mContentView.getRootView().getHeight() - frame.bottom;
		boolean showing = keyboardHeight > mContentView.getRootView().getHeight() / 5;
		if (showing == mShowing && keyboardHeight == mLastHeight) {
			return;
		}
		mShowing = showing;
		mLastHeight = keyboardHeight;
		if (mKeyBoardListener != null) {
			mKeyBoardListener.onKeyboardChange(showing, showing ? keyboardHeight : 0);
		}
	}
}
