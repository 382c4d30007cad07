package com.dordenex.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dordenex.ui.widget.viewdelegates.ScrollYDelegate;
import com.dordenex.ui.widget.viewdelegates.WebViewDelegate;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pull-to-refresh for the scrollable views of one activity. Pulling a view down from its top by a
 * third of its height starts that view's refresh; a thin progress bar on top of the window shows
 * until setRefreshComplete.
 */
public class PullToRefreshAttacher implements View.OnTouchListener {

	private static final Map<Activity, WeakReference<PullToRefreshAttacher>> attachers = new WeakHashMap<Activity, WeakReference<PullToRefreshAttacher>>();

	private final Map<View, OnRefreshListener> refreshableViews = new WeakHashMap<View, OnRefreshListener>();
	private final ProgressBar headerView;
	private boolean refreshing;
	private float pullStartY = -1;

	public static PullToRefreshAttacher get(Activity activity) {
		WeakReference<PullToRefreshAttacher> ref = attachers.get(activity);
		PullToRefreshAttacher attacher = ref != null ? ref.get() : null;
		if (attacher == null) {
			attacher = new PullToRefreshAttacher(activity);
			attachers.put(activity, new WeakReference<PullToRefreshAttacher>(attacher));
		}
		return attacher;
	}

	private PullToRefreshAttacher(Activity activity) {
		headerView = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		headerView.setIndeterminate(true);
		headerView.setVisibility(View.GONE);
		// The window keeps this attacher alive through its header view.
		headerView.setTag(this);
		((ViewGroup) activity.getWindow().getDecorView()).addView(headerView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public void addRefreshableView(View view, OnRefreshListener listener) {
		refreshableViews.put(view, listener);
		view.setOnTouchListener(this);
	}

	/**
	 * Starts the refresh of the given view as if the user had pulled it.
	 */
	public void setRefreshStart(View view) {
		OnRefreshListener listener = refreshableViews.get(view);
		if (refreshing || listener == null)
			return;
		refreshing = true;
		headerView.setVisibility(View.VISIBLE);
		listener.onRefreshStarted(view);
	}

	public void setRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = !refreshing && isReadyForPull(view, event.getX(), event.getY()) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullStartY >= 0 && event.getY() - pullStartY > view.getHeight() / 3f) {
				pullStartY = -1;
				setRefreshStart(view);
			}
			break;
		default:
			pullStartY = -1;
			break;
		}
		return false;
	}

	private static boolean isReadyForPull(View view, float x, float y) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		ViewDelegate delegate = WebViewDelegate.SUPPORTED_VIEW_CLASS.isInstance(view) ? new WebViewDelegate()
				: new ScrollYDelegate();
		return delegate.isReadyForPull(view, x, y);
	}

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	/**
	 * Tells whether a view is scrolled to its top, so that a pull down refreshes it.
	 */
	public static abstract class ViewDelegate {
		public abstract boolean isReadyForPull(View view, float x, float y);
	}
}
