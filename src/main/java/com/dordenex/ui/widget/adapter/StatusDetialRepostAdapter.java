/*
 * Shows the reposts of a status as a RecyclerView list that always ends in one loading-footer row.
 * getItemCount and getItemViewType split positions into repost rows and the last footer row, and
 * onCreateViewHolder and onBindViewHolder choose the layout and holder from that split.
 * setRepostView fills a repost row from its StatusEntity, with display preferences read from
 * spUtil on each bind, and uses setUserAvatar for the avatar. Each row's overflow button reports
 * its holder's position to the listener set through setMenuButtonClickListener.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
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

import java.util.List;

/**
 * 类说明：微博详细转发数据
 */
public class StatusDetialRepostAdapter  extends RecyclerView.Adapter{
	/**
	 * The caller's list itself is kept, not a copy, so changes the caller makes show after a
	 * notify call; null is allowed and leaves only the footer.
	 */
	private List<StatusEntity> mRepostList;
    /**
     * One touch listener instance is shared by the content text of every row.
     */
    private StatusOnTouchListener mOnTouchListener;
    private SharedPreferencesUtil spUtil;
    /**
     * May stay null, in which case overflow clicks do nothing.
     */
    private BasicFragment.MenuButtonClickListener mListener;
	/**
	 * Must be a BasicActivity, because setUserAvatar casts it to one.
	 */
	private Context mContext;

    /**
     * The preferences helper is built once here and queried on every bind, so a changed setting
     * applies to rows bound afterwards.
     */
    public StatusDetialRepostAdapter(Context c, List<StatusEntity> repostLists) {
        mOnTouchListener = new StatusOnTouchListener();
        this.mRepostList = repostLists;
		mContext = c;
        spUtil = SharedPreferencesUtil.newInstance(c);
    }

    public void setMenuButtonClickListener(BasicFragment.MenuButtonClickListener listener) {
        mListener = listener;
    }
    
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 2 = footer, 1 = normal item
        if (viewType == 2) {
            // The footer layout's root view is itself the animation view, which is why the
            // inflated view is cast directly.
            CustomAnimationView ca = (CustomAnimationView) LayoutInflater.from(mContext).inflate(R.layout.refreshable_list_footer, parent, false);
            holder = new ViewFooterHolder(ca);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.repost_status_listview_item, parent, false);
            holder = new ViewHolder(v);
        }
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewFooterHolder) {
            ViewFooterHolder viewFooterHolder = (ViewFooterHolder) holder;
            // Binding the footer only makes its animation visible; the footer holds no data.
            viewFooterHolder.animationView.setVisibility(View.VISIBLE);
        } else if(holder instanceof ViewHolder) {
            setRepostView(position, (ViewHolder) holder);
        }
    }

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across inserts or removals.
		return position;
	}

	@Override
	public int getItemCount() {
        // The extra row is the footer. With three reposts the count is 4, and with a null list it
        // is 1, so only the footer shows.
        return mRepostList==null?1:mRepostList.size() + 1;
	}

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 2 (footer). With count 4, positions 0 to 2 are type 1
        // and position 3 is type 2.
        return position == getItemCount() - 1 ?
                2 : 1;
    }

    //holder for normal item
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUsername,tvStatusTime,tvSource, tvStatusContent;
        StatusImageView ivUserAvatar;
        ImageButton ibMore;
        ImageView ivSource;
        //report the position for onclick listener
        public int position;
        public ViewHolder(View v) {
            super(v);
            ivUserAvatar = (StatusImageView) v.findViewById(R.id.item_useravatar);
            tvUsername = (TextView) v.findViewById(R.id.item_username);
            tvStatusTime = (TextView) v.findViewById(R.id.item_statustime);
            tvSource = (TextView) v.findViewById(R.id.item_source);
            ivSource = (ImageView) v.findViewById(R.id.item_source_img);
            tvStatusContent = (TextView) v.findViewById(R.id.item_statuscontent);
            ibMore = (ImageButton) v.findViewById(R.id.item_more);
        }
    }

    //holder for footer
    public class ViewFooterHolder extends RecyclerView.ViewHolder {
        public CustomAnimationView animationView;
        public ViewFooterHolder(View view) {
            super(view);
            animationView = (CustomAnimationView)view;
        }
    }
	
	public void setRepostView(int position, final ViewHolder holder) {
		// Stored before anything else so the overflow click reports the right index even if
		// binding then throws.
		holder.position = position;
		final StatusEntity entity = mRepostList.get(position);
		// Any exception while binding is printed, and the row's views are then cleared so that
		// nothing from the status the recycled holder showed before stays.
		try {
			if (entity != null) {
                //显示头像
                setUserAvatar(holder, entity);
                //显示用户名字
                if (StringUtil.isNotBlank(entity.getUser().getRemark())) {
                    // With a remark the name shows as screen name followed by the remark in
                    // brackets, for example "abc(xyz)".
                    String name = entity.getUser().getScreen_name() + "("+entity.getUser().getRemark()+")";
                    holder.tvUsername.setText(name);
                } else {
                    holder.tvUsername.setText(entity.getUser().getScreen_name());
                }
                // The badge drawn at the end of the name depends on the verified flag and this
                // type. Verified users get no badge for -1, avatar_vip for 0, avatar_vgirl for 10,
                // and avatar_enterprise_vip for anything else. Unverified users get
                // avatar_grassroot only for 220 or 200. Every other case passes null, which clears
                // a badge left on a recycled row.
                int verified_type = entity.getUser().getVerified_type();
                Drawable avatorDrawable = null;
                if (entity.getUser().isVerified()) {
                    if (verified_type==-1){
                        avatorDrawable = null;
                    } else if (verified_type==0){
                        avatorDrawable = mContext.getResources().getDrawable(R.drawable.avatar_vip);
                    } else if (verified_type==10){
                        avatorDrawable = mContext.getResources().getDrawable(R.drawable.avatar_vgirl);
                    } else {
                        avatorDrawable = mContext.getResources().getDrawable(R.drawable.avatar_enterprise_vip);
                    }
                } else if (verified_type==220 || verified_type==200){
                    avatorDrawable = mContext.getResources().getDrawable(R.drawable.avatar_grassroot);
                }
                holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, avatorDrawable, null);
                holder.tvUsername.setCompoundDrawablePadding(5);
                String time;
                // A non-zero stored time is formatted with getListTime; a zero time falls back to
                // parsing the created_at value.
                if (entity.getTime()!=0) {
                    time = DateUtil.getListTime(entity.getTime());
                } else {
                    time = DateUtil.getCreateAt(entity.getCreated_at());
                }
                // Setting the text only when it differs avoids a redundant relayout when a row is
                // rebound with the same time.
                if (!holder.tvStatusTime.getText().equals(time)) {
                	holder.tvStatusTime.setText(time);
                }
                //设置微博内容字体大小
                StatusTextUtil.setTextSize(holder.tvStatusContent, spUtil);
                //设置微博内容
                holder.tvStatusContent.setOnTouchListener(mOnTouchListener);
                holder.tvStatusContent.setText(entity.getmSpannableString());
                holder.tvSource.setText(entity.getSource());
                // The source icon is hidden for theme type 1 and in night mode. Otherwise it is
                // looked up from the source text, and -1 means there is no icon, so the view is
                // hidden.
                if (spUtil.getThemeTypePreference()==1 || spUtil.getNightMode()) {
                    holder.ivSource.setVisibility(View.GONE);
                } else {
                    int imgId = Utils.getSourceImg(StatusTextUtil.getSource(entity.getSource()));
                    if (imgId!=-1){
                        holder.ivSource.setImageDrawable(mContext.getResources().getDrawable(imgId));
                        holder.ivSource.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivSource.setVisibility(View.GONE);
                    }
                }
                // A new listener is set on each bind. It captures this holder rather than the
                // position, so the position is read at click time.
                holder.ibMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOverflowIconClick(holder);
                    }
                });
			}
        } catch (Exception e) {
            e.printStackTrace();
            holder.ivUserAvatar.setOnClickListener(null);
            holder.ivUserAvatar.setImageDrawable(null);
            holder.tvUsername.setText("");
            holder.tvUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.tvStatusTime.setText("");
            holder.tvStatusContent.setText("");
            holder.tvSource.setText("");
            holder.ivSource.setVisibility(View.GONE);
        }
	}

	/**
	 * 设置用户头像 
	 * @param holder
     * @param entity
	 */
    private void setUserAvatar(ViewHolder holder, final StatusEntity entity) {
        // The list-avatar preference picks the large avatar URL or the profile image URL. A blank
        // value leaves the URL null, and that null is passed both to the click handler and to the
        // downloader.
        String avatar = null;
        if (spUtil.getListViewAvatarPreference()) {
            if (StringUtil.isNotBlank(entity.getUser().getAvatar_large())) {
            	avatar = entity.getUser().getAvatar_large();
            }
        } else {
            if (StringUtil.isNotBlank(entity.getUser().getProfile_image_url())) {
            	avatar = entity.getUser().getProfile_image_url();
            }
        }
        final String url = avatar;
        holder.ivUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Long.parseLong runs only when the avatar is clicked, outside the try in
                // setRepostView.
                Utils.goToUserInfo(AppContext.getContext(), Long.parseLong(entity.getUser().getId()), entity.getUser().getScreen_name(), url);
            }
        });
        // The cast requires mContext to be a BasicActivity. When called from setRepostView, a
        // failure here falls into its catch block, which clears the row.
        ImageDownloader.getInstance().displayUserAvatar(((BasicActivity)mContext), avatar, holder.ivUserAvatar, 80);
    }

    private void onOverflowIconClick(ViewHolder holder) {
        if (holder!=null) {
            int position = holder.position;
            if (position!=-1) {
                if (mListener!=null) {
                    // getItemId returns the position, so the listener receives the same index
                    // twice.
                    mListener.onMenuButtonClick(holder.ibMore, position, getItemId(position));
                }
            }
        }
    }
}
