package com.dordenex.ui.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter whose rows hold a hidden part: the row's toggle button, or expand(), shows
 * that part, and at most one row is open at a time.
 */
public class SlideExpandableListAdapter extends ListAdapterWrapper {

	private final int toggleButtonId;
	private final int expandableViewId;
	private int openPosition = -1;
	private View openView;

	public SlideExpandableListAdapter(ListAdapter adapter, int toggleButtonId, int expandableViewId) {
		super(adapter);
		this.toggleButtonId = toggleButtonId;
		this.expandableViewId = expandableViewId;
	}

	public View getExpandToggleButton(View parent) {
		return parent.findViewById(toggleButtonId);
	}

	public View getExpandableView(View parent) {
		return parent.findViewById(expandableViewId);
	}

	public boolean isAnyItemExpanded() {
		return openPosition != -1;
	}

	/**
	 * Opens the target of the row at position, closing the row that was open.
	 */
	public void expand(View button, View target, int position) {
		if (target == null)
			return;
		collapseLastOpen();
		target.setVisibility(View.VISIBLE);
		openPosition = position;
		openView = target;
	}

	public boolean collapseLastOpen() {
		if (openPosition == -1)
			return false;
		openView.setVisibility(View.GONE);
		openPosition = -1;
		openView = null;
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		final View target = getExpandableView(view);
		final View button = getExpandToggleButton(view);
		if (target != null) {
			target.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
			if (position == openPosition)
				openView = target;
		}
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == openPosition)
						collapseLastOpen();
					else
						expand(button, target, position);
				}
			});
		}
		return view;
	}
}
