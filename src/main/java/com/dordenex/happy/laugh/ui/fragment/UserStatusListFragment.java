/*
 * Shows one user's Weibo timeline in a RecyclerView and pages through it 20 statuses at a time as
 * the user scrolls. The first load and each later page both go through the same init_status task,
 * which execute turns into getUserInfoStatus. The isLoadMore flag decides whether the parsed
 * statuses replace statusList or are parked in moreList. Results reach the list only through
 * handler messages: init_status builds the adapter and load_more appends to it. The page counter
 * and isLoading are shared by the scroll callback, the fetch and the message handler, so a new
 * page is queued only after the last one was shown or rolled back.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.UserProfileActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.ScrollableHelper;
import com.dordenex.ui.widget.adapter.StatusRecyclerAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.List;

public class UserStatusListFragment extends BasicStatusFragment
        implements CustomRecyclerScrollListener.onLoadListener, ScrollableHelper.ScrollableContainer {
    /**
     * Page fetched by the latest load-more, held between the fetch and handleMessage, which
     * appends it to statusList.
     */
    private List<StatusEntity> moreList;
    private HotFixRecyclerView mRecylerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * 1-based page number sent to the API; raised before each load-more and lowered again when
     * that page fails.
     */
    private int page = 1;
    /**
     * True from the moment a load-more is queued until handleMessage has appended its page; it
     * keeps scroll callbacks from queueing overlapping requests.
     */
    private boolean isLoading;
    private boolean isLoadMore;
    private UserProfileActivity mainActivity;
    private String username;
    private long uid;
    /**
     * Used both as the task code given to AsyncTaskUtil and as a handler message code; execute and
     * handleMessage each switch on it.
     */
    private final int init_status = 65558;
    private final int load_more = 65559;
    private CustomRecyclerScrollListener onScrollListener;
    /**
     * Sent unchanged as the feature query parameter; newInstance sets it on the instance rather
     * than in the arguments bundle.
     */
    public int feature = 0;
    /**
     * Running sum of vertical scroll deltas since the view was created; scrolling down adds and
     * scrolling up subtracts.
     */
    protected int mScrollY;

    public static UserStatusListFragment newInstance(Bundle bundle, int feature) {
        UserStatusListFragment mUserStatusListFragment = new UserStatusListFragment();
        mUserStatusListFragment.feature = feature;
        mUserStatusListFragment.setArguments(bundle);
        return mUserStatusListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (UserProfileActivity) getActivity();
        // 获取传入的个人信息
        Bundle extras = getArguments();
        if (extras != null) {
            username = extras.getString("username");
            // A missing uid reads as 0, which getUserInfoStatus takes to mean the screen name
            // should be used instead.
            uid = extras.getLong("uid", 0l);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_notrefresh, container, false);
        mRecylerView = (HotFixRecyclerView) rootView.findViewById(R.id.scroll);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecylerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        mRecylerView.setHasFixedSize(true);//如果你确定Adapter的内容改变不会改变RecyclerView的Layout的大小就设置这句话
        mRecylerView.setScrollbarFadingEnabled(true);
        // Tablets get a two-column staggered grid and other devices a single-column list;
        // handleMessage makes the same choice again for the first page.
        if (Utils.isTableLayout(mainActivity)) {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new LinearLayoutManager(mainActivity);
        }
        mRecylerView.setLayoutManager(mLayoutManager);

        // The listener takes this fragment as its load callback and mScrollListener as a second
        // scroll listener.
        onScrollListener = new CustomRecyclerScrollListener
                (mRecylerView, this);
        onScrollListener.setOnScrollListener(mScrollListener);
        mRecylerView.addOnScrollListener(onScrollListener);
        return rootView;
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mScrollY += dy;
        }
    };

    private void loadMore() {
        // The item count only grows, so a first page shorter than 20 stops all paging: with 12
        // statuses shown, scrolling never queues page 2.
        if (adapter.getItemCount() >= 20) {
            if (!isLoading) {
                // page is raised before the task runs so the URL asks for the next page, e.g. 1
                // becomes 2.
                page++;
                isLoading = true;
                isLoadMore = true;
                AsyncTaskUtil.addTask(this, this, init_status, null, false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isLoadMore = false;
        // isLoadMore false makes the fetch fill statusList and post init_status instead of
        // load_more.
        AsyncTaskUtil.addTask(this, this, init_status, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getUserInfoStatus() {
        String url = null;
        // A non-zero uid wins over the screen name; with neither set, url stays null.
        if (uid != 0l) {
            url = "https://api.weibo.com/2/statuses/user_timeline.json?"
                    + "access_token=" + AccessTokenKeeper.readAccessToken(mainActivity).getToken()
                    + "&page=" + page + "&count=20&uid=" + uid + "&feature=" + feature;
        } else if (StringUtil.isNotBlank(username)) {
            url = "https://api.weibo.com/2/statuses/user_timeline.json?"
                    + "access_token=" + AccessTokenKeeper.readAccessToken(mainActivity).getToken()
                    + "&page=" + page + "&count=20" + "&screen_name=" + username + "&feature=" + feature;
        }
        String responseStr = null;
        try {
            responseStr = HttpUtils.doGet(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or failed first page posts no message; a failed load-more posts an empty page
        // so that paging can go on.
        if (StringUtil.isNotBlank(responseStr)) {
            Gson gson = new Gson();
            StatusesInfo response = gson.fromJson(responseStr,
                    StatusesInfo.class);
            if (response != null) {
                if (isLoadMore) {
                    moreList = response.getStatuses();
                    // Short links are expanded and spans are built before the message is posted,
                    // so handleMessage only appends entities that are ready to show.
                    StatusTextUtil.convertShortUrls(mainActivity, moreList);
                    for (StatusEntity status : moreList) {
                        StatusTextUtil.setStatusSpanable(status);
                    }
                    handler.sendEmptyMessage(load_more);
                    // Returning here keeps a good page from reaching the rollback below.
                    return;
                } else {
                    statusList = response.getStatuses();
                    StatusTextUtil.convertShortUrls(mainActivity, statusList);
                    for (StatusEntity status : statusList) {
                        StatusTextUtil.setStatusSpanable(status);
                    }
                    handler.sendEmptyMessage(init_status);
                }
            }
        }
        if (isLoadMore) {
            // If page 2 fails, page drops back to 1 and the next scroll raises it to 2 again.
            page--;
            moreList = new ArrayList<StatusEntity>();
            handler.sendEmptyMessage(load_more);
        }
    }

    @Override
    public void execute(int mes, Object obj) {
        try {
            switch (mes) {
                // Only init_status does work here; every code is still passed on to the
                // superclass.
                case init_status:
                    getUserInfoStatus();
                    break;
            }
            super.execute(mes, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    if (Utils.isTableLayout(mainActivity)) {
                        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    } else {
                        mLayoutManager = new LinearLayoutManager(mainActivity);
                    }
                    mRecylerView.setLayoutManager(mLayoutManager);
                    // An empty first page leaves the list without an adapter.
                    if (statusList != null && !statusList.isEmpty()) {
                        adapter = new StatusRecyclerAdapter(mainActivity, statusList);
                        adapter.setMenuButtonClickListener(UserStatusListFragment.this);
                        mRecylerView.setAdapter(adapter);
                    }
                    break;
                case load_more:
                    // The new page is appended to the list the adapter already holds, so
                    // notifyDataSetChanged is enough.
                    statusList.addAll(moreList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onScrollListener.setOnLoadComplete();
                    // Scrolls to the first new item: 20 shown plus 20 loaded gives size 40 and
                    // position 20.
                    mRecylerView.scrollToPosition(statusList.size() - moreList.size());
                    // Clearing isLoading last lets the next onload queue another page.
                    isLoading = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onload() {
        loadMore();
    }

    @Override
    public View getScrollableView() {
        // Exposes the RecyclerView to ScrollableHelper.ScrollableContainer callers.
        return mRecylerView;
    }
}
