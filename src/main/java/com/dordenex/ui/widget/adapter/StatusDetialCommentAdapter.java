/*
 * Backs the comment list under a status detail: comment rows, "more hot comments" entry rows and a
 * load-more footer in the last position. The constructor decides once, from the photo-quality
 * preference and Wi-Fi state, whether comment pictures load as thumbnails or medium-size images.
 * getItemViewType chooses the row type from the position and the entity's isMoreHotComment flag.
 * onBindViewHolder sends comment rows to setCommentView, makes the hot entry open
 * HotCommentActivity with the id given to setId, and shows the footer animation. Taps on a comment
 * row and on its overflow button both go through onOverflowIconClick to the
 * MenuButtonClickListener.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.HotCommentActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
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

import java.util.ArrayList;
import java.util.List;

public class StatusDetialCommentAdapter extends RecyclerView.Adapter {

    /**
     * One instance shared by the content text of every comment row.
     */
    private final StatusOnTouchListener mOnTouchListener = new StatusOnTouchListener();
    /**
     * Starts true; the constructor may set it false. setCommentView reads it to choose between the
     * thumbnail and the bmiddle picture URL.
     */
    public boolean isThumbnail = true;
    private List<CommentEntity> mCommentList;
    private Context mContext;
    private SharedPreferencesUtil spUtil;
    /**
     * Status id passed to HotCommentActivity; it stays 0 until setId is called.
     */
    private long id;
    private BasicFragment.MenuButtonClickListener mListener;

    public StatusDetialCommentAdapter(Context context, List<CommentEntity> list) {
        mCommentList = list;
        mContext = context;
        spUtil = SharedPreferencesUtil.newInstance(mContext);
        String photoQuality = SharedPreferencesUtil.newInstance(context)
                .getPhotoQuality();
        // The stored quality must be a numeric string; a value other than 1, 2 or 3 matches no
        // case and leaves isThumbnail true.
        int quality = Integer.parseInt(photoQuality);
        boolean isWifiActive = Utils.isWiFiActive(context);
        // 1 = depends on Wi-Fi, 2 = always thumbnails, 3 = always medium-size pictures
        switch (quality) {
            case 1:
                // Example: quality 1 on Wi-Fi loads medium pictures; off Wi-Fi it loads
                // thumbnails.
                if (isWifiActive) {
                    isThumbnail = false;
                } else {
                    isThumbnail = true;
                }
                break;
            case 2:
                isThumbnail = true;
                break;
            case 3:
                isThumbnail = false;
                break;
        }
    }

    public void setMenuButtonClickListener(
            BasicFragment.MenuButtonClickListener l) {
        mListener = l;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than 2 and 3, which in practice is 1, gets the comment row layout.
        if(viewType==2){
            CustomAnimationView loadMoreView = (CustomAnimationView) LayoutInflater.from(mContext).inflate(R.layout.refreshable_list_footer, viewGroup, false);
            viewHolder = new ViewFooterHolder(loadMoreView);
        }else if(viewType==3){
            View view = LayoutInflater.from(mContext).inflate(R.layout.more_hot_comment_adapter, viewGroup, false);
            viewHolder = new HotCommentViewHolder(view);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.repost_status_listview_item, viewGroup, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ViewFooterHolder) {
            ViewFooterHolder holder = (ViewFooterHolder) viewHolder;
            holder.animationView.setVisibility(View.VISIBLE);
        }else if(viewHolder instanceof ViewHolder){
            ViewHolder holder = (ViewHolder) viewHolder;
            // There is no header, so the adapter position is used directly as the list index.
            setCommentView(i,holder);
        }else if(viewHolder instanceof HotCommentViewHolder){
            final HotCommentViewHolder holder = (HotCommentViewHolder) viewHolder;
            // The listener is set again on each bind and reads the id field at tap time, so an id
            // set after binding is still the one sent.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HotCommentActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);

                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer; a null list gives a count of 1, so only the footer
        // shows. Example: 5 comments give 6 positions, with position 5 as the footer.
        return mCommentList==null?1:mCommentList.size()+1;
    }

    // 2 = load-more footer, 3 = "more hot comments" entry, 1 = comment item
    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so mCommentList.get is never called with index size. With
        // a null list the only position is the footer, so get is never called on null.
        if(position==getItemCount()-1){
            return 2;
        }else{
            // Entities flagged as the hot-comment entry get type 3; a null entity falls through to
            // type 1.
            CommentEntity commentEntity = mCommentList.get(position);
            if(commentEntity!=null&&commentEntity.isMoreHotComment()){
                return 3;
            }
        }
        return 1;
    }

    public class HotCommentViewHolder extends RecyclerView.ViewHolder{

        /**
         * Looked up from R.id.value when the holder is built; the bind code shown does not set it.
         */
        TextView tvValue;

        public HotCommentViewHolder(View view) {
            super(view);
            tvValue = (TextView) itemView.findViewById(R.id.value);
        }
    }

    public class ViewFooterHolder extends RecyclerView.ViewHolder{
        public CustomAnimationView animationView;

        public ViewFooterHolder(View view) {
            super(view);
            animationView = (CustomAnimationView) view;
        }
    }

    /**
     * The position is stored so the menu callbacks can report it. All binding is inside the try,
     * so a failure such as a comment without a user is printed. The row's views are then
     * cleared.
     */
    public void setCommentView(int i, final ViewHolder holder) {
            // Kept on the holder so onOverflowIconClick can report it when the row or its button
            // is tapped.
            holder.position = i;
            final CommentEntity entity = mCommentList.get(holder.position);
            try {
                if (entity != null) {
                    String avatarUrl = null;
                    // The preference picks the large avatar or the profile image. A blank URL
                    // leaves avatarUrl null, and that null is still passed to displayUserAvatar.
                    if (spUtil
                            .getListViewAvatarPreference()) {
                        if (StringUtil.isNotBlank(entity.getUser().getAvatar_large())) {
                            avatarUrl = entity.getUser().getAvatar_large();
                        }
                    } else {
                        if (StringUtil.isNotBlank(entity.getUser().getProfile_image_url())) {
                            avatarUrl = entity.getUser().getProfile_image_url();
                        }
                    }
                    // Copied to a final local so the click listener below can capture it.
                    final String avatar = avatarUrl;
                    holder.ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The user id is parsed as a long only when the avatar is tapped.
                            Utils.goToUserInfo(AppContext.getContext(), Long.parseLong(entity.getUser().getId()), entity.getUser().getScreen_name(), avatar);
                        }
                    });
                    // Needs mContext to be a BasicActivity even though the constructor takes any
                    // Context. Any other Context throws here, and the catch then clears the row.
                    ImageDownloader.getInstance().displayUserAvatar((BasicActivity) mContext, avatarUrl, holder.ivUserAvatar,
                            80);
                    // A non-blank remark is appended in parentheses: screen name "alpha" with
                    // remark "beta" shows as "alpha(beta)".
                    if (StringUtil.isNotBlank(entity.getUser().getRemark())) {
                        String username = entity.getUser().getScreen_name() + "(" + entity.getUser().getRemark() + ")";
                        holder.tvUsername.setText(username);
                    } else {
                        holder.tvUsername.setText(entity.getUser().getScreen_name());
                    }
                    Drawable drawable = null;

                    // Verified users: type -1 gets no badge, 0 the vip badge, 10 the vgirl badge
                    // and any other type the enterprise badge. Unverified users get the grassroot
                    // badge only for type 200 or 220.
                    int verified_type = entity.getUser().getVerified_type();
                    if (entity.getUser().isVerified()) {
                        if (verified_type != -1) {
                            if (verified_type == 0) {
                                drawable = mContext.getResources().getDrawable(R.drawable.avatar_vip);
                            } else if (verified_type == 10) {
                                drawable = mContext.getResources().getDrawable(R.drawable.avatar_vgirl);
                            } else {
                                drawable = mContext.getResources().getDrawable(R.drawable.avatar_enterprise_vip);
                            }
                        }
                    } else {
                        if (verified_type == 220
                                || verified_type == 200) {
                                drawable = mContext.getResources().getDrawable(R.drawable.avatar_grassroot);
                            }
                    }

                    // A null drawable here removes any badge left over from the row's previous
                    // comment.
                    holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    holder.tvUsername.setCompoundDrawablePadding(5);
                    String createdAt = null;
                    // A nonzero time field is formatted with getListTime; otherwise the created_at
                    // value is formatted with getCreateAt.
                    if (entity.getTime() != 0) {
                        createdAt = DateUtil.getListTime(entity.getTime());
                    } else {
                        createdAt = DateUtil.getCreateAt(entity.getCreated_at());
                    }
                    // The text is set only when it changes, so rebinding the same comment does not
                    // reset the view.
                    if (!holder.tvStatusTime.getText().equals(createdAt)) {
                        holder.tvStatusTime.setText(createdAt);
                    }
                    holder.tvStatusContent.setText(entity.getSpannableStringBuilder());
                    holder.tvSource.setText(entity.getSource());
                    // The picture shows only when a thumbnail URL exists; the loaded URL then
                    // follows isThumbnail. A tap opens the picture browser on a one-item list
                    // holding the original URL, at index 0.
                    if (StringUtil.isNotBlank(entity.getThumbnail_pic())) {
                        holder.ivImageView.setVisibility(View.VISIBLE);

                        String url = entity.getThumbnail_pic();
                        if (!isThumbnail) {
                            url = entity.getBmiddle_pic();
                        }
                        ImageDownloader.getInstance().displayWeiboImage((BasicActivity) mContext, url, holder.ivImageView);
                        String originalUrl = entity.getOriginal_pic();
                        final ArrayList<String> originalUrlList = new ArrayList<String>();
                        originalUrlList.add(originalUrl);
                        holder.ivImageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Utils.goToPicBrowser(AppContext.getContext(), originalUrlList, 0, v);
                            }
                        });
                    } else {
                        holder.ivImageView.setVisibility(View.GONE);
                    }
                    // Theme type 1 or night mode hides the source icon. Otherwise the source name
                    // is mapped to an image resource, and -1 means there is none.
                    if(spUtil
                            .getThemeTypePreference() == 1||spUtil.getNightMode()) {
                        holder.ivSource.setVisibility(View.GONE);
                    }else {
                        int resource = Utils.getSourceImg(StatusTextUtil.getSource(entity.getSource()));
                        if (resource != -1) {
                            holder.ivSource.setImageDrawable(mContext.getResources().getDrawable(resource));
                            holder.ivSource.setVisibility(View.VISIBLE);
                        } else {
                            holder.ivSource.setVisibility(View.GONE);
                        }
                    }
                    // The vote block shows when the comment is liked or has likes. The filled icon
                    // marks a like and the empty icon its absence, and a liked comment shows its
                    // count even when it is 0.
                    if (entity.isLiked() || entity.getLike_counts() > 0) {
                        holder.voteView.setVisibility(View.VISIBLE);
                        if (entity.isLiked()) {
                            holder.ivLikeIcon.setVisibility(View.VISIBLE);
                            holder.ivLikeEmptyIcon.setVisibility(View.GONE);
                        } else {
                            holder.ivLikeIcon.setVisibility(View.GONE);
                            holder.ivLikeEmptyIcon.setVisibility(View.VISIBLE);
                        }
                        holder.tvVote.setText(String.valueOf(entity.getLike_counts()));
                    } else {
                        holder.voteView.setVisibility(View.GONE);
                    }

                    holder.tvStatusContent.setOnTouchListener(mOnTouchListener);
                    // The overflow button and a tap anywhere on the row open the same menu.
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
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.ivUserAvatar.setImageDrawable(null);
                holder.ivUserAvatar.setOnClickListener(null);
                holder.tvUsername.setText("");
                holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.tvStatusTime.setText("");
                holder.tvStatusContent.setText("");
                holder.tvSource.setText("");
                holder.ivSource.setVisibility(View.GONE);
                holder.ivImageView.setVisibility(View.GONE);
                holder.voteView.setVisibility(View.GONE);
            }

    }

    /**
     * Reports the holder's stored position, passing the same number again as the id because
     * getItemId returns its argument.
     */
    private void onOverflowIconClick(ViewHolder holder){
        if (holder != null) {
            final int position = holder.position;
            if (position == -1) {
                return;
            }
            if (mListener != null) {
                mListener.onMenuButtonClick(holder.ibMore, position,
                        getItemId(position));
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * List index of the bound comment, set by setCommentView.
         */
        int position;
        StatusImageView ivUserAvatar;
        TextView tvUsername;
        TextView tvStatusTime;
        TextView tvSource;
        ImageView ivSource;
        TextView tvStatusContent;
        ImageButton ibMore;
        View voteView;
        TextView tvVote;
        ImageView ivLikeIcon;
        ImageView ivLikeEmptyIcon;
        StatusImageView ivImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            ivUserAvatar = (StatusImageView)itemView.findViewById( R.id.item_useravatar );
            tvUsername = (TextView) itemView.findViewById( R.id.item_username );
            tvStatusTime = (TextView) itemView.findViewById( R.id.item_statustime );
            tvSource = (TextView) itemView.findViewById( R.id.item_source );
            ivSource = (ImageView) itemView.findViewById( R.id.item_source_img );
            tvStatusContent = (TextView) itemView.findViewById( R.id.item_statuscontent );
            ibMore = (ImageButton) itemView.findViewById( R.id.item_more );
            voteView = (View) itemView.findViewById(R.id.item_vote_layout);
            tvVote = (TextView) itemView.findViewById( R.id.item_vote );
            ivLikeIcon = (ImageView) itemView.findViewById( R.id.item_vote_icon );
            ivLikeEmptyIcon = (ImageView) itemView.findViewById( R.id.item_vote_icon_empty );
            // The Halloween icons are chosen when the holder is built, so holders that already
            // exist keep their icons when the flag or night mode changes later.
            if(AppContext.isHalloween&&SharedPreferencesUtil.newInstance(AppContext.getContext()).getNightMode()) {
                ivLikeIcon.setImageResource(R.drawable.ic_like_full_halloween);
                ivLikeEmptyIcon.setImageResource(R.drawable.ic_like_empty_halloween);
            }
            ivImageView = (StatusImageView)itemView.findViewById( R.id.item_statusimage );

            // The comment text size comes from preferences once per holder, at creation, not on
            // each bind.
            StatusTextUtil.setDetailCommentTextSize(tvStatusContent, SharedPreferencesUtil
                            .newInstance(tvStatusContent.getContext())
            );
        }
    }
}
