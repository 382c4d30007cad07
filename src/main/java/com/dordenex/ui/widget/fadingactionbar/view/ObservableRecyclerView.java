/*
 * Keeps one header view and, when an adapter is set, hands that view to the adapter if it
 * implements IRecyclerHeader.
 */
package com.dordenex.ui.widget.fadingactionbar.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dordenex.ui.widget.HotFixRecyclerView;

public class ObservableRecyclerView extends HotFixRecyclerView {

    private View mHeaderView;

    /**
     * Only stores the header, so call it before setAdapter; a later call reaches no adapter until
     * one is set again.
     */
    public void addHeaderView(View header) {
        mHeaderView = header;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Without a prior addHeaderView call the adapter receives null.
        if (adapter instanceof IRecyclerHeader) {
            ((IRecyclerHeader) adapter).addHeaderView(mHeaderView);
        }
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
