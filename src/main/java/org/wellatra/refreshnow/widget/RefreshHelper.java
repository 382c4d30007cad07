/*
 * Turns the touches on an AbsListView into pull states and refreshes. processOnTouchEvent records
 * where the finger went down. On the first move away from an edge the list already sits at, it
 * fixes a pull direction and reports PULL_TO_REFRESH or RELEASE_TO_REFRESH through setState.
 * Lifting the finger in the release state calls refresh. dispatchOnScrollChanged cancels a pull
 * once the list leaves that edge. The refreshing flag and state are shared by both paths: moves
 * are ignored while refreshing, and setRefreshComplete returns to RESET.
 */
package org.wellatra.refreshnow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Does the work of a refreshable list: it watches the touches, and a pull past a quarter of the
 * list's height at its start or end, released, starts a refresh from that end.
 */
public class RefreshHelper {

	private final AbsListView listView;
	private RefreshMode refreshMode = RefreshMode.BOTH;
	private OnRefreshListener onRefreshListener;
	private OnPullEventListener onPullEventListener;
	private View indicatorView;
	private boolean refreshing;
	/**
	 * Changed only through setState, so the pull listener hears each change once.
	 */
	private RefreshState state = RefreshState.RESET;
	/**
	 * null means no pull is in progress during the current gesture.
	 */
	private RefreshMode pullMode;
	/**
	 * Y of the last ACTION_DOWN; every pull distance is measured from here.
	 */
	private float startY;

	public RefreshHelper(AbsListView listView, Context context, AttributeSet attrs, int defStyle) {
		this.listView = listView;
	}

	public RefreshMode getRefreshMode() {
		return refreshMode;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setConfig(RefreshNowConfig config) {
	}

	/**
	 * The list applies friction to its own fling; a pull follows the finger.
	 */
	public void setFriction(float friction) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshEventListener(OnPullEventListener listener) {
		onPullEventListener = listener;
	}

	/**
	 * The new view's visibility is synced at once, so a view set during a refresh appears straight
	 * away.
	 */
	public void setRefreshIndicatorView(View view) {
		indicatorView = view;
		if (view != null)
			view.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setRefreshMode(RefreshMode mode) {
		refreshMode = mode;
	}

	/**
	 * Shows the refresh without telling the listener; doScroll also brings the list to its start.
	 */
	public void setRefreshing(boolean doScroll) {
		// This is also the first step of refresh, so onRefreshStart fires after the state is
		// already REFRESHING.
		refreshing = true;
		if (indicatorView != null)
			indicatorView.setVisibility(View.VISIBLE);
		if (doScroll)
			listView.setSelection(0);
		setState(RefreshState.REFRESHING);
	}

	/**
	 * The listener's onRefreshComplete is called even when no refresh was running.
	 */
	public void setRefreshComplete() {
		refreshing = false;
		if (indicatorView != null)
			indicatorView.setVisibility(View.GONE);
		setState(RefreshState.RESET);
		if (onRefreshListener != null)
			onRefreshListener.onRefreshComplete();
	}

	/**
	 * Always reports START as the mode, whatever refreshMode allows.
	 */
	public void startRefresh() {
		refresh(RefreshMode.START);
	}

	/**
	 * The guard drops a second refresh while one runs, so onRefreshStart is not called twice.
	 */
	private void refresh(RefreshMode mode) {
		if (refreshing)
			return;
		setRefreshing(false);
		if (onRefreshListener != null)
			onRefreshListener.onRefreshStart(mode);
	}

	public MotionEvent processOnTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			// Each gesture chooses its direction afresh.
			pullMode = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing)
				break;
			float dy = event.getY() - startY;
			// Once chosen, the direction stays fixed for the gesture. Moving back past the start
			// point makes the distance negative, which stays PULL_TO_REFRESH.
			if (pullMode == null) {
				if (dy > 0 && isAtStart())
					pullMode = RefreshMode.START;
				else if (dy < 0 && isAtEnd())
					pullMode = RefreshMode.END;
				// A direction that refreshMode does not allow is dropped, and the next move tries
				// again. For example, with mode START, a pull up at the end gives END, which is
				// rejected.
				if (pullMode != null && !refreshMode.allows(pullMode))
					pullMode = null;
			}
			// For a list 800 px high the threshold is 200. A START pull with dy 250 reports
			// RELEASE_TO_REFRESH, and going back to dy 150 reports PULL_TO_REFRESH.
			if (pullMode != null)
				setState((pullMode == RefreshMode.START ? dy : -dy) > listView.getHeight() / 4f ? RefreshState.RELEASE_TO_REFRESH
						: RefreshState.PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL never refreshes, even in the release state. While a refresh runs, the
			// REFRESHING state is kept.
			if (state == RefreshState.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP)
				refresh(pullMode);
			else if (!refreshing)
				setState(RefreshState.RESET);
			pullMode = null;
			break;
		}
		// The same event is returned unchanged.
		return event;
	}

	/**
	 * The offsets are not used; only the list's position at its edges is checked.
	 */
	public void dispatchOnScrollChanged(int l, int t, int oldl, int oldt) {
		// A scroll that leaves the end being pulled cancels the pull.
		if (pullMode == RefreshMode.START && !isAtStart() || pullMode == RefreshMode.END && !isAtEnd()) {
			pullMode = null;
			setState(RefreshState.RESET);
		}
	}

	/**
	 * An empty list counts as being at both start and end. Otherwise the first item must be fully
	 * in view below the top padding.
	 */
	private boolean isAtStart() {
		return listView.getChildCount() == 0
				|| listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	private boolean isAtEnd() {
		int count = listView.getChildCount();
		return count == 0 || listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	/**
	 * A repeated state is ignored, so moves within the same band do not fire the listener again.
	 */
	private void setState(RefreshState newState) {
		if (state == newState)
			return;
		state = newState;
		if (onPullEventListener != null)
			onPullEventListener.onPullEvent(newState);
	}
}
