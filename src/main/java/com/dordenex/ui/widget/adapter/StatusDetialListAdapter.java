/*
 * Lets a ListView reuse RecyclerView row code. On each getView it builds a comment or repost
 * RecyclerView adapter over the fragment's current list, takes the holder from a recycled row's
 * tag or creates a new one, and binds it. The fragment's detail type is read on every call, so
 * changing the type and then notifying switches which list is shown.
 */
package com.dordenex.ui.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.happy.laugh.ui.fragment.StatusDetailFragment;

import java.util.List;

/**
 * The list of the older detail screen: its comments (detail type 0) or its reposts (type 1), each
 * row drawn by the row code of StatusDetialCommentAdapter or StatusDetialRepostAdapter.
 */
public class StatusDetialListAdapter extends BaseAdapter {
	private StatusDetailFragment fragment;
	private BasicFragment.MenuButtonClickListener mListener;

	public StatusDetialListAdapter(StatusDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void setMenuButtonClickListener(BasicFragment.MenuButtonClickListener listener) {
		mListener = listener;
	}

	private List<?> getList() {
		// Detail type 0 selects the comment list; any other value selects the repost status list.
		return fragment.getDetail_type() == 0 ? fragment.getCommentList() : fragment.getStatusList();
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so the fragment can be shown before its data has loaded.
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the ListView from handing a comment row to a repost bind, so the
		// holder cast from the tag always matches the adapter's kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return fragment.getDetail_type() == 0 ? 0 : 1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		RecyclerView.Adapter adapter;
		if (fragment.getDetail_type() == 0) {
			// A fresh adapter is built for every row, and the menu listener is applied to it each
			// time.
			StatusDetialCommentAdapter commentAdapter = new StatusDetialCommentAdapter(fragment.getActivity(), fragment.getCommentList());
			commentAdapter.setMenuButtonClickListener(mListener);
			adapter = commentAdapter;
		} else {
			StatusDetialRepostAdapter repostAdapter = new StatusDetialRepostAdapter(fragment.getActivity(), fragment.getStatusList());
			repostAdapter.setMenuButtonClickListener(mListener);
			adapter = repostAdapter;
		}
		RecyclerView.ViewHolder holder = convertView == null ? adapter.onCreateViewHolder(parent, 1)
				: (RecyclerView.ViewHolder) convertView.getTag();
		// Storing the holder on its own view lets the next recycle of this row get it back from
		// convertView.
		holder.itemView.setTag(holder);
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}
}
