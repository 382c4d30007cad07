/*
 * Shows either a list of statuses or a list of comments in a RecyclerView, below a two-tab header
 * and above a load-more footer. Position 0 is always the header and the last position is the
 * footer. Each row in between maps to index position - 1 of whichever list selectedPosition picks.
 * Tapping a header tab changes selectedPosition and asks MentionsFragment.initData to load that
 * tab; setCmtCount and setCommentValues feed the badge count and new comment data back in. Tapping
 * a status row opens StatusDetailActivity, and overflow or long presses pass the row's list index
 * to the fragment's MenuButtonClickListener.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.happy.laugh.ui.fragment.MentionsFragment;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.DateUtil;
import com.dordenex.utils.Navigator;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.TransitionHelper;
import com.dordenex.utils.Utils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.Serializable;
import java.util.List;

/**
 * Inherits from WeiboRecyclerAdapter the status-binding helpers such as setUserAvatar,
 * setStatusPic and setCmtRepost, plus the mOnTouchListener that the content text views use.
 */
public class MentionCommentAdapter extends WeiboRecyclerAdapter {

    private Context context;
    /**
     * Rows for tab 0; if this is null at construction, the adapter starts on the comments tab.
     */
    private List<StatusEntity> statusList;
    private List<CommentEntity> commentList;
    private MentionsFragment mentionsFragment;
    /**
     * Number shown on the comments tab badge; a value of zero or less hides the badge, and opening
     * the comments tab resets it to 0.
     */
    private int cmtCount;
    private BasicFragment.MenuButtonClickListener mListener;
    /**
     * 0 selects statusList and view type 1, 1 selects commentList and view type 3; it drives the
     * item count, the row layout and which tab is highlighted.
     */
    private int selectedPosition;
    private SharedPreferencesUtil spUtil ;

    public MentionCommentAdapter(MentionsFragment mentionsFragment
            , List<StatusEntity> statusList, List<CommentEntity> commentList) {
        // The fragment's activity is cast to BasicActivity here and again when opening details or
        // loading avatars, so the fragment must be attached to a BasicActivity.
        super((BasicActivity) mentionsFragment.getActivity());
        this.context = mentionsFragment.getActivity();
        this.mentionsFragment = mentionsFragment;
        this.statusList = statusList;
        this.commentList = commentList;
        // A null status list means only comments were supplied, so the comments tab is selected
        // first.
        if(statusList == null){
            selectedPosition = 1;
        }else{
            selectedPosition = 0;
        }
        spUtil = new SharedPreferencesUtil(context);
    }

    @Override
    public void setMenuButtonClickListener(BasicFragment.MenuButtonClickListener listener) {
        mListener = listener;
    }

    public void setCmtCount(int cmtCount) {
        this.cmtCount = cmtCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 2 is the load-more footer and 4 is the tab header; any other type becomes a
        // status or comment row.
        if (viewType == 2) {// 加载更多
            CustomAnimationView loadMoreView = (CustomAnimationView) LayoutInflater.from(context).inflate(
                    R.layout.refreshable_list_footer, parent, false);
            holder = new ViewFooterHolder(loadMoreView);
        } else if(viewType == 4){
            View v = LayoutInflater.from(context).inflate(R.layout.spinner_header_layout,
                                                                parent, false);
            holder = new ViewSpinnerHolder(v);
        } else {
            View view;

            String listItemMode = spUtil.getListItemMode();

            // The holder class follows selectedPosition at creation time, which matches
            // getItemViewType returning 1 or 3 from the same field.
            if(selectedPosition == 0){
                // Order of checks: a tablet-style grid wins first, then theme type 1 outside night
                // mode forces the plain list, then list mode "2" gives cards, "1" gives cards
                // without padding, and anything else the plain list.
                if(Utils.isTableLayout(context)){
                    view = LayoutInflater.from(context).inflate(R.layout.status_gridcardview_item
                            , parent, false);
                }else if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
                    view = LayoutInflater.from(context).inflate(R.layout.status_listview_item
                            , parent, false);
                }else if(listItemMode.equals("2")){
                    view = LayoutInflater.from(context).inflate(R.layout.status_cardview_item
                            , parent, false);
                }else if(listItemMode.equals("1")){
                    view = LayoutInflater.from(context).inflate(R.layout.status_cardview_item_nopadding
                            , parent, false);
                }else{
                    view = LayoutInflater.from(context).inflate(R.layout.status_listview_item
                            , parent, false);
                }
                holder = new WeiboViewHolder(view);
            }else{
                // Same five-way layout choice as for statuses, using the comment layouts.
                if(Utils.isTableLayout(context)){
                    view = LayoutInflater.from(context).inflate(R.layout.comment_gridcardview_item
                            , parent, false);
                }else if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
                    view = LayoutInflater.from(context).inflate(R.layout.comment_listview_item
                            , parent, false);
                }else if(listItemMode.equals("2")){
                    view = LayoutInflater.from(context).inflate(R.layout.comment_cardview_item
                            , parent, false);
                }else if(listItemMode.equals("1")){
                    view = LayoutInflater.from(context).inflate(R.layout.comment_cardview_item_nopadding
                            , parent, false);
                }else{
                    view = LayoutInflater.from(context).inflate(R.layout.comment_listview_item
                            , parent, false);
                }
                holder = new CommentViewHolder(view);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof WeiboViewHolder) {
            initMentionViewHolder(vh, position);
        } else if(vh instanceof CommentViewHolder){
            initCommentViewHolder(vh, position);
        } else if (vh instanceof ViewFooterHolder) {
            ViewFooterHolder holder = (ViewFooterHolder) vh;
            holder.animationView.setVisibility(View.VISIBLE);
        } else if(vh instanceof ViewSpinnerHolder){
            final ViewSpinnerHolder holder = (ViewSpinnerHolder) vh;
            int fabColor;
            // The two tab titles are the first two entries of the mention_array resource.
            holder.mTypeText1.setText(context.getResources().getStringArray(R.array.mention_array)[0]);
            holder.mTypeText2.setText(context.getResources().getStringArray(R.array.mention_array)[1]);
            // The focused tab is tinted with the chosen FAB colour, or with the dark colour
            // whenever night mode is on.
            fabColor = spUtil.getFabColorPreference();
            if (spUtil.getNightMode()){
                fabColor = context.getResources().getColor(R.color.dark);
            }
            if(selectedPosition == 0){
                holder.mTypeImage1.setVisibility(View.VISIBLE);
                holder.mTypeImage2.setVisibility(View.INVISIBLE);
                // Setting the resource gives the focused tab its background, which is then cast to
                // GradientDrawable to tint it; the cast needs noti_type_focus to be a shape
                // drawable.
                holder.mTypeView1.setBackgroundResource(R.drawable.noti_type_focus);
                GradientDrawable myGrad = (GradientDrawable) holder.mTypeView1.getBackground();
                myGrad.setColor(fabColor);
                holder.mTypeView2.setBackgroundResource(R.drawable.noti_type_normal);
            }else{
                holder.mTypeImage2.setVisibility(View.VISIBLE);
                holder.mTypeImage1.setVisibility(View.INVISIBLE);
                holder.mTypeView2.setBackgroundResource(R.drawable.noti_type_focus);
                GradientDrawable myGrad = (GradientDrawable) holder.mTypeView2.getBackground();
                myGrad.setColor(fabColor);
                holder.mTypeView1.setBackgroundResource(R.drawable.noti_type_normal);
            }
            // The badge is attached to the second tab's title once per header holder.
            if (holder.commentBadge == null) {
                holder.commentBadge = new BadgeView(context, holder.mTypeText2);
            }
            BadgeView commentBadge = holder.commentBadge;
            // For example, cmtCount 3 shows a small red badge reading "3" on the second tab's
            // title; 0 hides it.
            if(cmtCount > 0){
                commentBadge.setText(String.valueOf(cmtCount));
                commentBadge.setTextSize(10);
                commentBadge.setBadgePosition(2);
                commentBadge.setBackgroundResource(R.drawable.badge_red_shape);
                commentBadge.show();
            }else{
                commentBadge.hide();
            }
            // Clicking the tab that is already selected does nothing; otherwise selectedPosition
            // changes before initData, so the fragment gets the newly chosen tab index.
            holder.mTypeView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedPosition != 0){
                        selectedPosition = 0;
                        mentionsFragment.initData(selectedPosition);
                    }
                }
            });
            holder.mTypeView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the comments tab clears the badge count before the comments are
                    // reloaded.
                    if(selectedPosition != 1){
                        setCmtCount(0);
                        selectedPosition = 1;
                        mentionsFragment.initData(selectedPosition);
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The header check comes before the footer check, so with a count of 1 the only row is the
        // header. With 3 items the count is 5: position 0 gives 4, position 4 gives 2, and
        // positions 1 to 3 give 1 or 3 by tab.
        if(position == 0){
            return 4;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        return selectedPosition == 0 ? 1 : 3;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the value passed in; onOverflowIconClick passes list indexes, so the id it
        // reports is the list index too.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list for the active tab yields 1, the header only; an empty list yields 2, header
        // plus footer; n items yield n + 2.
        int count = 1;
        if(selectedPosition == 0){
            if (statusList != null) {
                count = statusList.size() + 2;
            }
        }else{
            if (commentList != null) {
                count = commentList.size() + 2;
            }
        }
        return count;
    }

    public void setCommentValues(List<CommentEntity> commentList){
        // Replaces the comment list and redraws everything; the count and rows follow the new list
        // only while the comments tab is selected.
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * holder.position is the list index stored at bind time, so the listener gets the row's index
     * in the active list. A value of -1 is skipped, and nothing happens until
     * setMenuButtonClickListener has been called.
     */
    private void onOverflowIconClick(WeiboViewHolder holder) {
        if (holder != null) {
            int position = holder.position;
            if (position != -1 && mListener != null) {
                mListener.onMenuButtonClick(holder.ibMore, position, getItemId(position));
            }
        }
    }

    /**
     * The inflated footer view is itself the animation view; binding only makes it visible.
     */
    public class ViewFooterHolder extends RecyclerView.ViewHolder {
        public CustomAnimationView animationView;

        public ViewFooterHolder(View itemView) {
            super(itemView);
            animationView = (CustomAnimationView) itemView;
        }
    }

    /**
     * Holds the two tab areas of the header row; commentBadge stays null until the first bind
     * attaches it.
     */
    public class ViewSpinnerHolder extends RecyclerView.ViewHolder {
        public TextView mTypeText1;
        public TextView mTypeText2;
        public ImageView mTypeImage1;
        public ImageView mTypeImage2;
        public RelativeLayout mTypeView1;
        public RelativeLayout mTypeView2;
        public BadgeView commentBadge;

        public ViewSpinnerHolder(View itemView) {
            super(itemView);
            mTypeText1 = (TextView) itemView.findViewById(R.id.recycler_type_text1);
            mTypeText2 = (TextView) itemView.findViewById(R.id.recycler_type_text2);
            mTypeImage1 = (ImageView) itemView.findViewById(R.id.recycler_type_image1);
            mTypeImage2 = (ImageView) itemView.findViewById(R.id.recycler_type_image2);
            mTypeView1 = (RelativeLayout) itemView.findViewById(R.id.spinner_type_layout1);
            mTypeView2 = (RelativeLayout) itemView.findViewById(R.id.spinner_type_layout2);
        }
    }

    /**
     * Binds adapter position p to statusList[p - 1]; the p <= size check keeps the index in range,
     * for example positions 1 to 3 for three statuses. A null entity or blank id leaves the
     * recycled row as it was.
     */
    private void initMentionViewHolder(RecyclerView.ViewHolder vh, int position) {
        final WeiboViewHolder holder = (WeiboViewHolder) vh;
        if (position <= statusList.size()) {
            final StatusEntity entity = statusList.get(position - 1);
            if (entity != null && StringUtil.isNotBlank(entity.getId())) {
                try {
                    // Stored so the click listeners below read the status from the list at click
                    // time, not from a captured entity.
                    holder.position = position - 1;
                    holder.ibMore.setTag(holder.itemView);
                    // Recycled holders can still carry images from an earlier status, so both
                    // picture grids are cleared before new pictures are set.
                    clearMultiPics(holder.statusImageGridLayout);
                    clearMultiPics(holder.forwardImageGridLayout);
                    //设置头像显示
                    setUserAvatar(holder, entity);

                    //设置微博用户名字
                    setUserName(holder, entity);

                    setSource(holder, entity);

                    holder.tvStatusContent.setOnTouchListener(mOnTouchListener);
                    setStatusContent(holder, entity);
                    setStatusPic(holder, entity);
                    // A retweet with blank text hides the quoted block, but its comment and repost
                    // counts are still bound; with no retweet, the block and its repost line are
                    // both hidden.
                    if (entity.getRetweeted_status() != null) {
                        if (StringUtil.isNotBlank(entity.getRetweeted_status().getText())) {
                            holder.forwardLayout.setVisibility(View.VISIBLE);
                            holder.tvForwardContent.setOnTouchListener(mOnTouchListener);
                            setForwardContent(holder, entity);
                            setForwarStatusPic(holder, entity.getRetweeted_status());
                        } else {
                            holder.forwardLayout.setVisibility(View.GONE);
                        }
                        setForwardCmtRepost(holder, entity.getRetweeted_status());
                    } else {
                        holder.forwardLayout.setVisibility(View.GONE);
                        holder.tvRepostComment.setVisibility(View.GONE);
                    }
                    setCmtRepost(holder, entity);

                    holder.ibMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOverflowIconClick(holder);
                        }
                    });

                    // The id string is parsed to a long for the detail screen, and the status
                    // itself travels as a Serializable extra.
                    holder.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, StatusDetailActivity.class);
                            intent.putExtra("id", Long.parseLong(statusList.get(holder.position).getId()));
                            intent.putExtra("status", (Serializable) statusList.get(holder.position));
                            // The shared-element launch through Navigator is used only where
                            // material animation is available and the grid layout is off;
                            // otherwise a plain startActivity.
                            if (TransitionHelper.canUseMaterialAnimation() &&
                                    !Utils.isTableLayout(context)) {
                                Navigator.launchDetail(intent,(BasicActivity)mentionsFragment.getActivity());
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });

                    // Returning true consumes the long press after opening the same menu as the
                    // overflow button.
                    holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onOverflowIconClick(holder);
                            return true;
                        }
                    });

                    // Opens the detail screen for the retweeted status rather than the outer one.
                    holder.forwardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, StatusDetailActivity.class);
                            intent.putExtra("id", Long.parseLong(statusList.get(holder.position).getRetweeted_status().getId()));
                            intent.putExtra("status", statusList.get(holder.position).getRetweeted_status());
                            if (TransitionHelper.canUseMaterialAnimation()
                                    && !Utils.isTableLayout(context)) {
                                Navigator.launchDetail(intent,(BasicActivity)mentionsFragment.getActivity());
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while binding is only logged, so the row may be left partly
                    // filled.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Binds adapter position p to commentList[p - 1], guarded by p <= size in the same way as
     * status rows; a null entity leaves the row untouched.
     */
    private void initCommentViewHolder(RecyclerView.ViewHolder vh, int position) {
        final CommentViewHolder holder = (CommentViewHolder) vh;
        if (position <= commentList.size()) {
            holder.position = position - 1;
            final CommentEntity entity = commentList.get(holder.position);
            if (entity != null) {
                try {
                    // Clearing the avatar first keeps a recycled row from showing the previous
                    // user's picture while the new one loads.
                    holder.ivUserAvatar.setImageDrawable(null);
                    String avatarUrl = null;
                    // The preference chooses the large avatar or the profile image URL; a blank
                    // URL leaves avatarUrl null.
                    if (spUtil.getListViewAvatarPreference()) {
                        if(StringUtil.isNotBlank(entity.getUser().getAvatar_large())){
                            avatarUrl = entity.getUser().getAvatar_large();
                        }
                    } else {
                        if(StringUtil.isNotBlank(entity.getUser().getProfile_image_url())){
                            avatarUrl = entity.getUser().getProfile_image_url();
                        }
                    }
                    // A final copy lets the click listener pass the same URL to the user info
                    // screen.
                    final String avatar = avatarUrl;
                    holder.ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.goToUserInfo(AppContext.getContext(), Long.parseLong(entity.getUser().getId()),
                                    entity.getUser().getScreen_name(),avatar);
                        }
                    });
                    // Loads the chosen avatar into the row with a size argument of 80.
                    ImageDownloader.getInstance().displayUserAvatar((BasicActivity)mentionsFragment.getActivity(), avatarUrl, holder.ivUserAvatar,80);
                    // With a remark set, the name reads "screen name(remark)"; otherwise only the
                    // screen name.
                    if (StringUtil.isNotBlank(entity.getUser().getRemark())) {
                        String name = entity.getUser().getScreen_name() + "(" + entity.getUser().getRemark() + ")";
                        holder.tvUsername.setText(name);
                    } else {
                        holder.tvUsername.setText(entity.getUser().getScreen_name());
                    }
                    //根据认证类型设置头像
                    int verified_type = entity.getUser().getVerified_type();
                    // Verified users get a badge by type: 0 gives the VIP badge, 10 the vgirl
                    // badge, and any other type except -1 the enterprise badge. Unverified users
                    // with type 200 or 220 get the grassroot badge; all others get none.
                    Drawable avatarDrawable = null;
                    if(entity.getUser().isVerified()){
                        if (verified_type != -1) {
                            switch(verified_type){
                                case 0:
                                    avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_vip);
                                    break;
                                case 10:
                                    avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_vgirl);
                                    break;
                                default:
                                    avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_enterprise_vip);
                                    break;
                            }
                        }
                    }else{
                        if (verified_type == 220
                                || verified_type == 200) {
                            avatarDrawable = context.getResources().getDrawable(R.drawable.avatar_grassroot);
                        }
                    }
                    // The badge sits to the right of the name; a null drawable removes any badge
                    // left from an earlier bind.
                    holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(null,null,avatarDrawable,null);
                    holder.tvUsername.setCompoundDrawablePadding(5);
                    String time;
                    // A non-zero time value is formatted as list time; otherwise the created_at
                    // string is parsed.
                    if (entity.getTime() != 0) {
                        time = DateUtil.getListTime(entity.getTime());
                    } else {
                        time = DateUtil.getCreateAt(entity.getCreated_at());
                    }
                    // The text is set only when it changed, which skips a redundant relayout on
                    // rebinds.
                    if (!holder.tvStatusTime.getText().equals(time)) {
                        holder.tvStatusTime.setText(time);
                    }
                    holder.tvSource.setText(StatusTextUtil.getSource(entity.getSource()));
                    // Source icons are hidden in theme type 1 and in night mode; elsewhere a
                    // lookup result of -1 means no icon exists for that source.
                    if (spUtil.getThemeTypePreference() == 1 || spUtil.getNightMode()) {
                        holder.ivSource.setVisibility(View.GONE);
                    } else {
                        int imgId = Utils.getSourceImg(StatusTextUtil.getSource(entity.getSource()));
                        if (imgId != -1) {
                            holder.ivSource.setImageDrawable(context.getResources().getDrawable(imgId));
                            holder.ivSource.setVisibility(View.VISIBLE);
                        } else {
                            holder.ivSource.setVisibility(View.GONE);
                        }
                    }
                    // Builds the comment's spannable text into the entity, which the next line
                    // reads back.
                    StatusTextUtil.setCommemntSpanable(entity);
                    holder.tvStatusContent.setText(entity.getSpannableStringBuilder());
                    holder.tvStatusContent.setOnTouchListener(mOnTouchListener);
                    // The quoted block shows the comment being replied to if there is one, else
                    // the commented status, else it is hidden.
                    if (entity.getReply_comment() != null) {
                        holder.forwardLayout.setVisibility(View.VISIBLE);
                        holder.tvForwardContent.setText(entity.getReply_comment().getSpannableStringBuilder());
                    } else if(entity.getStatus() != null){
                        holder.forwardLayout.setVisibility(View.VISIBLE);
                        holder.tvForwardContent.setText(entity.getStatus().getSpannableStringBuilder());
                    }else{
                        holder.forwardLayout.setVisibility(View.GONE);
                    }
                    holder.tvForwardContent.setOnTouchListener(mOnTouchListener);
                    // Both the overflow button and a tap anywhere on the row open the same menu
                    // for the comment.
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
                    // On failure the visible fields are blanked so a recycled row does not show
                    // another comment's data.
                    e.printStackTrace();
                    holder.ivUserAvatar.setOnClickListener(null);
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
    }

    /**
     * Same as the status overload, with the list index stored in the comment holder.
     */
    private void onOverflowIconClick(CommentViewHolder holder) {
        if (holder != null) {
            int position = holder.position;
            if (position != -1 && mListener != null) {
                mListener.onMenuButtonClick(holder.ibMore, position, getItemId(position));
            }
        }
    }

    /**
     * position holds the comment's list index, set during binding and read by the overflow
     * handler.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        StatusImageView ivUserAvatar;
        TextView tvUsername;
        TextView tvStatusTime;
        TextView tvSource;
        ImageView ivSource;
        TextView tvStatusContent;
        TextView tvForwardContent;
        RelativeLayout forwardLayout;
        ImageButton ibMore;
        int position;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ivUserAvatar = (StatusImageView) itemView.findViewById(R.id.item_useravatar);
            tvUsername = (TextView) itemView.findViewById(R.id.item_username);
            tvStatusTime = (TextView) itemView.findViewById(R.id.item_statustime);
            tvSource = (TextView) itemView.findViewById(R.id.item_source);
            ivSource = (ImageView) itemView.findViewById(R.id.item_source_img);
            tvStatusContent = (TextView) itemView.findViewById(R.id.item_statuscontent);
            tvForwardContent = (TextView) itemView.findViewById(R.id.item_forward_content);
            forwardLayout = (RelativeLayout) itemView.findViewById(R.id.comment_item_forward_layout);
            ibMore = (ImageButton) itemView.findViewById(R.id.item_more);
            // Text sizes come from the stored preferences when the holder is built, so later size
            // changes affect only new holders.
            StatusTextUtil.setTextSize(tvStatusContent, SharedPreferencesUtil.newInstance(tvStatusContent.getContext())) ;
            StatusTextUtil.setTextSize(tvForwardContent, SharedPreferencesUtil.newInstance(tvForwardContent.getContext())) ;
        }
    }
}
