/*
 * Adds no behaviour to RecyclerView. Its constructors pass straight through, so it can be built in
 * code or inflated from XML, with or without a default style.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the app's lists.
 */
public class HotFixRecyclerView extends RecyclerView {
    public HotFixRecyclerView(Context context) {
        super(context);
    }

    public HotFixRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotFixRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
