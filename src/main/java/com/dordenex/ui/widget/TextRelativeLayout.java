/*
 * Decorates a RelativeLayout as a tab strip. onDraw paints a 2px underline along the whole bottom
 * edge, then an indicator bar under the child at the current position, so the indicator covers the
 * underline. The colour, height and position setters invalidate so the strip repaints. The
 * padding, expand and divider values are stored, but onDraw does not read them.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A tab strip whose tabs are its child views: an underline runs along the bottom, and the
 * indicator sits under the child at the current position.
 */
public class TextRelativeLayout extends RelativeLayout {
    private final Paint mPaint = new Paint();
    /**
     * The indicator height is in pixels and defaults to 4. All colours stay 0, which is fully
     * transparent, until they are set, so nothing is visible before that.
     */
    private int mIndicatorHeight = 4, mIndicatorColor, mUnderlineColor, mDividerColor;
    private int mTabPadding;
    private boolean mShouldExpand;
    private int mCurrentPosition;

    public TextRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this line neither the underline nor the
        // indicator would ever be painted.
        setWillNotDraw(false);
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        mUnderlineColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
    }

    public void setTabPaddingLeftRight(int padding) {
        mTabPadding = padding;
    }

    /**
     * The position is a child index, not a pixel offset; the indicator takes that child's left and
     * right edges.
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - 2, getWidth(), height, mPaint);
        // getChildAt returns null for an index outside the child range, so an out-of-range
        // position draws only the underline.
        View tab = getChildAt(mCurrentPosition);
        if (tab != null) {
            mPaint.setColor(mIndicatorColor);
            canvas.drawRect(tab.getLeft(), height - mIndicatorHeight, tab.getRight(), height, mPaint);
        }
    }
}
