/*
 * Base for adapters that decorate another ListAdapter. Counts, items, ids, view types and data-set
 * observers go straight to the wrapped adapter, and subclasses provide getView. Because observers
 * are registered on the inner adapter, calling notifyDataSetChanged on the inner adapter refreshes
 * the list that displays the wrapper.
 */
package com.dordenex.ui.widget.adapter;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A list adapter that hands its rows' data on to the adapter it wraps; subclasses change the views.
 */
abstract class ListAdapterWrapper extends BaseAdapter {

	/**
	 * Subclasses build rows by calling this adapter's getView and then changing the view it
	 * returns.
	 */
	protected final ListAdapter adapter;

	ListAdapterWrapper(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list registers with the wrapper, but change notices come from the inner adapter, so
		// its observers must be attached there.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
