package com.dordenex.ui.widget;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid of the tablet layout.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
