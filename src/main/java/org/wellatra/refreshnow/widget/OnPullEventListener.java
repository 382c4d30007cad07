/*
 * Callback that receives each pull-state change of a refreshable view.
 */
package org.wellatra.refreshnow.widget;

public interface OnPullEventListener {

	public void onPullEvent(RefreshState state);

}
