package com.dordenex.ui.widget.fadingactionbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list screen whose header (a cover with an overlay) scrolls away under the action bar, while
 * the bar's background fades in; with parallax the cover moves at half the list's speed. The
 * content layout holds the list as android:id/list.
 */
public class FadingActionBarHelper implements AbsListView.OnScrollListener {
	private boolean mParallax;
	private Drawable mActionBarBackground;
	private int mHeaderLayout, mContentLayout, mHeaderOverlayLayout;
	private View mContent, mHeader;
	private FrameLayout mHeaderContainer;
	private AbsListView.OnScrollListener mOnScrollListener;
	private int mAlpha;

	public FadingActionBarHelper parallax(boolean parallax) {
		mParallax = parallax;
		return this;
	}

	public FadingActionBarHelper actionBarBackground(Drawable drawable) {
		mActionBarBackground = drawable;
		return this;
	}

	public FadingActionBarHelper headerLayout(int layout) {
		mHeaderLayout = layout;
		return this;
	}

	public FadingActionBarHelper contentLayout(int layout) {
		mContentLayout = layout;
		return this;
	}

	public FadingActionBarHelper headerOverlayLayout(int layout) {
		mHeaderOverlayLayout = layout;
		return this;
	}

	/** The action bar starts transparent over the header. */
	public void initActionBar(Activity activity) {
		mActionBarBackground.setAlpha(0);
		((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(mActionBarBackground);
	}

	public View createView(LayoutInflater inflater) {
		mContent = inflater.inflate(mContentLayout, null);
		mHeaderContainer = new FrameLayout(inflater.getContext());
		mHeader = inflater.inflate(mHeaderLayout, mHeaderContainer, false);
		mHeaderContainer.addView(mHeader);
		if (mHeaderOverlayLayout != 0)
			mHeaderContainer.addView(inflater.inflate(mHeaderOverlayLayout, mHeaderContainer, false));
		ListView listView = (ListView) mContent.findViewById(android.R.id.list);
		listView.addHeaderView(mHeaderContainer, null, false);
		listView.setOnScrollListener(this);
		return mContent;
	}

	/** The view behind the list, for its background colour. */
	public View getListViewBackgroundView() {
		return mContent;
	}

	/** Gets the list's scroll events after the fading has seen them. */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** Applies the current fade again, e.g. when the screen comes back. */
	public void updateStatusbar() {
		mActionBarBackground.setAlpha(mAlpha);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int height = mHeaderContainer.getHeight();
		int scrolled = firstVisibleItem == 0 ? -mHeaderContainer.getTop() : height;
		mAlpha = height == 0 ? 0 : Math.min(255, Math.max(0, scrolled) * 255 / height);
		mActionBarBackground.setAlpha(mAlpha);
		if (mParallax)
			mHeader.setTranslationY(Math.max(0, scrolled) / 2f);
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
