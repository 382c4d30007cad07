/*
 * A ScrollView holding a single Columns view group, into which populate puts one child per adapter
 * position. Columns.onMeasure places each visible child under the shortest column so far. It
 * records the column and top in arrays that onLayout reads, so a measure pass must come before
 * layout. A DataSetObserver repopulates when the adapter changes. A shared click listener maps
 * each child back to its position.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.dordenex.happy.laugh.R;

/**
 * Scrolling grid of columns (attribute numColumns, default 2) of equal width; each item of the
 * adapter goes below the shortest column, so items of different heights pack without gaps.
 */
public class StaggeredGridView extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private final Columns mColumns;
	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private int mItemMargin;

	/**
	 * Both a change and an invalidation rebuild the children. Views the adapter hands back
	 * unchanged stay in place.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	private final OnClickListener mItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The child index equals the adapter position because populate keeps child i at index
			// i. A view no longer in the grid gives -1 and is ignored.
			int position = mColumns.indexOfChild(v);
			if (mOnItemClickListener != null && position >= 0) {
				mOnItemClickListener.onItemClick(StaggeredGridView.this, v, position, mAdapter.getItemId(position));
			}
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
		// A value below 1 is raised to 1, so dividing the width by the column count stays defined.
		mColumns = new Columns(context, Math.max(1, a.getInt(R.styleable.StaggeredGridView_numColumns, 2)));
		a.recycle();
		addView(mColumns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setItemMargin(int margin) {
		mItemMargin = margin;
		mColumns.requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering first stops the old adapter's changes from repopulating this grid.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** One child a position; the views already there are handed back to the adapter for reuse. */
	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = mColumns.getChildAt(i);
			View child = mAdapter.getView(i, old, mColumns);
			// When the adapter reuses the view it was given, nothing moves. A new view replaces
			// the old one at the same index, so indexes keep matching positions.
			if (child != old) {
				if (old != null) {
					mColumns.removeViewAt(i);
				}
				mColumns.addView(child, i);
			}
			child.setOnClickListener(mItemClick);
		}
		// Drops the children past the new count. For example, shrinking from 10 items to 6 removes
		// children 6 to 9. A null adapter gives a count of 0 and removes them all.
		if (mColumns.getChildCount() > count) {
			mColumns.removeViews(count, mColumns.getChildCount() - count);
		}
	}

	private class Columns extends ViewGroup {

		private final int mNumColumns;
		private int[] mColumnOf = new int[0];
		private int[] mTopOf = new int[0];
		private int mColumnWidth;

		Columns(Context context, int numColumns) {
			super(context);
			mNumColumns = numColumns;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Subtracts the gaps between columns and splits the rest evenly. For 720 px, 2 columns
			// and a margin of 16: (720 - 16)/2 = 352.
			mColumnWidth = Math.max(0, (width - (mNumColumns - 1) * mItemMargin) / mNumColumns);
			int[] heights = new int[mNumColumns];
			int count = getChildCount();
			mColumnOf = new int[count];
			mTopOf = new int[count];
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// Gone children add nothing to any column's height.
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.measure(MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int column = 0;
				// Finds the shortest column, with ties going to the lower index. Heights {300,
				// 250} pick column 1, and {250, 250} pick column 0.
				for (int c = 1; c < mNumColumns; c++) {
					if (heights[c] < heights[column]) {
						column = c;
					}
				}
				mColumnOf[i] = column;
				// Each item starts one margin below its column's bottom, which also puts a margin
				// above the first row.
				mTopOf[i] = heights[column] + mItemMargin;
				heights[column] = mTopOf[i] + child.getMeasuredHeight();
			}
			int height = 0;
			for (int h : heights) {
				height = Math.max(height, h);
			}
			// The tallest column plus a bottom margin becomes the content height the ScrollView
			// scrolls over.
			setMeasuredDimension(width, height + mItemMargin);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Bounded by the recorded arrays, so children added since the last measure are skipped
			// until the next measure.
			for (int i = 0; i < getChildCount() && i < mColumnOf.length; i++) {
				View child = getChildAt(i);
				// Column c starts at c times (width + margin). With the figures above, column 1
				// starts at 352 + 16 = 368.
				int left = mColumnOf[i] * (mColumnWidth + mItemMargin);
				child.layout(left, mTopOf[i], left + mColumnWidth, mTopOf[i] + child.getMeasuredHeight());
			}
		}
	}
}
