/*
 * Wraps another adapter so that a row swings in when it first appears lower in the list than any
 * earlier row. It slides up from the list's height while rotating from 45 degrees about the X
 * axis, over 300ms. Nothing animates until setListView is called.
 */
package com.dordenex.ui.widget.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Wraps a list adapter so that each row swings in from the bottom the first time it is shown.
 */
public class SwingBottomInAnimationAdapter extends ListAdapterWrapper {

	private ListView listView;
	/**
	 * Starts at -1 so that row 0 animates too. The value only ever grows, so scrolling back up
	 * does not replay the animation.
	 */
	private int lastAnimatedPosition = -1;

	public SwingBottomInAnimationAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		// For example, once rows 0 to 6 have animated, a rebind of row 4 is shown as is, while row
		// 7 animates and raises the mark to 7.
		if (listView != null && position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "translationY", listView.getHeight(), 0),
					ObjectAnimator.ofFloat(view, "rotationX", 45, 0));
			set.setDuration(300).start();
		}
		return view;
	}
}
