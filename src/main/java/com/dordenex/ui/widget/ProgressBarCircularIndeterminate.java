/*
 * An always-indeterminate ProgressBar. Its setBackgroundColor override tints the spinner through
 * the indeterminate tint list and does not paint a background.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning ring; setBackgroundColor gives the ring its colour.
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {
    public ProgressBarCircularIndeterminate(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Because this does not call super, the view's real background stays unchanged.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
