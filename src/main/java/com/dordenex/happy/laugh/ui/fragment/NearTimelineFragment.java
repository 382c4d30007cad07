/*
 * Shows posts made near the device in a pull-to-refresh RecyclerView and adds more pages as the
 * user scrolls. LocationUtil posts position fixes to the Handler, and the first fix stores lat and
 * lon and starts a refresh. refresh and loadMore queue execute through AsyncTaskUtil. execute
 * makes the blocking request to the Weibo nearby_timeline API and hands the parsed page back as a
 * Handler message, which handleMessage applies on the main thread. page, isLoadMore and isLoading
 * are shared by these steps: isLoadMore picks the target list, and isLoading blocks overlapping
 * page requests and lets a failed one roll page back.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.NearTimelineActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.PlaceStatusEntity;
import com.dordenex.happy.laugh.db.PlaceStatusesInfo;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.NearTimelineAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.LocationUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.List;

public class NearTimelineFragment extends BasicFragment implements
        Handler.Callback, CustomRecyclerScrollListener.onLoadListener, BasicUIEvent {

    private HotFixRecyclerView mRecylerView;
    private NearTimelineAdapter adapter;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private Handler handler;
    /**
     * statusList holds everything shown, and moreList holds only the latest extra page until
     * handleMessage appends it.
     */
    private List<PlaceStatusEntity> statusList;
    private List<PlaceStatusEntity> moreList;
    /**
     * Set before each request is queued. execute reads it to decide whether the parsed page
     * replaces statusList or goes to moreList.
     */
    private boolean isLoadMore;
    /**
     * Page number sent to the API. It starts at 1, is reset by refresh, is raised by loadMore and
     * is lowered again when a page request fails.
     */
    private int page = 1;
    private CustomRecyclerScrollListener onScrollListener;
    /**
     * Sent as "0.0" until the first location fix arrives, so a swipe refresh made before then
     * queries with both coordinates at 0.0.
     */
    private String lat = "0.0";
    private String lon = "0.0";
    /**
     * Becomes true after the first fix, so later fixes never move the query point or trigger
     * another refresh.
     */
    private boolean mIsLocationSuccess;
    private LocationUtil util;
    private NearTimelineActivity mainActivity;
    /**
     * Used both as the AsyncTaskUtil task code for execute and as the Handler message for a first
     * page. load_more is only ever a message.
     */
    private static final int init_status = 65552;
    private static final int load_more = 65553;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * True only while a page request started by loadMore is pending. refresh clears it, so
     * failures of a refresh are not treated as page failures.
     */
    private boolean isLoading;
    /**
     * Created once and reused, so removeItemDecoration in handleMessage can find the instance
     * added earlier.
     */
    private RecyclerView.ItemDecoration mDivider;


    public NearTimelineFragment() {
        // Empty constructor required for fragment subclasses
    }

    public static NearTimelineFragment newInstance() {
        return new NearTimelineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the thread that runs onCreate, the main thread, so handleMessage can touch
        // views even when execute posts from elsewhere.
        handler = new Handler(this);
        mainActivity = (NearTimelineActivity) getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview,
                container, false);
        initListView(rootView);
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        ThemeUtil.setSwipeRefreshStyle(mainActivity,mPullToRefreshLayout);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The spinner is on before anything is requested. Only an init_status message or the
        // exception path in execute turns it off.
        mPullToRefreshLayout.setRefreshing(true);
        return rootView;
    }

    private void initListView(View rootView) {
        mRecylerView = (HotFixRecyclerView) rootView
                .findViewById(R.id.status_recyclerview);
        //缓存
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecylerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE | ViewGroup.PERSISTENT_SCROLLING_CACHE);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setScrollbarFadingEnabled(true);

        // Two staggered columns when Utils.isTableLayout reports true, otherwise one vertical
        // list. handleMessage makes the same choice again for every first page.
        if (Utils.isTableLayout(mainActivity)) {
            mLayoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new LinearLayoutManager(mainActivity);
        }
        mRecylerView.setLayoutManager(mLayoutManager);
        // The listener calls onload when scrolling reaches the end, which is how further pages are
        // requested.
        onScrollListener = new CustomRecyclerScrollListener(mRecylerView, this);
        mRecylerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here and not in onCreate, because the fix comes back through handler, which must
        // already exist.
        util = new LocationUtil(mainActivity, handler);
        util.startLocate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with startLocate in onActivityCreated so position updates stop with the fragment.
        util.stopLocate();
    }

    public void execute(int mes, Object obj) {

        switch (mes) {
            case init_status:
                try {
                    // Each request asks for 20 posts within range 5000 with sort 0. page, lat and
                    // lon come from the fields at the moment the task runs.
                    String responseStr = HttpUtils
                            .doGet("https://api.weibo.com/2/place/nearby_timeline.json?access_token="
                                            + AccessTokenKeeper.readAccessToken(
                                            mainActivity).getToken()
                                            + "&page=" + page
                                            + "&count=20&offset=1&lat=" + lat + "&long="
                                            + lon + "&range="
                                            + 5000 + "&sort=" + 0, null
                            );
                    // A blank response, or one that parses to null, sends no message. The spinner
                    // then stays as it is.
                    if (StringUtil.isNotBlank(responseStr)) {
                        Gson gson = new Gson();
                        PlaceStatusesInfo response = gson.fromJson(responseStr, PlaceStatusesInfo.class);
                        if (response != null) {
                            // Each entity gets its span text prepared here, before the list is
                            // handed to the main thread, so the adapter receives ready text.
                            if (isLoadMore) {
                                moreList = response.getStatuses();
                                for (StatusEntity entity : moreList) {
                                    StatusTextUtil.setStatusSpanable(entity);
                                }
                                handler.sendEmptyMessage(load_more);
                            } else {
                                statusList = response.getStatuses();
                                for (StatusEntity entity : statusList) {
                                    StatusTextUtil.setStatusSpanable(entity);
                                }
                                handler.sendEmptyMessage(init_status);
                            }

                        } else {
                            // onLoadMoreFailed acts only while isLoading is true, so a failed
                            // first page changes nothing.
                            onLoadMoreFailed();
                        }
                    } else {
                        onLoadMoreFailed();
                    }
                } catch (Exception e) {
                    // This path also stops the spinner, which the blank and null cases do not do.
                    onLoadMoreFailed();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshLayout.setRefreshing(false);
                        }
                    });
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    // The layout manager is replaced on every first page, which gives the fresh
                    // adapter a new manager each time.
                    if (Utils.isTableLayout(mainActivity)) {
                        mLayoutManager = new StaggeredGridLayoutManager(2,
                                StaggeredGridLayoutManager.VERTICAL);
                    } else {
                        mLayoutManager = new LinearLayoutManager(mainActivity);
                    }
                    mRecylerView.setLayoutManager(mLayoutManager);
                    // A null or empty first page keeps the previous adapter and its items on
                    // screen.
                    if (statusList != null && !statusList.isEmpty()) {
                        adapter = new NearTimelineAdapter(mainActivity, statusList);
                        mRecylerView.setAdapter(adapter);
                    }
                    // The divider is used only for list item mode "3" in the single-column layout.
                    // Removing before adding keeps exactly one copy attached across repeated
                    // refreshes.
                    if (spUtil.getListItemMode().equals("3")
                            && !Utils.isTableLayout(mainActivity)) {
                        if (mDivider == null) {
                            mDivider = new DividerItemDecoration(mainActivity, 1);
                        }
                        mRecylerView.removeItemDecoration(mDivider);
                        mRecylerView.addItemDecoration(mDivider);
                    }

                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    break;
                case load_more:
                    // Cleared first so the next scroll to the end can start another page request.
                    isLoading = false;
                    statusList.addAll(moreList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onScrollListener.setOnLoadComplete();
                    // Scrolls to the first newly added row: with 20 rows shown and 20 added, the
                    // size is 40 and it scrolls to position 40 − 20 = 20.
                    mRecylerView.scrollToPosition(statusList.size()-moreList.size());
                    break;

                // location result from LocationUtil
                case 16781329:
                    Bundle bundle = (Bundle) msg.obj;
                    // Only the first fix is used. The Bundle must carry "lat" and "lon" strings,
                    // which go into the query unchanged.
                    if (!mIsLocationSuccess) {
                        lat = bundle.getString("lat");
                        lon = bundle.getString("lon");
                        refresh();
                        mIsLocationSuccess = true;
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets to page 1 in replace mode. Clearing isLoading also lets a later loadMore run even if
     * a page request was still pending.
     */
    private void refresh() {
        isLoadMore = false;
        isLoading = false;
        page = 1;
        AsyncTaskUtil.addTask(this, this, init_status, null, false);
    }

    private void onLoadMoreFailed() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread so the flag, page and listener change together with
                // handleMessage. Failures of a refresh pass this check untouched.
                if (isLoading) {
                    isLoading = false;
                    // Undoes the increment made by loadMore: a failed page 3 sets page back to 2,
                    // so the next scroll asks for 3 again.
                    page = page - 1;
                    onScrollListener.setOnLoadComplete();
                }
            }
        });
    }

    private void loadMore() {
        // Scroll events that arrive while a page is pending are ignored, so page rises only once
        // per request.
        if (!isLoading) {
            page = page + 1;
            isLoadMore = true;
            isLoading = true;
            AsyncTaskUtil.addTask(this, this, init_status, null, false);
        }
    }

    /**
     * Shows a yes/no dialog. Only the positive button acts, passing what on to
     * sysMesPositiveButtonEvent; the negative button and cancelling do nothing.
     */
    @Override
    public void showChoseMes(String mes, final int what) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
        alert.setTitle(getString(R.string.system_info));
        alert.setMessage(mes);
        alert.setPositiveButton(getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sysMesPositiveButtonEvent(what);
                    }
                });
        alert.setNegativeButton(getString(R.string.confirm_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });

        alert.show();

    }

    /**
     * Called by CustomRecyclerScrollListener when the list reaches its end.
     */
    public void onload() {
        loadMore();
    }


}
