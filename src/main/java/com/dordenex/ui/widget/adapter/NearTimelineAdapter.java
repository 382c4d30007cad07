/*
 * Feeds a RecyclerView of nearby statuses in which every position holds a status except the last
 * one, which is a loading footer. getItemCount adds one slot for the footer, and getItemViewType
 * marks that last slot as type 2. onCreateViewHolder builds either a footer or a status layout
 * from that type and the stored preferences. onBindViewHolder fills status rows through the field
 * setters inherited from WeiboRecyclerAdapter. The status list is kept by reference, so changes
 * the caller makes to it show only after the adapter is notified.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * 附近微博RecyclerViewAdapter,
 * 继承自WeiboRecyclerAdapter
 * 复用部分方法
 * @see WeiboRecyclerAdapter
 */
public class NearTimelineAdapter extends WeiboRecyclerAdapter{

    private BasicActivity context;
    /**
     * Backing statuses, read by position during binding and again inside each click listener. It
     * may be null, in which case only the footer is counted.
     */
    private List<? extends StatusEntity> statusList;
    /**
     * Read on every onCreateViewHolder call, so a changed list mode or theme affects only holders
     * created after the change.
     */
    private SharedPreferencesUtil spUtil;

    public NearTimelineAdapter(BasicActivity context,List<? extends StatusEntity> statusList){
        super(context);
        this.context = context;
        this.statusList = statusList;
        spUtil = new SharedPreferencesUtil(context);
    }

    /**
     * 创建ViewHolder
     * 根据不同的viewtype 选择不同的布局
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is the footer slot from getItemViewType. The root of the footer layout is cast
        // straight to CustomAnimationView, so that layout's root must be one.
        if (viewType == 2) {
            CustomAnimationView animtionView = (CustomAnimationView) LayoutInflater.from(context).inflate(R.layout.refreshable_list_footer, parent, false);
            return new ViewFooterHolder(animtionView);
        } else {
            //定义View
            View view;
            // Layout choice goes in a fixed order. Utils.isTableLayout wins first with the grid
            // card. Next, theme type 1 outside night mode forces the plain list item. Otherwise
            // list mode "2" gives padded cards, "1" gives cards without padding, and any other
            // value gives the plain list item. For example, theme 1 with night mode on and mode
            // "1" falls through to the no-padding card.
            String listItemMode = spUtil.getListItemMode();
            if(Utils.isTableLayout(context)){
                view = LayoutInflater.from(context).inflate(R.layout.status_gridcardview_item, parent, false);
            }else if (spUtil.getThemeTypePreference() == 1 && !spUtil.getNightMode()) {
                view = LayoutInflater.from(context).inflate(R.layout.status_listview_item, parent, false);
            } else if (listItemMode.equals("2")) {
                view = LayoutInflater.from(context).inflate(R.layout.status_cardview_item, parent, false);
            } else if (listItemMode.equals("1")) {
                view = LayoutInflater.from(context).inflate(R.layout.status_cardview_item_nopadding, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.status_listview_item, parent, false);
            }
            // Every non-footer type shares the status holder from the parent adapter.
            return new WeiboRecyclerAdapter.WeiboViewHolder(view);
        }
    }

    /**
     * 绑定View
     * 为每个Blog设置数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Only status holders receive data; the footer branch just makes its animation visible
        // again.
        if (viewHolder instanceof WeiboViewHolder) {
            WeiboViewHolder weiboViewHolder = (WeiboViewHolder) viewHolder;
            final StatusEntity se = statusList.get(position);
            if (se != null) {
                // Any exception while filling the row is printed and swallowed, so the row keeps
                // whatever the setters reached before the failure.
                try {
                    setUserAvatar(weiboViewHolder, se);
                    setUserName(weiboViewHolder, se);
                    setSource(weiboViewHolder, se);
                    weiboViewHolder.tvStatusContent.setOnTouchListener(mOnTouchListener);
                    // The more button is hidden on every nearby row.
                    weiboViewHolder.ibMore.setVisibility(View.GONE);
                    setStatusContent(weiboViewHolder, se);
                    setGeoInfo(weiboViewHolder, se);
                    setStatusPic(weiboViewHolder, se);

                    // The forwarded block is shown only when a retweet exists and its text is not
                    // blank. Both other cases hide the forward layout and the repost comment line,
                    // which clears state left on a recycled holder by an earlier row.
                    if (se.getRetweeted_status() != null) {
                        if (StringUtil.isNotBlank(se.getRetweeted_status().getText())) {
                            weiboViewHolder.forwardLayout.setVisibility(View.VISIBLE);
                            weiboViewHolder.tvForwardContent.setOnTouchListener(mOnTouchListener);

                            boolean isSameTag = se.getId().equals(weiboViewHolder.tvForwardContent.getTag());
                            if (!isSameTag) {
                                weiboViewHolder.tvForwardContent.setTag(se.getRetweeted_status().getId());
                                weiboViewHolder.tvForwardContent.setText(se.getRetweeted_status().getSpannableStringBuilder());
                            }
                            setForwardContent(weiboViewHolder, se);
                            setForwarStatusPic(weiboViewHolder, se);
                            setForwardCmtRepost(weiboViewHolder, se.getRetweeted_status());
                        } else {
                            weiboViewHolder.forwardLayout.setVisibility(View.GONE);
                            weiboViewHolder.tvRepostComment.setVisibility(View.GONE);
                        }
                    } else {
                        weiboViewHolder.forwardLayout.setVisibility(View.GONE);
                        weiboViewHolder.tvRepostComment.setVisibility(View.GONE);
                    }
                    // Comment and repost counts of the outer status are set whatever the retweet
                    // branch did.
                    setCmtRepost(weiboViewHolder, se);
                    //点击事件
                    weiboViewHolder.itemView
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The click re-reads statusList at the bound position.
                                            // It passes the string id parsed to a long, plus the
                                            // whole entity cast to Serializable, to
                                            // StatusDetailActivity.
                                            Intent intent = new Intent();
                                            intent.setClass(context, StatusDetailActivity.class);
                                            intent.putExtra("id", Long.parseLong(statusList.get(position).getId()));
                                            intent.putExtra("status", (Serializable) statusList.get(position));
                                            context.startActivity(intent);
                                        }

                                    }
                            );
                } catch (Exception r) {
                    r.printStackTrace();
                }
            }
        } else if (viewHolder instanceof ViewFooterHolder) {
            ViewFooterHolder footerHolder = (ViewFooterHolder) viewHolder;
            footerHolder.animationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 方法重写
     * 获取item的id
     */
    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the footer: 10 statuses give 11 items, and a null list gives
        // just the footer.
        return statusList == null ? 1 : statusList.size() + 1;
    }

    /**
     * 最后一项为footer(2),其余为微博项(1)
     */
    @Override
    public int getItemViewType(int position) {
        // With 11 items, position 10 is type 2 and positions 0 to 9 are type 1.
        return (position == getItemCount() - 1) ? 2 : 1;
    }

    /**
     * Footer holder whose itemView is the animation view itself.
     */
    public class ViewFooterHolder extends RecyclerView.ViewHolder {
        public CustomAnimationView animationView;

        public ViewFooterHolder(View v) {
            super(v);
            animationView = (CustomAnimationView) v;
        }
    }
}
