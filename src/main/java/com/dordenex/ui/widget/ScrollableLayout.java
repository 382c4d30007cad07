package com.dordenex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away: an upward drag first scrolls the
 * header out, then the list of the page on show (see {@link ScrollableHelper}); a downward drag
 * scrolls the list to its top, then brings the header back. The other children get the layout's
 * height, so give the pager below the header a weight.
 */
public class ScrollableLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScroll(int currentY, int maxY);
	}

	private final ScrollableHelper mHelper = new ScrollableHelper();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private OnScrollListener mOnScrollListener;
	private boolean mDisallowParentIntercept;
	private boolean mVerticalDrag;
	private boolean mDragging;
	private float mDownX, mDownY, mLastY;
	private int mMaxY;

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public ScrollableHelper getHelper() {
		return mHelper;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	/** true: while a finger is on this layout, its parents don't take the gesture away. */
	public void requestScrollableLayoutDisallowInterceptTouchEvent(boolean disallowIntercept) {
		mDisallowParentIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View header = getChildAt(0);
		mMaxY = 0;
		if (header != null && header.getVisibility() != GONE) {
			measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			mMaxY = header.getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(y, mMaxY)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(t, mMaxY);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mVerticalDrag = mDragging = false;
			mDownX = x;
			mDownY = mLastY = y;
			if (mDisallowParentIntercept && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mVerticalDrag && Math.abs(y - mDownY) > mTouchSlop && Math.abs(y - mDownY) > Math.abs(x - mDownX)) {
				mVerticalDrag = true;
			}
			if (!mVerticalDrag) {
				break;
			}
			int dy = (int) (mLastY - y);
			mLastY = y;
			int scrollY = getScrollY();
			if ((dy > 0 && scrollY < mMaxY) || (dy < 0 && scrollY > 0 && mHelper.isTop())) {
				scrollTo(0, scrollY + dy);
				if (!mDragging) {
					mDragging = true;
					redispatch(ev, MotionEvent.ACTION_CANCEL);
				}
				return true;
			}
			if (mDragging) {
				// the header is all out (or the list left its top): the list takes the drag from here
				mDragging = false;
				redispatch(ev, MotionEvent.ACTION_DOWN);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean fling = mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP;
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mDragging) {
				mDragging = false;
				if (fling) {
					mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mMaxY);
					postInvalidate();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void redispatch(MotionEvent ev, int action) {
		MotionEvent event = MotionEvent.obtain(ev);
		event.setAction(action);
		super.dispatchTouchEvent(event);
		event.recycle();
	}
}
