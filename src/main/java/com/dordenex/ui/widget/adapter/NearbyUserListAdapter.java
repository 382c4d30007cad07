/*
 * Shows PlaceUserEntity items as one screen name per empty_listitem row, reusing recycled rows.
 * The RequestQueue and ListView arguments are not kept.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.PlaceUserEntity;

import java.util.List;

/**
 * Lists the nearby users of NearbyUserActivity, one name per row from empty_listitem.
 */
public class NearbyUserListAdapter extends BaseAdapter {

	private Context context;
	private List<PlaceUserEntity> users;

	public NearbyUserListAdapter(Context context, RequestQueue requestQueue,
			List<PlaceUserEntity> users, ListView listView) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		// There is no null check; the user list must be non-null before the list view first asks
		// for a count.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the list's layout
			// params; the ListView attaches the view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.empty_listitem, parent, false);
		}
		((TextView) convertView.findViewById(R.id.value)).setText(users.get(position).getScreen_name());
		return convertView;
	}

}
