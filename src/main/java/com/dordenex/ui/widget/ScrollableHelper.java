package com.dordenex.ui.widget;

import android.view.View;

/**
 * Tells ScrollableLayout whether the list of the page on show is scrolled to its top.
 */
public class ScrollableHelper {

	public interface ScrollableContainer {
		View getScrollableView();
	}

	private ScrollableContainer mCurrentScrollableContainer;

	public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
		mCurrentScrollableContainer = scrollableContainer;
	}

	public boolean isTop() {
		View view = mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
		return view == null || !view.canScrollVertically(-1);
	}
}
