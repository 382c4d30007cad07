package com.dordenex.ui.widget.viewdelegates;

import android.view.View;

import com.dordenex.ui.widget.PullToRefreshAttacher;

/**
 * ScrollYDelegate for any generic view to obtain Pull-to-Refresh function
 */
public class ScrollYDelegate extends PullToRefreshAttacher.ViewDelegate {
	@Override
	public boolean isReadyForPull(View view, float x, float y) {
		// The view is ready at the top; a negative (overscrolled) scrollY also counts. The x and y
		// arguments are ignored.
		return view.getScrollY() <= 0;
	}
}
