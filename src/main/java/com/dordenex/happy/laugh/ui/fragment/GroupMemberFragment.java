/*
 * Shows the members of one Weibo friendship group in a pull-to-refresh list and pages through them
 * 50 at a time. A pull-to-refresh, the first display or a scroll event from CustomOnScrollListener
 * queues a task through AsyncTaskUtil, which calls back into execute. execute fetches a page over
 * HTTP with the stored access token, parses it with Gson and posts a message to the Handler.
 * Because that Handler is created in onCreate, handleMessage then builds or updates the adapter on
 * the main thread. The shared fields next_cursor and loadMore tell the fetch which page to ask for
 * and whether the result replaces or extends the list.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.GroupMemberActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserListInfo;
import com.dordenex.ui.widget.CustomOnScrollListener;
import com.dordenex.ui.widget.adapter.GroupMemberAdatper;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.List;

/**
 * 微群用户列表
 *
 */
public class GroupMemberFragment extends BasicFragment implements Handler.Callback,
        CustomOnScrollListener.onLoadListener, BasicUIEvent {

    /**
     * Message code for a replacing load, and also the task id given to AsyncTaskUtil for every
     * fetch, including load-more ones.
     */
    private final int init_friend = 0x10010;

    /**
     * Message code for a page that is appended to the current list.
     */
    private final int load_more = 0x10011;

    private Handler handler;

    private String listId;

    private List<UserEntity> userList;

    private CustomOnScrollListener onScrollListener;

    // 下拉刷新布局器
    private SwipeRefreshLayout mPullToRefreshLayout;

    private GroupMemberActivity mainActivity;

    /**
     * Paging cursor sent to the API; 0 asks for the first page, and a 0 returned by the server
     * makes loadMore stop asking.
     */
    private int next_cursor;

    /**
     * Set in loadMore and cleared only when a load_more message is handled, so a second page
     * request cannot start while one is in flight.
     */
    private boolean isLoding;

    /**
     * Written on the main thread before a task is queued and read by initFriend on the background
     * side to choose between load_more and init_friend.
     */
    private boolean loadMore;

    private ListView listView;

    private GroupMemberAdatper adapter;

    public static GroupMemberFragment newInstance(Bundle args) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        mainActivity = (GroupMemberActivity) getActivity();
        spUtil = new SharedPreferencesUtil(mainActivity);
        // Arguments must carry "list_id", as supplied through newInstance, or the request is built
        // with a null list id.
        listId = getArguments().getString("list_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home2, container,
                false);
        listView = (ListView) rootView.findViewById(R.id.fragment_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                    long id) {
                try {
                    // A non-numeric id or any other failure here is caught and only printed, so a
                    // bad row does not crash the list.
                    UserEntity user = (UserEntity) adapter.getItem(index);
                    Utils.goToUserInfo(getActivity(), Long.parseLong(user
                            .getId()), user.getScreen_name(), user
                            .getAvatar_large());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPullToRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.ptr_layout);
        ThemeUtil.setSwipeRefreshStyle(mainActivity, mPullToRefreshLayout);
        // 刷新事件监听
        mPullToRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });

        // This fragment is registered as the listener's onLoadListener, so its onload callback
        // leads into loadMore.
        onScrollListener = new CustomOnScrollListener(mainActivity, listView,
                this);
        listView.setOnScrollListener(onScrollListener);

        return rootView;
    }

    private void loadMore() {
        // For example, after a first page returns next_cursor 50, a scroll fetches from cursor 50;
        // once the server answers 0, further scrolls do nothing.
        if (!isLoding && next_cursor != 0) {
            isLoding = true;
            loadMore = true;
            AsyncTaskUtil.addTask(this, this, init_friend, null, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onCreate because refresh uses mPullToRefreshLayout, which
        // exists only after onCreateView.
        refresh();
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case init_friend:
                initFriend();
                break;
        }
    }

    private void initFriend() {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper
                    .readAccessToken(mainActivity);
            String urlString = "https://api.weibo.com/2/friendships/groups/members.json?access_token="
                    + accessToken.getToken()
                    + "&list_id="
                    + listId
                    + "&count=50&cursor=" + next_cursor;
            String responseStr = HttpUtils.doGet(urlString, null);
            if (StringUtil.isNotBlank(responseStr)) {
                Gson gson = new Gson();
                UserListInfo response = gson.fromJson(responseStr,
                        UserListInfo.class);
                if (response != null) {
                    // The cursor is stored before the message is posted, so the next loadMore
                    // check already sees the new value.
                    next_cursor = response.getNext_cursor();
                    if (loadMore) {
                        // The new users travel in the message object so that they are appended on
                        // the handler thread rather than here.
                        handler.obtainMessage(load_more, response.getUsers()).sendToTarget();
                    } else {
                        userList = response.getUsers();
                        handler.sendEmptyMessage(init_friend);
                    }

                } else {
                    // Still sent so the refresh indicator or paging state is reset.
                    handler.sendEmptyMessage(loadMore ? load_more : init_friend);
                }
            } else {
                handler.sendEmptyMessage(loadMore ? load_more : init_friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures still post the matching message; otherwise isLoding would stay true and
            // block every later page.
            handler.sendEmptyMessage(loadMore ? load_more : init_friend);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_friend:
                    // With an existing adapter, a refresh always rebuilds it, even from a null or
                    // empty list. On the first load, an empty result leaves no adapter at all.
                    if (adapter != null) {
                        adapter = new GroupMemberAdatper(mainActivity, userList, listId);
                        listView.setAdapter(adapter);
                    } else {
                        if (userList != null && !userList.isEmpty()) {
                            // 设置ListView适配器
                            adapter = new GroupMemberAdatper(mainActivity,
                                    userList, listId);
                            listView.setAdapter(adapter);
                        }
                    }
                    // 告诉控件刷新完毕了
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    onScrollListener.setOnLoadComplete();
                    break;
                case load_more:
                    isLoding = false;
                    if (msg.obj != null) {
                        // userList is the list handed to the adapter during init_friend handling,
                        // so appending to it and then notifying shows the new rows.
                        userList.addAll((List<UserEntity>) msg.obj);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onScrollListener.setOnLoadComplete();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false lets the Handler's own handleMessage run as well. This Handler is a
        // plain one built with this callback.
        return false;
    }

    private void refresh() {

        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        // Restarting from cursor 0 with loadMore false makes the result replace userList instead
        // of being appended.
        next_cursor = 0;
        loadMore = false;
        AsyncTaskUtil.addTask(this, this, init_friend, null, false);
    }

    @Override
    public void onload() {
        loadMore();
    }

}
