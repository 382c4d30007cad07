/*
 * A ListView that hands touch, scroll and refresh control to a RefreshHelper, so every
 * IRefreshNowView call is a plain delegation. The constructor also reads user preferences to
 * attach a pull-sound listener and to toggle fast scrolling.
 */
package org.wellatra.refreshnow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dordenex.happy.laugh.R;
import com.dordenex.utils.SharedPreferencesUtil;

import org.wellatra.refreshnow.widget.iface.IRefreshNowView;

public class RefreshNowListView extends ListView implements IRefreshNowView {

	/**
	 * A mHelper which does all the underlying work for us.
	 */
	private final RefreshHelper mHelper;

	public RefreshNowListView(Context context) {
		this(context, null);
	}

	public RefreshNowListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public RefreshNowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The helper must exist before the preference block below, because
		// setOnRefreshEventListener forwards to it.
		mHelper = new RefreshHelper(this, context, attrs, defStyle);
		
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
		if(spUtil.getListViewSound()){
			SoundPullEventListener soundListener = new SoundPullEventListener(context);
			// Pulling plays one sound and reaching the release threshold plays the other; without
			// the preference, no pull listener is attached.
			soundListener.addSoundEvent(RefreshState.PULL_TO_REFRESH, R.raw.pull_event);
			soundListener.addSoundEvent(RefreshState.RELEASE_TO_REFRESH, R.raw.reset_sound);
			setOnRefreshEventListener(soundListener);
		}
		
		// Fast scroll is set in both branches, so the view always matches the stored preference.
		if(spUtil.getListViewFast()){
			setFastScrollEnabled(true);
		}else{
			setFastScrollEnabled(false);
	    }
	}

	@Override
	public RefreshMode getRefreshMode() {
		return mHelper.getRefreshMode();
	}

	@Override
	public boolean isRefreshing() {
		return mHelper.isRefreshing();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The helper sees the event first and may return a changed one; the list handles whatever
		// it returns.
		event = mHelper.processOnTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void setConfig(RefreshNowConfig config) {
		mHelper.setConfig(config);
	}

	@Override
	public void setFriction(float friction) {
		super.setFriction(friction);
		// Forwarded to both, so the list's flings and the helper use the same value.
		mHelper.setFriction(friction);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mHelper.setOnRefreshListener(onRefreshListener);
	}

	@Override
	public void setRefreshComplete() {
		mHelper.setRefreshComplete();
	}

	@Override
	public void setRefreshIndicatorView(View view) {
		mHelper.setRefreshIndicatorView(view);
	}

	@Override
	public void setRefreshing(boolean doScroll) {
		mHelper.setRefreshing(doScroll);
	}

	@Override
	public void setRefreshMode(RefreshMode mode) {
		mHelper.setRefreshMode(mode);
	}


	@Override
	public void setOnRefreshEventListener(OnPullEventListener listener) {
		mHelper.setOnRefreshEventListener(listener);
	}

	@Override
	public void startRefresh() {
		mHelper.startRefresh();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// The list's own scroll handling runs before the helper is told of the change.
		mHelper.dispatchOnScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Skips the framework's over-scroll logic entirely; returning true reports the scroll as
		// clamped at its edge.
		return true;
	}
}
