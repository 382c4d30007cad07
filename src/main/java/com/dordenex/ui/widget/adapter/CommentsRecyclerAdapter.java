/*
 * Feeds a RecyclerView with a list of comments framed by two extra rows: a two-choice type
 * selector at adapter position 0 and a load-more animation footer at the last position.
 * getItemViewType sorts positions into these three row kinds, onCreateViewHolder inflates a layout
 * for each, choosing the comment layout from display preferences, and onBindViewHolder fills it,
 * mapping adapter position p to list index p - 1. The chosen comment type lives in
 * selectedPosition: the header reads it when drawn and writes it when tapped, then passes the
 * choice to the owning CommentFragment. Taps on a comment row or its more button go to the
 * optional MenuButtonClickListener with the row's list index.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.happy.laugh.ui.fragment.CommentFragment;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.ui.widget.StatusOnTouchListener;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.DateUtil;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

import java.util.List;

/**
 * Adapter positions run header, then comments, then footer, so every comment sits one position
 * after its list index.
 */
public class CommentsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so later edits by the caller show only after a notify call such as the
     * one in setValues; it must be non-null whenever the RecyclerView asks for the item count.
     */
    private List<CommentEntity> commentList;
    private Context context;

    private CommentFragment mComment;
    /**
     * Stays null until setMenuButtonClickListener is called; while null, row and more-button taps
     * do nothing.
     */
    private BasicFragment.MenuButtonClickListener mListener;

    /**
     * A single touch listener instance shared by the content and quoted text views of every row.
     */
    private final StatusOnTouchListener mOnTouchListener = new StatusOnTouchListener();

    private SharedPreferencesUtil spUtil;
    /**
     * 0 highlights the first header choice; bind treats any other value as the second choice.
     */
    private int selectedPosition;

    /**
     * The context is the fragment's activity as it stands at construction, and commentType seeds
     * which header choice starts selected.
     */
    public CommentsRecyclerAdapter(CommentFragment comment, List<CommentEntity> data, int commentType) {
        this.context = comment.getActivity();
        this.commentList = data;
        this.mComment = comment;
        this.selectedPosition = commentType;
        spUtil = new SharedPreferencesUtil(this.context);
    }

    /**
     * Null comes back only for a null or empty list; otherwise the index goes straight to
     * List.get, so this takes list indices like holder.position, not adapter positions.
     */
    public CommentEntity getComment(int position) {
        CommentEntity entity = null;
        if (commentList != null && !commentList.isEmpty()) {
            entity = commentList.get(position);
        }
        return entity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == 2) {
            CustomAnimationView loadMoreView = (CustomAnimationView) LayoutInflater.from(context)
                    .inflate(R.layout.refreshable_list_footer, parent, false);
            holder = new ViewFooterHolder(loadMoreView);
        } else if (viewType == 3) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.spinner_header_layout, parent, false);
            holder = new ViewSpinnerHolder(headerView);
        } else {
            // The first matching rule wins: a table layout always gets the grid card, theme type 1
            // outside night mode gets the plain list item whatever mode is stored, then mode "2"
            // gives a card, "1" a card without padding, and any other value the plain list item.
            // The layout is fixed when the holder is created, so holders made before a preference
            // change keep their old layout.
            String listItemMode = spUtil.getListItemMode();
            View v;
            if (Utils.isTableLayout(context)) {
                v = LayoutInflater.from(context).inflate(R.layout.comment_gridcardview_item, parent, false);
            } else if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
                v = LayoutInflater.from(context).inflate(R.layout.comment_listview_item, parent, false);
            } else if (listItemMode.equals("2")) {
                v = LayoutInflater.from(context).inflate(R.layout.comment_cardview_item, parent, false);
            } else if (listItemMode.equals("1")) {
                v = LayoutInflater.from(context).inflate(R.layout.comment_cardview_item_nopadding, parent, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.comment_listview_item, parent, false);
            }
            holder = new ViewHolder(v);
        }
        return (RecyclerView.ViewHolder)holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Adapter position 1 becomes list index 0; position 0 never reaches this branch
            // because it is bound as a ViewSpinnerHolder.
            holder.position = position - 1;

            if (holder.position < commentList.size() + 1) {
                final CommentEntity entity = commentList.get(holder.position);
                if (entity != null) {
                    // Any exception stops binding for this row only. The row's views are then
                    // cleared so that nothing from the comment the recycled holder last showed stays.
                    try {
                        String avatarUrl = null;
                        // The avatar preference picks the large image URL or the profile image
                        // URL; a blank URL leaves avatarUrl null, and null is still passed to
                        // displayUserAvatar.
                        if (spUtil.getListViewAvatarPreference()) {
                            if (StringUtil.isNotBlank(entity.getUser().getAvatar_large())) {
                                avatarUrl = entity.getUser().getAvatar_large();
                            }
                        } else {
                            if (StringUtil.isNotBlank(entity.getUser().getProfile_image_url())) {
                                avatarUrl = entity.getUser().getProfile_image_url();
                            }
                        }
                        final String avatar = avatarUrl;
                        // The listener closes over this bind's entity, so each rebind replaces it
                        // with the current comment's listener.
                        holder.ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.goToUserInfo(AppContext.getContext(), Long.parseLong(entity.getUser().getId()),
                                        entity.getUser().getScreen_name(), avatar);
                            }
                        });
                        ImageDownloader.getInstance().displayUserAvatar((BasicActivity) mComment.getActivity(), avatarUrl,
                                holder.ivUserAvatar, 80);
                        // A remark is appended in parentheses after the screen name, giving
                        // "name(remark)".
                        if (StringUtil.isNotBlank(entity.getUser().getRemark())) {
                            String name = entity.getUser().getScreen_name() + "(" + entity.getUser().getRemark() + ")";
                            holder.tvUsername.setText(name);
                        } else {
                            holder.tvUsername.setText(entity.getUser().getScreen_name());
                        }

                        // Verified users get a badge by type: 0 gives the VIP badge, 10 the vgirl
                        // badge, any other value except -1 the enterprise badge, and -1 none.
                        // Unverified users get the grassroot badge only for types 200 and 220; for
                        // example, a verified type 3 shows the enterprise badge.
                        int verified_type = entity.getUser().getVerified_type();
                        Drawable avatarDrawable = null;
                        if (entity.getUser().isVerified()) {
                            if (verified_type != -1) {
                                if (verified_type == 0) {
                                    avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_vip);
                                } else if (verified_type == 10) {
                                    avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_vgirl);
                                } else {
                                    avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_enterprise_vip);
                                }
                            }
                        } else if (verified_type == 220 || verified_type == 200) {
                            avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_grassroot);
                        }

                        // Set on every bind, even when the badge is null, so a recycled holder
                        // never keeps the previous user's badge.
                        holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                avatarDrawable, null);
                        holder.tvUsername.setCompoundDrawablePadding(5);

                        String time;
                        // A non-zero numeric time is formatted by getListTime; otherwise the
                        // created_at string is used.
                        if (entity.getTime() != 0) {
                            time = DateUtil.getListTime(entity.getTime());
                        } else {
                            time = DateUtil.getCreateAt(entity.getCreated_at());
                        }
                        // The text is replaced only when it differs, which skips a text update
                        // when the same row is rebound.
                        if (!holder.tvStatusTime.getText().equals(time)) {
                            holder.tvStatusTime.setText(time);
                        }

                        holder.tvSource.setText(StatusTextUtil.getSource(entity.getSource()));
                        // Theme type 1 or night mode hides the source icon regardless of the
                        // source.
                        if (spUtil.getThemeTypePreference() == 1 || spUtil.getNightMode()) {
                            holder.ivSource.setVisibility(View.GONE);
                        } else {
                            int imgId = Utils.getSourceImg(StatusTextUtil.getSource(entity.getSource()));
                            // getSourceImg returns -1 when a source has no icon, which hides the
                            // image.
                            if (imgId != -1) {
                                holder.ivSource.setImageDrawable(context.getResources().getDrawable(imgId));
                                holder.ivSource.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivSource.setVisibility(View.GONE);
                            }
                        }

                        holder.tvStatusContent.setText(entity.getSpannableStringBuilder());
                        holder.tvStatusContent.setOnTouchListener(mOnTouchListener);
                        // A replied-to comment takes precedence over the status; the quoted block
                        // is hidden only when both are null.
                        if(entity.getReply_comment() != null) {
                            holder.forwardLayout.setVisibility(View.VISIBLE);
                            holder.tvForwardContent.setText(entity.getReply_comment().getSpannableStringBuilder());
                        } else if(entity.getStatus() != null) {
                            holder.forwardLayout.setVisibility(View.VISIBLE);
                            holder.tvForwardContent.setText(entity.getStatus().getSpannableStringBuilder());
                        } else {
                            holder.forwardLayout.setVisibility(View.GONE);
                        }
                        holder.tvForwardContent.setOnTouchListener(mOnTouchListener);

                        // Both listeners read holder.position when tapped rather than when bound,
                        // so after recycling they report the row the holder currently shows.
                        holder.ibMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOverflowIconClick(holder);
                            }
                        });

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOverflowIconClick(holder);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.ivUserAvatar.setOnClickListener(null);
                        holder.ivUserAvatar.setImageDrawable(null);
                        holder.tvUsername.setText("");
                        holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.tvStatusTime.setText("");
                        holder.tvSource.setText("");
                        holder.ivSource.setVisibility(View.GONE);
                        holder.tvStatusContent.setText("");
                        holder.forwardLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else if(viewHolder instanceof ViewFooterHolder){
            final ViewFooterHolder holder = (ViewFooterHolder)viewHolder;
            // Binding always shows the animation, so a footer hidden earlier becomes visible again
            // whenever it is rebound.
            holder.animationView.setVisibility(View.VISIBLE);
        } else if (viewHolder instanceof ViewSpinnerHolder) {
            final ViewSpinnerHolder holder = (ViewSpinnerHolder)viewHolder;
            // The two choice labels are the first two entries of comment_array, in order.
            holder.mTypeText1.setText(context.getResources().getStringArray((R.array.comment_array))[0]);
            holder.mTypeText2.setText(context.getResources().getStringArray((R.array.comment_array))[1]);
            int fabColor = spUtil.getFabColorPreference();
            // Night mode replaces the preferred accent colour with the dark colour for the focused
            // background.
            if(spUtil.getNightMode()) fabColor = context.getResources().getColor(R.color.dark);
            if(selectedPosition == 0) {
                holder.mTypeImage1.setVisibility(View.VISIBLE);
                holder.mTypeImage2.setVisibility(View.INVISIBLE);
                holder.mTypeView1.setBackgroundResource(R.drawable.noti_type_focus);
                // The focus background is cast to GradientDrawable and tinted, so noti_type_focus
                // has to inflate to a GradientDrawable or this cast throws.
                GradientDrawable focusDrawable = (GradientDrawable)holder.mTypeView1.getBackground();
                focusDrawable.setColor(fabColor);
                holder.mTypeView2.setBackgroundResource(R.drawable.noti_type_normal);
            } else {
                holder.mTypeImage2.setVisibility(View.VISIBLE);
                holder.mTypeImage1.setVisibility(View.INVISIBLE);
                holder.mTypeView2.setBackgroundResource(R.drawable.noti_type_focus);
                GradientDrawable focusDrawable = (GradientDrawable)holder.mTypeView2.getBackground();
                focusDrawable.setColor(fabColor);
                holder.mTypeView1.setBackgroundResource(R.drawable.noti_type_normal);
            }
            // A tap acts only when it changes the choice, and it does not notify the adapter
            // itself, so the highlight moves only when position 0 is bound again, for example
            // after setValues.
            holder.mTypeView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedPosition != 0) {
                        selectedPosition = 0;
                        mComment.setCommentType(selectedPosition);
                    }
                }
            });
            holder.mTypeView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedPosition != 1) {
                        selectedPosition = 1;
                        mComment.setCommentType(selectedPosition);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; onOverflowIconClick passes a list index here, so the listener gets
        // an id equal to that index.
        return position;
    }

    @Override
    public int getItemCount() {
        // Two rows are added for header and footer, so 5 comments give 7 rows and an empty list
        // still gives 2.
        return commentList.size() + 2;
    }

    // 3: type spinner header at the top, 2: load-more footer at the bottom, 1: comment item
    @Override
    public int getItemViewType(int position) {
        // With 3 comments the count is 5: position 0 is 3, position 4 is 2, and positions 1 to 3
        // are 1.
        return position == 0 ? 3 : (
            position == getItemCount() - 1 ? 2 : 1);
    }

    public void setValues(List<CommentEntity> maStatuses) {
        // The reference is swapped and every row is rebound, including the header, which then
        // redraws from selectedPosition.
        commentList = maStatuses;
        notifyDataSetChanged();
    }

    public void setMenuButtonClickListener(final BasicFragment.MenuButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        StatusImageView ivUserAvatar;
        TextView tvUsername;
        TextView tvStatusTime;
        TextView tvSource;
        ImageView ivSource;
        TextView tvStatusContent;
        TextView tvForwardContent;
        RelativeLayout forwardLayout;
        ImageButton ibMore;

        /**
         * The list index of the comment shown, assigned on each bind; it is 0 until the first
         * bind.
         */
        int position;

        public ViewHolder(final View view) {
            super(view);
            ivUserAvatar = (StatusImageView) view.findViewById(R.id.item_useravatar);
            tvUsername = (TextView) view.findViewById(R.id.item_username);
            tvStatusTime = (TextView) view.findViewById(R.id.item_statustime);
            tvSource = (TextView) view.findViewById(R.id.item_source);
            ivSource = (ImageView) view.findViewById(R.id.item_source_img);
            tvStatusContent = (TextView) view.findViewById(R.id.item_statuscontent);
            tvForwardContent = (TextView) view.findViewById(R.id.item_forward_content);
            forwardLayout = (RelativeLayout) view.findViewById(R.id.comment_item_forward_layout);
            ibMore = (ImageButton) view.findViewById(R.id.item_more);
            // Text size is read from preferences once, when the holder is created, so a later
            // change only affects holders created afterwards.
            StatusTextUtil.setTextSize(tvStatusContent, SharedPreferencesUtil.newInstance(tvStatusContent.getContext()));
            StatusTextUtil.setTextSize(tvForwardContent, SharedPreferencesUtil.newInstance(tvForwardContent.getContext()));
        }
    }

    public class ViewFooterHolder extends RecyclerView.ViewHolder{
        public CustomAnimationView animationView;

        public ViewFooterHolder(View v) {
            super(v);
            // The footer layout's root view is itself the CustomAnimationView, so the inflated
            // view is cast directly.
            animationView = (CustomAnimationView) v;
        }

    }

    public class ViewSpinnerHolder extends RecyclerView.ViewHolder {
        public TextView mTypeText1, mTypeText2;
        public ImageView mTypeImage1, mTypeImage2;
        public RelativeLayout mTypeView1, mTypeView2;

        public ViewSpinnerHolder(View v) {
            super(v);
            mTypeText1 = (TextView) itemView.findViewById(R.id.recycler_type_text1);
            mTypeText2 = (TextView) itemView.findViewById(R.id.recycler_type_text2);
            mTypeImage1 = (ImageView) itemView.findViewById(R.id.recycler_type_image1);
            mTypeImage2 = (ImageView) itemView.findViewById(R.id.recycler_type_image2);
            mTypeView1 = (RelativeLayout) itemView.findViewById(R.id.spinner_type_layout1);
            mTypeView2 = (RelativeLayout) itemView.findViewById(R.id.spinner_type_layout2);
        }
    }

    /**
     * The listener receives the more button as the anchor view, the list index and an id equal to
     * that index.
     */
    private void onOverflowIconClick(ViewHolder holder) {
        if(holder != null) {
            int position = holder.position;
            // ListView.INVALID_POSITION is -1; taps are dropped for that index or when no listener
            // has been set.
            if(position != ListView.INVALID_POSITION && mListener != null) {
                mListener.onMenuButtonClick(holder.ibMore, position, getItemId(position));
            }
        }
    }
}
