/*
 * Shows the reposts of a status as plain status rows. Binding, the long-press action mode and menu
 * handling all come from StatusListAdapter through its ListView constructor.
 */
package com.dordenex.ui.widget.adapter;

import android.widget.ListView;

import com.dordenex.happy.laugh.RepostStatusListActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;

import java.util.List;

/**
 * The reposts of one status, as status rows.
 */
public class RepostStatusListAdapter extends StatusListAdapter {

	public RepostStatusListAdapter(RepostStatusListActivity activity, List<StatusEntity> statuses, ListView listView) {
		super(activity, statuses, listView);
	}
}
