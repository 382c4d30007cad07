/*
 * Draws one outlined circle per page of the bound ViewPager's adapter, centred in the view, plus a
 * filled circle at the current page that slides with the swipe. setViewPager registers this view
 * as the pager's page-change listener. The scroll and selection callbacks store the page and
 * offset and invalidate, and onDraw reads them. With no pager, no adapter or fewer than two pages,
 * nothing is drawn.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one a page of its ViewPager; the current page's circle is filled and follows
 * the swipe.
 */
public class CircleIndicator extends View implements PageIndicator {

	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;
	private float mPageOffset;

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A radius of 3 dp. At density 2 that is 6 px, so circle centres are 4r = 24 px apart,
		// leaving a 12 px gap between circles.
		mRadius = 3 * density;
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(density);
		mStrokePaint.setColor(0xFF888888);
		mFillPaint.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int color) {
		mFillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStrokePaint.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each circle is 2r wide and each gap is 2r, giving (4*count - 1)*r, plus 2 px for the
		// stroke. For 5 pages at r = 6 that is 19*6 + 2 = 116 px before padding. Math.max stops a
		// zero count from giving -r.
		int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, getCount() * 4 - 1) * mRadius + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count <= 1) {
			return;
		}
		float step = 4 * mRadius;
		// Centres the whole row, then moves one radius right to reach the first centre. For width
		// 200, 3 pages and r = 6: (200 - 66)/2 + 6 = 73.
		float left = (getWidth() - (count * 4 - 1) * mRadius) / 2 + mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mStrokePaint);
		}
		// The offset runs from 0 towards 1 during a swipe, moving the fill between two page
		// centres. It is drawn after the outlines so it covers them.
		canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mFillPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// A settled selection clears any partial offset left over from scrolling.
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
