/*
 * Backs a RecyclerView of search results with a header row, status rows and a load-more footer.
 * onCreateViewHolder picks a layout from the view type, the device layout check and list
 * preferences. onBindViewHolder fills status rows through helpers inherited from
 * WeiboRecyclerAdapter and puts a SearchUserFragment into the header on its first bind. searchUser
 * forwards a query to that fragment, so it depends on the header having been bound; until then it
 * keeps retrying. mSearchUserFragment is the state shared by the bind path and searchUser.
 */
package com.dordenex.ui.widget.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.happy.laugh.ui.fragment.SearchUserFragment;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.utils.Navigator;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.TransitionHelper;
import com.dordenex.utils.Utils;

import java.util.List;

/**
 * Position 0 is always the header and the last position is always the load-more footer. Status
 * rows sit in between, and each row at position i binds statusList.get(i - 1).
 */
public class SearchRecyclerAdapter extends WeiboRecyclerAdapter {

    /**
     * Stored as passed, not copied. A null list makes the adapter show only the header.
     */
    private List<StatusEntity> statusList;
    /**
     * Null until the header is first bound. searchUser polls it and only forwards a query once it
     * is set.
     */
    private SearchUserFragment mSearchUserFragment;
    /**
     * Reused across header holders and inflated again only when it is null or still attached to a
     * parent.
     */
    private View mHeaderView;
    /**
     * Gets overflow-button and long-press events; while it is null those events do nothing.
     */
    private BasicFragment.MenuButtonClickListener mListener;
    /**
     * Kept as BasicActivity because the header bind needs getSupportFragmentManager and searchUser
     * needs runOnUiThread.
     */
    private BasicActivity context;
    private SharedPreferencesUtil spUtil;

    public SearchRecyclerAdapter(BasicActivity context, List<StatusEntity> list) {
        super(context);
        this.context = context;
        this.statusList = list;
        spUtil = new SharedPreferencesUtil(context);
    }

    @Override
    public void setMenuButtonClickListener(
            BasicFragment.MenuButtonClickListener l) {
        mListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Read once per created holder; "2" selects the padded card, "1" the card without padding,
        // and any other value the plain list item.
        final String mode = spUtil
                .getListItemMode();
        if (viewType == 0) {
            // The header view is kept while free, so the user fragment's view comes back with it.
            if (mHeaderView == null || mHeaderView.getParent() != null)
                mHeaderView = LayoutInflater.from(context).inflate(R.layout.fragment_content, viewGroup, false);
            viewHolder = new ViewHeaderHolder(mHeaderView);
        } else if (viewType == 2) {
            // The footer layout's root must be a CustomAnimationView, because ViewFooterHolder
            // casts the whole view to it.
            CustomAnimationView loadMoreView = (CustomAnimationView) LayoutInflater.from(context).inflate(R.layout.refreshable_list_footer, viewGroup, false);
            viewHolder = new ViewFooterHolder(loadMoreView);
        } else {
            View view;
            // Checked in order: the table-layout check wins, then theme type 1 outside night mode
            // forces the list item, and only then does the mode apply. Example: theme 1 with night
            // mode on and mode "2" gives status_cardview_item.
            if(Utils.isTableLayout(context)){
                view = LayoutInflater.from(context).inflate(R.layout.status_gridcardview_item, viewGroup, false);
            }else{
                if(spUtil.getThemeTypePreference()==1&&!spUtil.getNightMode()) {
                    view = LayoutInflater.from(context).inflate(R.layout.status_listview_item, viewGroup, false);
                }else{
                    if (mode.equals("2")) {
                        view = LayoutInflater.from(context).inflate(R.layout.status_cardview_item, viewGroup, false);
                    } else if(mode.equals("1")){
                        view = LayoutInflater.from(context).inflate(R.layout.status_cardview_item_nopadding, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.status_listview_item, viewGroup, false);
                    }
                }
            }
            viewHolder = new WeiboViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof WeiboRecyclerAdapter.WeiboViewHolder) {
            final WeiboViewHolder holder = (WeiboViewHolder) viewHolder;
            // Keeps statusList.get(i - 1) in range.
            if (i <= statusList.size()) {
                // Converts the adapter position to a list index; adapter position 3 binds
                // statusList index 2, and onOverflowIconClick later reports this index.
                holder.position = i - 1;
                final StatusEntity entity = statusList.get(holder.position);
                // A row whose entity is null or has a blank id gets none of the binding below.
                if (entity != null && StringUtil.isNotBlank(entity.getId())) {
                    // If any helper throws, the exception is printed and the remaining steps for
                    // this row are skipped.
                    try {
                        holder.ibMore.setTag(holder.itemView);
                        setUserAvatar(holder, entity);
                        setUserName(holder, entity);
                        setSource(holder, entity);
                        holder.tvStatusContent.setOnTouchListener(mOnTouchListener);
                        setStatusContent(holder, entity);
                        setStatusPic(holder, entity);
                        // A retweet with text shows the forward block; a retweet without text
                        // hides it but still sets the retweet's counts; no retweet hides both the
                        // repost comment and the forward block.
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

                        // A tap first passes the entity to the inherited likeListener, if one is
                        // set. It then opens the detail screen with the id parsed as a long and
                        // the entity itself, using the animated launch only when material
                        // animation is available and the table-layout check is false.
                        holder.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(likeListener!=null){
                                    likeListener.doLiked(entity);
                                }
                                Intent intent = new Intent(context, StatusDetailActivity.class);
                                intent.putExtra("id", Long.parseLong(entity.getId()));
                                intent.putExtra("status", entity);
                                if (TransitionHelper.canUseMaterialAnimation()&&!Utils.isTableLayout(context)) {
                                    Navigator.launchDetail(intent, context);
                                } else {
                                    context.startActivity(intent);
                                }
                            }
                        });
                        // A long press opens the same menu as the overflow button and returns true
                        // so the press is consumed.
                        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                onOverflowIconClick(holder);
                                return true;
                            }
                        });
                        // Opens the retweeted status's detail with a plain startActivity, never
                        // the animated launch.
                        holder.forwardLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, StatusDetailActivity.class);
                                intent.putExtra("id", Long.parseLong(entity.getRetweeted_status().getId()));
                                intent.putExtra("status", entity.getRetweeted_status());
                                context.startActivity(intent);
                            }
                        });
                        setGeoInfo(holder, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(viewHolder instanceof ViewHeaderHolder){
            // The fragment is created and committed once, into the container with id content.
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state.
            if(mSearchUserFragment==null) {
                FragmentManager fm = context.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                mSearchUserFragment = SearchUserFragment.newInstance();
                ft.replace(R.id.content,mSearchUserFragment,SearchUserFragment.class.getName());
                ft.commitAllowingStateLoss();
            }
        }else if(viewHolder instanceof ViewFooterHolder){
            ViewFooterHolder holder = (ViewFooterHolder) viewHolder;
            // Shown again on each bind of the footer.
            holder.animationView.setVisibility(View.VISIBLE);
        }
    }

    // 0 = header, 2 = load-more footer, 1 = status item
    @Override
    public int getItemViewType(int position) {
        // With a null list the count is 1, so position 0 is the header and no footer is shown.
        if(position==0){
            return 0;
        }else if(position==getItemCount()-1){
            // Example: with 10 statuses the count is 12, so positions 1 to 10 are statuses and
            // position 11 is the footer.
            return 2;
        }
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // The header, plus the statuses and the footer when the list is not null.
        int count = 0+1;
        if (statusList != null) {
            count = statusList.size()+2;
        }
        return count;
    }

    /**
     * Reports the holder's list index, passing the same number again as the id because getItemId
     * returns its argument. Example: adapter position 5 gives index 4 and id 4.
     */
    private void onOverflowIconClick(WeiboViewHolder holder){
        if (holder != null) {
            final int position = holder.position;
            // -1 means the holder carries no list index, so no menu is opened.
            if (position == -1) {
                return;
            }
            if (mListener != null) {
                mListener.onMenuButtonClick(holder.ibMore, position,
                        getItemId(position));
            }
        }
    }

    /**
     * The inflated footer view is itself the animation view.
     */
    public class ViewFooterHolder extends RecyclerView.ViewHolder{
        public CustomAnimationView animationView;

        public ViewFooterHolder(View view) {
            super(view);
            animationView = (CustomAnimationView) view;
        }
    }

    /**
     * Holds no views of its own; its content comes from the fragment added on bind.
     */
    public class ViewHeaderHolder extends RecyclerView.ViewHolder {

        public ViewHeaderHolder(View view) {
            super(view);

        }
    }

    public void searchUser(final String q){
        // The user fragment is only created once the header is bound; retry shortly until it exists.
        if(mSearchUserFragment==null) {
            // Each retry waits on a new thread with no limit on attempts, then checks again on the
            // main thread, where the header is bound and the fragment's searchUser must run.
            Thread thread = new Thread(){
                @Override
                public void run() {
                    try {
                        // An interrupted sleep still goes on to the retry below.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchUser(q);
                        }
                    });
                }
            };
            thread.start();
        }
        if(mSearchUserFragment!=null) {
            // This check runs on the caller's thread; a retry reaches it on the main thread once
            // the fragment exists. Each call made while the fragment is null starts its own retry
            // chain, which delivers that call's query.
            mSearchUserFragment.searchUser(q);
        }
    }
}
