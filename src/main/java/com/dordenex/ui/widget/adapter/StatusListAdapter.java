/*
 * Fills status_listview_item rows from a list of StatusEntity. Each row has a WeiboViewHolder kept
 * in its tag, and each part of the row goes to one of WeiboListAdapter's setters: avatar, name,
 * source, text, counts, pictures and the forwarded status. The ListView constructor also installs
 * a long-press listener that starts StatusListActionMode for the pressed status and keeps it in
 * mActionMode. remove closes the open row of a linked SlideExpandableListAdapter before dropping
 * the entity. The row's more button reports through the optional menu listener.
 */
package com.dordenex.ui.widget.adapter;

import android.support.v7.widget.GridLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusListActionMode;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.ui.widget.StatusImageView;

import java.util.List;

/**
 * Status rows for a ListView. Given the list view, a long press on a row opens the status's
 * action mode.
 */
public class StatusListAdapter extends WeiboListAdapter {

	/**
	 * Holds the action mode started by the most recent long press. It is public so other code can
	 * reach the running mode.
	 */
	public ActionMode mActionMode;
	private final BasicActivity activity;
	/**
	 * May be null, in which case getCount reports 0. allMore, remove and getStatus assume the list
	 * is non-null.
	 */
	private List<StatusEntity> statuses;
	private BasicFragment.MenuButtonClickListener menuListener;
	/**
	 * Optional. When it is set, remove closes its open row first.
	 */
	private SlideExpandableListAdapter slideExpandableAdapter;

	public StatusListAdapter(BasicActivity activity, List<StatusEntity> statuses) {
		super(activity);
		this.activity = activity;
		this.statuses = statuses;
	}

	public StatusListAdapter(final BasicActivity activity, List<StatusEntity> statuses, final ListView listView) {
		this(activity, statuses);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header views, so they are subtracted. With 1 header,
				// position 3 maps to status 2. Headers and footers fall outside 0..count-1 and
				// start no action mode.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= getCount())
					return false;
				// The adapter itself is passed so the action mode can act on this list, for
				// example through remove.
				mActionMode = activity.startActionMode(new StatusListActionMode(activity, getStatus(index),
						StatusListAdapter.this));
				return true;
			}
		});
	}

	/**
	 * The caller's list is stored by reference, so later allMore and remove calls change that same
	 * list.
	 */
	public void setValues(List<StatusEntity> statuses) {
		this.statuses = statuses;
		notifyDataSetChanged();
	}

	/**
	 * Appends in place, so the current list must be non-null and modifiable.
	 */
	public void allMore(List<StatusEntity> more) {
		statuses.addAll(more);
		notifyDataSetChanged();
	}

	public StatusEntity getStatus(int position) {
		return statuses.get(position);
	}

	/**
	 * An open row is tracked by position; after the removal shifts the rows, that position would
	 * mark a different status, so it is closed first. This method does not notify, so the caller
	 * must call notifyDataSetChanged to refresh the view.
	 */
	public void remove(StatusEntity entity) {
		if (slideExpandableAdapter != null)
			slideExpandableAdapter.collapseLastOpen();
		statuses.remove(entity);
	}

	public void setMenuButtonClickListener(BasicFragment.MenuButtonClickListener listener) {
		menuListener = listener;
	}

	public void setSlideExpandableAdapter(SlideExpandableListAdapter adapter) {
		slideExpandableAdapter = adapter;
	}

	@Override
	public int getCount() {
		return statuses == null ? 0 : statuses.size();
	}

	@Override
	public Object getItem(int position) {
		return getStatus(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WeiboViewHolder holder;
		// A new row looks up each child once and keeps them in the holder; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.status_listview_item, parent, false);
			holder = new WeiboViewHolder();
			holder.ivUserAvatar = (StatusImageView) convertView.findViewById(R.id.item_useravatar);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.item_username);
			holder.tvSource = (TextView) convertView.findViewById(R.id.item_source);
			holder.ivSource = (ImageView) convertView.findViewById(R.id.item_source_img);
			holder.tvStatusContent = (TextView) convertView.findViewById(R.id.item_statuscontent);
			holder.statusImageGridLayout = (GridLayout) convertView.findViewById(R.id.mutil_pic_gridlayout);
			holder.ivNoPhotoStatus = (ImageView) convertView.findViewById(R.id.item_image_nophoto);
			holder.forwardLayout = convertView.findViewById(R.id.item_forward_layout);
			holder.tvForwardContent = (TextView) convertView.findViewById(R.id.item_forward_content);
			holder.forwardImageGridLayout = (GridLayout) convertView.findViewById(R.id.forward_mutil_pic_gridlayout);
			holder.tvComment = (TextView) convertView.findViewById(R.id.item_comment);
			holder.tvForward = (TextView) convertView.findViewById(R.id.item_forward);
			holder.tvVote = (TextView) convertView.findViewById(R.id.item_vote);
			holder.tvRepostComment = (TextView) convertView.findViewById(R.id.item_forward_comment);
			holder.ibMore = (ImageButton) convertView.findViewById(R.id.item_more);
			holder.ivLikeIcon = (ImageView) convertView.findViewById(R.id.item_vote_icon);
			holder.ivLikeEmptyIcon = (ImageView) convertView.findViewById(R.id.item_vote_icon_empty);
			convertView.setTag(holder);
		} else {
			holder = (WeiboViewHolder) convertView.getTag();
		}
		// The holder's position is reset on each bind because a recycled row can show a different
		// index.
		holder.position = position;
		StatusEntity entity = getStatus(position);
		// If any setter throws, the rest are skipped and the trace is printed. Parts not yet set
		// keep the values from the row's previous bind.
		try {
			setUserAvatar(holder, entity);
			setUserName(holder, entity);
			setSource(holder, entity);
			setStatusContent(holder, entity);
			setCmtRepost(holder, entity);
			setStatusPic(holder, entity);
			// The forwarded section is shown only when there is a retweeted status, and its counts
			// come from that retweeted entity, not the outer one.
			if (entity.getRetweeted_status() != null) {
				holder.forwardLayout.setVisibility(View.VISIBLE);
				setForwardContent(holder, entity);
				setForwardCmtRepost(holder, entity.getRetweeted_status());
				setForwarStatusPic(holder, entity);
			} else {
				holder.forwardLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is replaced on every bind so that a tap reports the row's current position,
		// which is passed as both arguments.
		holder.ibMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null)
					menuListener.onMenuButtonClick(v, position, position);
			}
		});
		return convertView;
	}
}
