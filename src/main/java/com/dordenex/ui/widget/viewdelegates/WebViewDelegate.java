/*
 * Lets pull-to-refresh begin on a WebView only while its content sits at the top, meaning its
 * vertical scroll is zero or negative.
 */
package com.dordenex.ui.widget.viewdelegates;

import android.view.View;
import android.webkit.WebView;

import com.dordenex.ui.widget.PullToRefreshAttacher;

public class WebViewDelegate extends PullToRefreshAttacher.ViewDelegate {

	public static final Class SUPPORTED_VIEW_CLASS = WebView.class;

	@Override
	public boolean isReadyForPull(View view, float x, float y) {
		return view.getScrollY() <= 0;
	}

}
