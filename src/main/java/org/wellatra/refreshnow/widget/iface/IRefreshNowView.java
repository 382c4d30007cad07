/*
 * Declares the refresh API of a refreshable view. RefreshHelper has a public method with each of
 * these signatures, so a view can forward every call to its helper.
 */
package org.wellatra.refreshnow.widget.iface;

import android.view.View;

import org.wellatra.refreshnow.widget.OnPullEventListener;
import org.wellatra.refreshnow.widget.OnRefreshListener;
import org.wellatra.refreshnow.widget.RefreshMode;
import org.wellatra.refreshnow.widget.RefreshNowConfig;

/**
 * A view that refreshes when it is pulled past its start or end.
 */
public interface IRefreshNowView {

	RefreshMode getRefreshMode();

	boolean isRefreshing();

	void setConfig(RefreshNowConfig config);

	void setFriction(float friction);

	void setOnRefreshListener(OnRefreshListener listener);

	void setRefreshComplete();

	void setRefreshIndicatorView(View view);

	/**
	 * In RefreshHelper, doScroll true also jumps the list to its first item.
	 */
	void setRefreshing(boolean doScroll);

	void setRefreshMode(RefreshMode mode);

	void setOnRefreshEventListener(OnPullEventListener listener);

	void startRefresh();
}
