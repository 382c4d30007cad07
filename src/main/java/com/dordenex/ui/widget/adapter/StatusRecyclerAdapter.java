/*
 * Backs a RecyclerView of status posts whose rows are, in order, an optional update-log header,
 * the statuses and a load-more footer that is always last. getItemCount and getItemViewType derive
 * this layout from isNew, mHeaderView and the list size. onCreateViewHolder then picks a layout
 * per view type from stored preferences. onBindViewHolder fills status rows through the
 * WeiboRecyclerAdapter helpers and wires clicks to the detail screen or the overflow menu.
 * Dismissing the header clears isNew and refreshes, which moves every status row up by one.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.UserProfileActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.utils.Navigator;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.TransitionHelper;
import com.dordenex.utils.Utils;

import java.util.List;

/**
 * 微博列表
 * 
 */
public class StatusRecyclerAdapter extends WeiboRecyclerAdapter {
	/**
	 * Status rows use view type 1 and the mHeaderView row uses 3; both appear as bare literals
	 * below.
	 */
	private static final int INDEX_TYPE_HEADER = 0;
	private static final int INDEX_TYPE_FOOTER = 2;

	private List<StatusEntity> statusList;
	private SharedPreferencesUtil spUtil;
	/**
	 * 是否有更新日志
	 */
	private boolean isNew;
	/**
	 * The context belongs to this adapter instance.
	 */
	private BasicActivity context;

	private View mHeaderView;

	public StatusRecyclerAdapter(BasicActivity context,
			List<StatusEntity> statusList) {
		super(context);
		this.context = context;
		this.statusList = statusList;
		spUtil = new SharedPreferencesUtil(context);
	}

	/**
	 * Only sets the flag and does not notify the adapter, so the caller must refresh before the
	 * header row appears or vanishes.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int type) {
		RecyclerView.ViewHolder holder;
		String listItemMode = spUtil.getListItemMode();
		if (type == INDEX_TYPE_HEADER) {
			View headerView = null;
			// Theme type 1 outside night mode overrides the list mode and gets the list-style
			// header. Otherwise mode 2 or a true Utils.isTableLayout gets the padded header, and
			// any other mode gets the no-padding one.
			if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
				headerView = LayoutInflater.from(context).inflate(
						R.layout.share_dialog_list_layout, viewGroup, false);
			} else {
				if (listItemMode.equals("2") || Utils.isTableLayout(context)) {
					headerView = LayoutInflater.from(context).inflate(
							R.layout.share_dialog_layout, viewGroup, false);
				} else if (listItemMode.equals("1")) {
					headerView = LayoutInflater.from(context).inflate(
							R.layout.share_dialog_layout_nopadding, viewGroup,
							false);
				} else {
					headerView = LayoutInflater.from(context).inflate(
							R.layout.share_dialog_layout_nopadding, viewGroup,
							false);
				}
			}
			holder = new ViewHeaderHolder(headerView);
		} else if (type == INDEX_TYPE_FOOTER) {
			// The root of the footer layout must be a CustomAnimationView, because the inflated
			// view is cast to that type.
			CustomAnimationView loadMoreView = (CustomAnimationView) LayoutInflater
					.from(context).inflate(R.layout.refreshable_list_footer,
							viewGroup, false);
			holder = new ViewFooterHolder(loadMoreView);
		} else if (type == 3) {
			holder = new SimpleViewHolder(mHeaderView);
		} else {
			View view;
			if (Utils.isTableLayout(context)) {
				view = LayoutInflater.from(context).inflate(
						R.layout.status_gridcardview_item, viewGroup, false);
			} else {
				// Once Utils.isTableLayout is false, the rules match the header's: theme 1 by day
				// gives the list item, mode 2 a card, mode 1 a no-padding card, and any other mode
				// the list item.
				if (spUtil.getThemeTypePreference() == 1
						&& !spUtil.getNightMode()) {
					view = LayoutInflater.from(context).inflate(
							R.layout.status_listview_item, viewGroup, false);
				} else {
					if (listItemMode.equals("2")) {
						view = LayoutInflater.from(context).inflate(
								R.layout.status_cardview_item, viewGroup, false);
					} else if (listItemMode.equals("1")) {
						view = LayoutInflater.from(context).inflate(
								R.layout.status_cardview_item_nopadding,
								viewGroup, false);
					} else {
						view = LayoutInflater.from(context).inflate(
								R.layout.status_listview_item, viewGroup, false);
					}
				}
			}
			holder = new WeiboRecyclerAdapter.WeiboViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			final int position) {
		if (viewHolder instanceof WeiboRecyclerAdapter.WeiboViewHolder) {
			final WeiboRecyclerAdapter.WeiboViewHolder holder = (WeiboRecyclerAdapter.WeiboViewHolder) viewHolder;
			// Indices at or beyond the list size are not bound as statuses.
			int index = position - (isNew ? 1 : 0);
			if (index < statusList.size()) {
				// The list index is stored rather than the adapter position, so with the header
				// shown, adapter position 3 is stored as 2 and the overflow menu reports 2.
				holder.position = index;
				final StatusEntity entity = statusList.get(index);
				// Entities without an id are not bound, so the recycled views keep their earlier
				// contents. An exception part-way through binding is printed and leaves the row
				// partly filled.
				if (entity != null && StringUtil.isNotBlank(entity.getId())) {
					try {
						setUserAvatar(holder, entity);
						setUserName(holder, entity);
						setSource(holder, entity);
						holder.tvStatusContent
								.setOnTouchListener(mOnTouchListener);
						setStatusContent(holder, entity);
						setStatusPic(holder, entity);

						// A retweet with blank text hides the quoted block but still binds its
						// comment and repost counts. With no retweet at all, the repost-comment
						// view is hidden as well.
						if (entity.getRetweeted_status() != null) {
							if (StringUtil.isNotBlank(entity
									.getRetweeted_status().getText())) {
								holder.forwardLayout.setVisibility(View.VISIBLE);
								holder.tvForwardContent
										.setOnTouchListener(mOnTouchListener);
								setForwardContent(holder, entity);
								setForwarStatusPic(holder,
										entity.getRetweeted_status());
							} else {
								holder.forwardLayout.setVisibility(View.GONE);
							}
							setForwardCmtRepost(holder,
									entity.getRetweeted_status());
						} else {
							holder.tvRepostComment.setVisibility(View.GONE);
							holder.forwardLayout.setVisibility(View.GONE);
						}
						setCmtRepost(holder, entity);
						holder.ibMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onOverflowIconClick(holder);
							}
						});
						holder.card.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The like listener is told first, and then the detail screen
								// opens with the id and the entity. Long.parseLong needs an id
								// made of digits, and it runs at click time, outside the try
								// above.
								if (likeListener != null) {
									likeListener.doLiked(entity);
								}
								Intent intent = new Intent(context,
										StatusDetailActivity.class);
								intent.putExtra("id",
										Long.parseLong(entity.getId()));
								intent.putExtra("status", entity);
								if (TransitionHelper
										.canUseMaterialAnimation()
										&& !Utils.isTableLayout(context)) {
									Navigator.launchDetail(intent, context);
								} else {
									context.startActivity(intent);
								}
							}
						});
						// On the user profile screen no long-press handler is set. Elsewhere a
						// long press opens the same overflow menu as the more button.
						if (!(context instanceof UserProfileActivity)) {
							holder.card
									.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											onOverflowIconClick(holder);
											return true;
										}
									});
						}
						holder.forwardLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										StatusDetailActivity.class);
								intent.putExtra("id", Long.parseLong(entity
										.getRetweeted_status().getId()));
								intent.putExtra("status",
										entity.getRetweeted_status());
								context.startActivity(intent);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (viewHolder instanceof ViewHeaderHolder) {
			SharedPreferences updateLog = context.getSharedPreferences(
					"update_log", Context.MODE_APPEND);
			String update_title1;

			// A stored app_version of 0, which is also the default when the key is missing,
			// selects update_title3 as the big title; any other value selects update_title1.
			int app_version = updateLog.getInt("app_version", 0);
			if (app_version == 0) {
				update_title1 = context.getString(R.string.update_title3);
			} else {
				update_title1 = context.getString(R.string.update_title1);
			}

			ViewHeaderHolder holder = (ViewHeaderHolder) viewHolder;
			holder.tvUpdateNormal.setText("SmoothV5.3.1"
					+ context.getString(R.string.update_log));
			// The log is a fixed string, and Html.fromHtml turns its br tags into line breaks.
			holder.tvUpldateLog.setText(Html.fromHtml(getUpdateLog()));

			holder.tvUpdateTitle1.setTextColor(Utils
					.getCurrentTextColor(context));
			holder.tvUpdateTitle1.setText(update_title1);

			holder.tvUpdateYes.setTextColor(Utils
					.getCurrentTextColor(context));
			holder.tvUpdateYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing the header removes position 0, so a full refresh is needed to
					// move every following row up.
					isNew = false;
					notifyDataSetChanged();
				}
			});
		} else if (viewHolder instanceof ViewFooterHolder) {
			ViewFooterHolder holder = (ViewFooterHolder) viewHolder;
			holder.animationView.setVisibility(View.VISIBLE);
		}
	}

	private String getUpdateLog() {
		String logString = "支持大图了，支持大图了，支持大图了<br>";
		logString += "优化了一些细节<br>";
		logString += "解决一些已知的问题";
		return logString;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header only while isNew is true, and the last position is always the
		// footer. Every other row is type 3 when mHeaderView is set, else a status row. With an
		// empty list and isNew false, the only row is the footer.
		return position == 0 && isNew ? INDEX_TYPE_HEADER : (position == getItemCount() - 1 ? INDEX_TYPE_FOOTER : (mHeaderView != null ? 3 : 1));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// A footer is always counted. For example, isNew true, no mHeaderView and 10 statuses give
		// 1 + 0 + 1 + 10 = 12 rows: position 0 is the header, 1 to 10 are the statuses and 11 is
		// the footer.
		return (isNew == true ? 1 : 0) + (mHeaderView != null ? 1 : 0) + 1
				+ (statusList == null ? 0 : statusList.size());
	}

	/**
	 * Replaces the list reference and redraws every row; a null list leaves only the footer and
	 * any header rows.
	 */
	public void setValues(List<StatusEntity> dataList) {
		statusList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * The stored list index is passed as both position and id, since getItemId returns its
	 * argument unchanged. Nothing is called when the index is NO_POSITION or no listener is set.
	 */
	private void onOverflowIconClick(WeiboViewHolder holder) {
		if (holder != null) {
			int position = holder.position;
			if (position != RecyclerView.NO_POSITION && mListener != null) {
				mListener.onMenuButtonClick(holder.ibMore, position, getItemId(position));
			}
		}
	}

	public class ViewHeaderHolder extends RecyclerView.ViewHolder {
		TextView tvUpdateNormal, tvUpldateLog, tvUpdateTitle1, tvUpdateYes;

		public ViewHeaderHolder(View view) {
			super(view);
			tvUpdateNormal = (TextView) view.findViewById(R.id.update_title_normal);
			tvUpldateLog = (TextView) view.findViewById(R.id.update_log);
			tvUpdateTitle1 = (TextView) view.findViewById(R.id.update_title_big);
			tvUpdateYes = (TextView) view.findViewById(R.id.update_yes);
		}
	}

	public class ViewFooterHolder extends RecyclerView.ViewHolder {
		public CustomAnimationView animationView;

		public ViewFooterHolder(View view) {
			super(view);
			animationView = (CustomAnimationView) view;
		}
	}

	public class SimpleViewHolder extends RecyclerView.ViewHolder {

		public SimpleViewHolder(View view) {
			super(view);
		}
	}
}
