/*
 * An indeterminate ProgressBar with a small API. startLoad and loadComplete only show and hide it,
 * and colour resource ids become the spinner tint and the view's background.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while a profile loads: visible from startLoad until loadComplete.
 */
public class RefreshAnimationView extends ProgressBar {
    public RefreshAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first colour id is used. An empty call leaves the tint unchanged.
        if (colorResIds.length > 0)
            setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
    }

    public void setProgressBackgroundColor(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    public void startLoad() {
        setVisibility(VISIBLE);
    }

    public void loadComplete() {
        setVisibility(GONE);
    }
}
