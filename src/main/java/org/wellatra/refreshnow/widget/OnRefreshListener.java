package org.wellatra.refreshnow.widget;

/**
 * Told when a pull at the list's start or end starts a refresh, and when it completes.
 */
public interface OnRefreshListener {

	public void onRefreshStart(RefreshMode mode);

	public void onRefreshComplete();

}
