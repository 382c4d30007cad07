package com.dordenex.ui.widget;

import android.content.Context;

/**
 * The list divider, as the support library draws it (orientation 1 is vertical).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
