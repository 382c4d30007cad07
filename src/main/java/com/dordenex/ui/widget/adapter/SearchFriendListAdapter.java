/*
 * Shows AtUserEntity friends as single-line text rows, reusing row views through a holder stored
 * in each view's tag and labelling each row with the nickname plus any remark.
 */
package com.dordenex.ui.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.AtUserEntity;
import com.dordenex.happy.laugh.ui.fragment.SearchFriendFragment;
import com.dordenex.utils.StringUtil;

import java.util.List;

public class SearchFriendListAdapter extends BaseAdapter {

	private SearchFriendFragment friendFragment;
	private List<AtUserEntity> friends;

	public SearchFriendListAdapter(SearchFriendFragment friendFragment,
			List<AtUserEntity> friends) {
		this.friendFragment = friendFragment;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		// A null convertView means there is no row to recycle, so empty_listitem is inflated and
		// its value TextView is looked up once and kept in the tag, letting later calls skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(friendFragment.getActivity())
					.inflate(R.layout.empty_listitem, parent, false);
			holder = new ViewHoler();
			holder.tvName = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoler) convertView.getTag();
		}
		// A position past the list's end is skipped, and the row comes back with whatever text it
		// held before.
		if (friends.size() > position) {
			AtUserEntity entity = friends.get(position);
			if (entity != null) {
				try {
					holder.tvName.setText(entity.getNickname());
					// A non-blank remark is appended in parentheses, so nickname abc with remark
					// xyz shows abc(xyz); otherwise the bare nickname is shown.
					if (StringUtil.isNotBlank(entity.getRemark())) {
						String name = entity.getNickname() + "("
								+ entity.getRemark() + ")";
						holder.tvName.setText(name);
					} else {
						holder.tvName.setText(entity.getNickname());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	public static class ViewHoler {
		TextView tvName;
	}

}
