/*
 * Fills comment_listview_item rows from a list of CommentEntity. Each row shows the avatar, name,
 * time, source, the styled comment text, and the text of the comment or status being answered. The
 * styled text is built once per entity through StatusTextUtil and cached on the entity, so later
 * binds reuse it. setValues swaps the whole list and notifies the list view. The RequestQueue,
 * ListView and position arguments are not kept.
 */
package com.dordenex.ui.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.DateUtil;
import com.dordenex.utils.StatusTextUtil;

import java.util.List;

/**
 * Comment rows for a ListView; the status or comment that a comment answers sits in the row's
 * hidden part (slide_expandable_layout).
 */
public class CommentsListAdapter extends BaseAdapter {

	private final BasicActivity activity;
	/**
	 * May be null; getCount then reports 0 rows. getItem and getView assume the list is non-null.
	 */
	private List<CommentEntity> comments;

	public CommentsListAdapter(BasicActivity activity, RequestQueue requestQueue, List<CommentEntity> comments,
			ListView listView) {
		this.activity = activity;
		this.comments = comments;
	}

	public CommentsListAdapter(BasicActivity activity, RequestQueue requestQueue, List<CommentEntity> comments,
			ListView listView, int commentPosition) {
		// The commentPosition argument is dropped; construction is the same as with the
		// four-argument constructor.
		this(activity, requestQueue, comments, listView);
	}

	public void setValues(List<CommentEntity> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. There is no view holder, so every bind looks up each
		// child again.
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.comment_listview_item, parent, false);
		CommentEntity entity = comments.get(position);
		// The built span is cached on the entity, so scrolling back to a row does not reparse its
		// text.
		if (entity.getSpannableStringBuilder() == null)
			StatusTextUtil.setCommemntSpanable(entity);
		ImageDownloader.getInstance().displayUserAvatar(activity, entity.getUser().getProfile_image_url(),
				(StatusImageView) convertView.findViewById(R.id.item_useravatar), 80);
		((TextView) convertView.findViewById(R.id.item_username)).setText(entity.getUser().getScreen_name());
		((TextView) convertView.findViewById(R.id.item_statustime)).setText(DateUtil.getCreateAt(entity.getCreated_at()));
		((TextView) convertView.findViewById(R.id.item_source)).setText(StatusTextUtil.getSource(entity.getSource()));
		((TextView) convertView.findViewById(R.id.item_statuscontent)).setText(entity.getSpannableStringBuilder());
		// A replied-to comment takes precedence over the status. When both are null the field is
		// set to null, which clears text left over from a recycled row.
		CharSequence answered = entity.getReply_comment() != null ? entity.getReply_comment().getText()
				: entity.getStatus() != null ? entity.getStatus().getText() : null;
		((TextView) convertView.findViewById(R.id.item_forward_content)).setText(answered);
		return convertView;
	}
}
