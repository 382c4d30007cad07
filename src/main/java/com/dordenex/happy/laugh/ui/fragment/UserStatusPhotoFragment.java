/*
 * Builds a photo grid from one user's Weibo timeline. It keeps only statuses that carry a
 * thumbnail and turns each into a StatusPhotoEntity holding its three image sizes. Because many
 * statuses have no picture, getUserInfoStatus calls itself on following pages until at least 20
 * photos are gathered or the API returns an empty page, and only then posts a message. The
 * init_status task serves both the first load and later pages, with isLoadMore choosing between
 * photoList and morePhotos. handleMessage shows the first batch through showStatusList and appends
 * later batches, and the page counter and isLoading are shared by the scroll callback, the fetch
 * and the handler.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.UserProfileActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusPhotoEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.ScrollableHelper;
import com.dordenex.ui.widget.adapter.StatusPhotoRecyclerAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.List;

public class UserStatusPhotoFragment extends BasicStatusFragment
        implements CustomRecyclerScrollListener.onLoadListener, ScrollableHelper.ScrollableContainer {
    /**
     * Photos gathered for the current load-more; the fetch appends to this list across several
     * pages.
     */
    private List<StatusPhotoEntity> morePhotos;
    /**
     * Every photo shown; the adapter is built on this list and later batches are added to it.
     */
    private List<StatusPhotoEntity> photoList;
    private HotFixRecyclerView mRecylerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Last page requested; the fetch raises it itself while filling a batch, so one load can move
     * it several pages ahead.
     */
    private int page = 1;
    /**
     * True from queueing a load-more until its batch is shown or found empty; only this blocks a
     * new request.
     */
    private boolean isLoading;
    private boolean isLoadMore;
    private UserProfileActivity mainActivity;
    private StatusPhotoRecyclerAdapter mPhotoAdapter;
    private String username;
    private long uid;
    /**
     * Used both as the task code given to AsyncTaskUtil and as a handler message code.
     */
    private final int init_status = 65558;
    private final int load_more = 65559;
    private CustomRecyclerScrollListener onScrollListener;
    public int feature = 0;

    public static UserStatusPhotoFragment newInstance(Bundle bundle, int feature) {
        UserStatusPhotoFragment mUserStatusPhotoFragment = new UserStatusPhotoFragment();
        mUserStatusPhotoFragment.feature = feature;
        mUserStatusPhotoFragment.setArguments(bundle);
        return mUserStatusPhotoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (UserProfileActivity) getActivity();
        // 获取传入的个人信息
        Bundle extras = getArguments();
        if (extras != null) {
            username = extras.getString("username");
            uid = extras.getLong("uid", 0l);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_notrefresh_padding, container, false);
        mRecylerView = (HotFixRecyclerView) rootView.findViewById(R.id.scroll);
        // Three columns on tablets and two otherwise; showStatusList repeats this choice.
        if (Utils.isTableLayout(mainActivity)) {
            mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        mRecylerView.setLayoutManager(mLayoutManager);
        onScrollListener = new CustomRecyclerScrollListener
                (mRecylerView, this);
        mRecylerView.addOnScrollListener(onScrollListener);
        return rootView;
    }

    private void loadMore() {
        // Unlike the status list, this needs no minimum item count; only a load still in flight
        // blocks a new one.
        if (!isLoading) {
            if (morePhotos != null) {
                // Clearing drops the batch already shown, because the fetch appends to this list
                // rather than replacing it.
                morePhotos.clear();
            }
            page++;
            isLoading = true;
            isLoadMore = true;
            AsyncTaskUtil.addTask(this, this, init_status, null, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isLoadMore = false;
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
        if (StringUtil.isNotBlank(responseStr)) {
            Gson gson = new Gson();
            StatusesInfo response = gson.fromJson(responseStr,
                    StatusesInfo.class);
            if (response != null) {
                if (isLoadMore) {
                    List<StatusEntity> moreList = response.getStatuses();
                    if (morePhotos == null) {
                        morePhotos = new ArrayList<>();
                    }
                    if (moreList != null && !moreList.isEmpty()) {
                        for (StatusEntity status : moreList) {
                            StatusPhotoEntity photo = new StatusPhotoEntity();
                            // Statuses without a thumbnail are skipped, so a page of 20 statuses
                            // can yield far fewer than 20 photos.
                            if (StringUtil.isNotBlank(status.getThumbnail_pic())) {
                                photo.setThumbnail_pic(status.getThumbnail_pic());
                                photo.setBmiddle_pic(status.getBmiddle_pic());
                                photo.setOriginal_pic(status.getOriginal_pic());
                                morePhotos.add(photo);
                            }
                        }
                        // Below 20, the next page is fetched into the same list. For example, 8
                        // photos from page 2 and 7 from page 3 keep it going, and 9 from page 4
                        // make 24, which are posted with page left at 4. The size check runs
                        // before Utils.removeDuplicateWithOrder.
                        if (!morePhotos.isEmpty() && morePhotos.size() >= 20) {
                            morePhotos = Utils.removeDuplicateWithOrder(morePhotos);
                            handler.sendEmptyMessage(load_more);
                        } else {
                            page += 1;
                            getUserInfoStatus();
                        }
                    } else {
                        // An empty page ends the timeline: load_more is posted with whatever
                        // earlier pages of this batch gathered, possibly nothing, and
                        // handleMessage then stops paging.
                        handler.sendEmptyMessage(load_more);
                    }
                } else {
                    List<StatusEntity> statusList = response.getStatuses();
                    if (statusList != null && !statusList.isEmpty()) {
                        if (photoList == null) {
                            photoList = new ArrayList<>();
                        }
                        for (StatusEntity status : statusList) {
                            StatusPhotoEntity photo = new StatusPhotoEntity();
                            if (StringUtil.isNotBlank(status.getThumbnail_pic())) {
                                photo.setThumbnail_pic(status.getThumbnail_pic());
                                photo.setBmiddle_pic(status.getBmiddle_pic());
                                photo.setOriginal_pic(status.getOriginal_pic());
                                photoList.add(photo);
                            }
                        }
                        // Same accumulation as the load-more path, filling photoList until it
                        // holds 20 or more.
                        if (!photoList.isEmpty() && photoList.size() >= 20) {
                            photoList = Utils.removeDuplicateWithOrder(photoList);
                            handler.sendEmptyMessage(init_status);
                        } else {
                            page += 1;
                            getUserInfoStatus();
                        }
                    } else {
                        // An empty status page ends the first load; the photos gathered so far, if
                        // any, are shown.
                        handler.sendEmptyMessage(init_status);
                    }
                }
            }
        } else if (isLoadMore) {
            // A failed page is asked for again on the next scroll; photos already gathered from
            // the pages before it are shown.
            page--;
            if (morePhotos != null && !morePhotos.isEmpty()) {
                handler.sendEmptyMessage(load_more);
            } else {
                // With nothing gathered, no message is posted, and clearing isLoading lets the
                // next scroll try again.
                isLoading = false;
            }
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
                    showStatusList();
                    break;
                case load_more:
                    // An empty batch means the timeline ran out, so the scroll listener is told to
                    // stop calling onload.
                    if (morePhotos.isEmpty()) {
                        onScrollListener.setIsOnLoadEnable(false);
                    }
                    photoList.addAll(morePhotos);
                    if (mPhotoAdapter != null) {
                        mPhotoAdapter.notifyDataSetChanged();
                    }
                    onScrollListener.setOnLoadComplete();
                    // Scrolls to the first new photo: 24 shown plus 20 new gives position 24.
                    mRecylerView.scrollToPosition(photoList.size() - morePhotos.size());
                    isLoading = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleMessage(msg);
    }

    /**
     * When the first load found no photos, no adapter is set here, and mPhotoAdapter stays null
     * for later load_more messages.
     */
    private void showStatusList() {
        if (Utils.isTableLayout(mainActivity)) {
            mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        if (photoList != null && !photoList.isEmpty()) {
            mPhotoAdapter = new StatusPhotoRecyclerAdapter(mainActivity, photoList);
            mRecylerView.setAdapter(mPhotoAdapter);
        }
        mRecylerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onload() {
        loadMore();
    }

    @Override
    public View getScrollableView() {
        return mRecylerView;
    }
}
