/*
 * Shows the user's Weibo comments in a RecyclerView: comments received when commentPosition is 0,
 * comments written otherwise. Each integer code names both a task and a message. execute does the
 * slow work for a code (read the local table, call the comments API, clear unread counts, delete a
 * comment), then posts a code to the Handler. handleMessage does the view side for that code. The
 * two sides share the paging fields max_id, isLoadMore and isLoading: refresh clears them for a
 * full reload, and loadMore sets them before a page is appended.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.NotificationActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.CommentBymeTable;
import com.dordenex.happy.laugh.db.CommentTomeTable;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.CommentsInfo;
import com.dordenex.happy.laugh.ui.menu.CommentMenuDialog;
import com.dordenex.happy.laugh.ui.menu.OnMenuItemClickListener;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.GridItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.CommentsRecyclerAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.List;

/**
 * The interfaces supply Handler results, queued task work (execute), the row menu button, menu
 * item picks and the end-of-list scroll callback.
 */
public class CommentFragment extends BasicFragment implements Handler.Callback, BasicFragment.MenuButtonClickListener, OnMenuItemClickListener, CustomRecyclerScrollListener.onLoadListener, BasicUIEvent {
    private NotificationActivity mainActivity;
    private HotFixRecyclerView mRecylerView;
    private CommentsRecyclerAdapter listViewAdapter;
    /**
     * The list the adapter shows; it is replaced on initial load and refresh, and grows on load
     * more.
     */
    private List<CommentEntity> commentList;
    /**
     * Holds only the latest extra page, between initStatus fetching it and the load_more branch
     * appending it.
     */
    private List<CommentEntity> moreList;
    private int page = 1;
    /**
     * 0 means start from the newest comment; otherwise it is the id of the last comment shown.
     */
    private long max_id;
    private boolean isLoading;
    private boolean isLoadMore;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private Handler handler;
    private RecyclerView.LayoutManager mLayoutManager;
    private SharedPreferencesUtil spUtil;
    private CustomRecyclerScrollListener onScrollListener;
    private DividerItemDecoration divider;
    /**
     * Each code is used both in execute and in handleMessage, so every value must stay distinct
     * from the others.
     */
    private final int init_status = 65552;
    private final int load_more = 65553;
    private final int refresh_status = 65557;
    private final int clear_unread_count = 65558;
    private final int refresh_comment = 65559;
    private final int do_error = 65555;
    private final int destroy_comment = 65560;
    private final int load_failed = 65561;
    /**
     * Set by openMenu and read later by the menu actions and by the destroy_comment task.
     */
    CommentEntity currentComment;
    /**
     * 0 selects the to_me endpoint and table; any other value selects by_me. It is also passed to
     * the adapter.
     */
    private int commentPosition;

    public static CommentFragment newInstance() {
        CommentFragment f = new CommentFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NotificationActivity, or this cast throws ClassCastException.
        mainActivity = (NotificationActivity) getActivity();
        spUtil = new SharedPreferencesUtil(mainActivity);
        // Built in onCreate on the main thread, so messages posted from execute are handled on
        // that thread's looper, where views may be touched.
        handler = new Handler(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Queued here, after onCreateView, because the init_status handler needs mRecylerView and
        // mPullToRefreshLayout to exist.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mRecylerView != null) {
                mRecylerView.removeAllViews();
                mRecylerView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        // Loads the cached comments from the local table first; the network is used only when that
        // table is empty.
        AsyncTaskUtil.addTask(this, mainActivity, init_status, null, false);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initListView(view);
        mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // In night mode the spinner circle gets the dark theme background.
        if (spUtil.getNightMode()) {
            mPullToRefreshLayout.setProgressBackgroundColor(R.color.dark_theme);
        }
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        return view;
    }

    private void initListView(View view) {
        mRecylerView = (HotFixRecyclerView) view.findViewById(R.id.status_recyclerview);
        // A table layout gets a two-column staggered grid with grid spacing. Otherwise the list is
        // vertical, with a divider only when the list item mode is "3".
        if (Utils.isTableLayout(mainActivity)) {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecylerView.addItemDecoration(new GridItemDecoration());
        } else {
            mLayoutManager = new LinearLayoutManager(mainActivity);
            if (spUtil.getListItemMode().equals("3")) {
                divider = new DividerItemDecoration(mainActivity, 1);
                mRecylerView.addItemDecoration(divider);
            }
        }
        mRecylerView.setLayoutManager(mLayoutManager);
        // When scrolling reaches the end, the listener calls onload, which leads to loadMore.
        onScrollListener = new CustomRecyclerScrollListener(mRecylerView, this);
        mRecylerView.addOnScrollListener(onScrollListener);
    }

    /**
     * The isLoading guard stops scroll events from queueing a second page request while one is
     * pending. page stays 1 because max_id already marks where the next page starts.
     */
    private void loadMore() {
        if (!isLoading) {
            page = 1;
            isLoadMore = true;
            isLoading = true;
            AsyncTaskUtil.addTask(this, mainActivity, refresh_status, null, false);
        }
    }

    /**
     * Rebuilds the layout manager and adapter from commentList and resets page to 1. max_id
     * becomes the id of the last, oldest shown comment, so a later load-more continues below it.
     * For example, if the last id is 3500, the next request sends max_id=3499, as max_id is
     * inclusive.
     */
    private void showCommentData() {
        // The layout manager is built again on every call, so the list scroll position starts
        // over.
        if (Utils.isTableLayout(mainActivity)) {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new LinearLayoutManager(mainActivity);
        }
        mRecylerView.setLayoutManager(mLayoutManager);
        page = 1;
        // With a null or empty list, no adapter is set and max_id keeps its old value.
        if (commentList != null && !commentList.isEmpty()) {
            max_id = Long.parseLong(commentList.get(commentList.size() - 1).getId());
            listViewAdapter = new CommentsRecyclerAdapter(this, commentList, commentPosition);
            listViewAdapter.setMenuButtonClickListener(this);
            mRecylerView.setAdapter(listViewAdapter);
        }
        if (mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        // The old divider is removed before a new one is added, so repeated calls do not stack
        // dividers.
        if (spUtil.getListItemMode().equals("3") && !Utils.isTableLayout(mainActivity)) {
            if (divider != null) {
                mRecylerView.removeItemDecoration(divider);
            }
            divider = new DividerItemDecoration(mainActivity, 1);
            mRecylerView.addItemDecoration(divider);
        }
    }

    public void refreshData() {
        // Only the received-comments tab refreshes, and only when the app holds an unread comment
        // count above zero. This makes cached data be followed by a fetch of the new comments.
        if (commentPosition == 0 && AppContext.getInstance().getCommentCount(mainActivity) > 0) {
            refresh();
        }
    }

    public void setCommentType(int index) {
        // commentPosition must be set before the task is queued, because execute reads it to
        // choose the table.
        commentPosition = index;
        AsyncTaskUtil.addTask(this, mainActivity, init_status, null, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    showCommentData();
                    refreshData();
                    break;
                case load_more:
                    // isLoading is reset here, when a load-more result arrives, and in load_failed.
                    isLoading = false;
                    commentList.addAll(moreList);
                    // max_id moves to the new last comment, so the next load more continues after
                    // this page.
                    max_id = Long.parseLong(commentList.get(commentList.size() - 1).getId());
                    if (listViewAdapter != null) {
                        listViewAdapter.setValues(commentList);
                    }
                    // Clears the listener's loading state so that reaching the end can trigger
                    // onload again.
                    onScrollListener.setOnLoadComplete();
                    // Scrolls to the first new item. For example, 20 old comments plus 20 new ones
                    // gives size 40, so the list scrolls to index 20.
                    mRecylerView.scrollToPosition(commentList.size() - moreList.size());
                    break;
                case do_error:
                    mainActivity.showMsg(getString(R.string.op_error));
                    break;
                case load_failed:
                    // On a failure both paging flags are released, and showCommentData redraws the
                    // existing list and stops the spinner.
                    isLoading = false;
                    onScrollListener.setOnLoadComplete();
                    showCommentData();
                    break;
                case refresh_status:
                    // Reached only after a full fetch with isLoadMore false, when commentList
                    // already holds the new first page.
                    showCommentData();
                    // 数据请求成功，将未读消息清0
                    AsyncTaskUtil.addTask(this, mainActivity, clear_unread_count, null, false);
                    break;
                case clear_unread_count:
                    // Updates the activity's comment badge, then broadcasts a count of 0 for the
                    // same notice id that was cleared in execute.
                    mainActivity.setCommnetCount();
                    sendBrocast(1048850, 0);
                    break;
                case refresh_comment:
                    refresh();
                    break;
                case destroy_comment:
                    mainActivity.showMsg(getString(R.string.op_success));
                    CommentEntity entity = (CommentEntity) msg.obj;
                    commentList.remove(entity);
                    if (listViewAdapter != null) {
                        listViewAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void sendBrocast(int noticeId, int count) {
        // Sends the notice id and count as extras under the action "receiver_action".
        Intent intent = new Intent();
        intent.setAction("receiver_action");
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("count", count);
        mainActivity.sendBroadcast(intent);
    }

    @Override
    public void execute(int what, Object obj) {
        switch (what) {
            case init_status:
                try {
                    // Reads the cached comments for the current tab from its own table.
                    if (commentPosition == 0) {
                        CommentTomeTable st = new CommentTomeTable(mainActivity);
                        commentList = st.get();
                    } else {
                        CommentBymeTable st = new CommentBymeTable(mainActivity);
                        commentList = st.get();
                    }
                    // Spans are built before posting, so the adapter receives display-ready
                    // entities.
                    if (commentList != null && !commentList.isEmpty()) {
                        for (CommentEntity e : commentList) {
                            StatusTextUtil.setCommemntSpanable(e);
                        }
                        handler.sendEmptyMessage(init_status);
                    } else {
                        // An empty table asks the handler to run refresh, which fetches from the
                        // network.
                        handler.sendEmptyMessage(refresh_comment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case refresh_status:
                try {
                    initStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case clear_unread_count:
                try {
                    // Only the received-comments tab clears the notification and unread counts;
                    // for the other tab nothing is cleared and no message is posted.
                    if (commentPosition == 0) {
                        AppContext.clearNotication(mainActivity, 1048850);
                        AppContext.getInstance().setCommentCount(mainActivity, 0);
                        AppContext.clearUnreadCount(mainActivity, 1048850);
                        handler.sendEmptyMessage(clear_unread_count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case destroy_comment:
                try {
                    // Posts the comment id with the access token to the destroy endpoint. A
                    // non-blank response that Gson parses to an entity posts destroy_comment with
                    // that entity. A blank response or a null parse posts do_error.
                    if (currentComment != null) {
                        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("access_token", accessToken.getToken());
                        paramsMap.put("cid", currentComment.getId());
                        String result = HttpUtils.doPost("https://api.weibo.com/2/comments/destroy.json", paramsMap, null);
                        if (StringUtil.isNotBlank(result)) {
                            Gson gson = new Gson();
                            CommentEntity resultEntity = gson.fromJson(result, CommentEntity.class);
                            if (resultEntity != null) {
                                Message msg = Message.obtain(handler, destroy_comment, resultEntity);
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(do_error);
                            }
                        } else {
                            handler.sendEmptyMessage(do_error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Fetches up to 20 comments for the current tab and routes them either to moreList or to
     * commentList, depending on isLoadMore.
     */
    private void initStatus() {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
            String url;
            if (commentPosition == 0) {
                // The max_id parameter is 0 when max_id is 0, giving the newest comments, and
                // max_id - 1 otherwise.
                url = "https://api.weibo.com/2/comments/to_me.json?access_token=" + accessToken.getToken() + "&count=20&page=" + page + "&max_id=" + (max_id > 0 ? max_id - 1 : 0);
            } else {
                url = "https://api.weibo.com/2/comments/by_me.json?access_token=" + accessToken.getToken() + "&count=20&page=" + page + "&max_id=" + (max_id > 0 ? max_id - 1 : 0);
            }
            String responseStr = HttpUtils.doGet(url, null);
            if (StringUtil.isNotBlank(responseStr)) {
                Gson gson = new Gson();
                CommentsInfo response = gson.fromJson(responseStr, CommentsInfo.class);
                if (response != null) {
                    // Load-more pages go only to moreList and are not saved. A full fetch replaces
                    // commentList and overwrites the cached table for that tab.
                    if (isLoadMore) {
                        moreList = response.getComments();
                        // Short URLs are converted before the spans are built, so the spans use
                        // the converted text.
                        StatusTextUtil.convertCommentShortUrls(mainActivity, moreList);
                        for (CommentEntity e : moreList) {
                            StatusTextUtil.setCommemntSpanable(e);
                        }
                        handler.sendEmptyMessage(load_more);
                    } else {
                        commentList = response.getComments();
                        StatusTextUtil.convertCommentShortUrls(mainActivity, commentList);
                        if (commentPosition == 0) {
                            CommentTomeTable st = new CommentTomeTable(mainActivity);
                            st.saveAll(commentList);
                        } else {
                            CommentBymeTable st = new CommentBymeTable(mainActivity);
                            st.saveAll(commentList);
                        }
                        for (CommentEntity e : commentList) {
                            StatusTextUtil.setCommemntSpanable(e);
                        }
                        handler.sendEmptyMessage(refresh_status);
                    }
                } else {
                    handler.sendEmptyMessage(load_failed);
                }
            } else {
                handler.sendEmptyMessage(load_failed);
            }
        } catch (Exception e) {
            // Any failure posts load_failed, so the current list is shown again and the refresh
            // spinner stops.
            handler.sendEmptyMessage(load_failed);
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        // refresh is also called in code, so the spinner is switched on here when no swipe started
        // it.
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        isLoadMore = false;
        page = 1;
        // Clearing max_id and isLoadMore makes initStatus request the newest page and replace the
        // list rather than append to it.
        max_id = 0;
        AsyncTaskUtil.addTask(this, mainActivity, refresh_status, null, false);
    }

    public void openMenu(View view, CommentEntity status) {
        // Does nothing when the view or comment is null or before an adapter exists.
        if (view != null && status != null && listViewAdapter != null) {
            currentComment = status;
            CommentMenuDialog dialog;
            // The dialog is anchored to the tapped ImageButton itself; for any other view, it is
            // anchored to the item_more child inside that row.
            if (view instanceof ImageButton) {
                dialog = new CommentMenuDialog(this, currentComment, view);
            } else {
                View moreView = view.findViewById(R.id.item_more);
                dialog = new CommentMenuDialog(this, currentComment, moreView);
            }
            dialog.show();
        }
    }

    @Override
    public void sysMesPositiveButtonEvent(int what) {
        // Only the destroy_comment confirmation starts a deletion; the delete menu item asks for
        // this confirmation first.
        if (what == destroy_comment) {
            AsyncTaskUtil.addTask(this, mainActivity, destroy_comment, null, true);
        }
    }

    @Override
    public void onMenuButtonClick(View button, int position, long id) {
        try {
            // Looks up the comment at the tapped position in the adapter; exceptions from that
            // lookup are printed and ignored.
            CommentEntity status = listViewAdapter.getComment(position);
            if (status != null) {
                openMenu(button, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onload() {
        loadMore();
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
        // Uses the comment captured when the menu was opened, not one looked up again by position.
        CommentEntity entity = currentComment;
        try {
            switch (menuItem.getItemId()) {
                // 跳转详情
                case R.id.menu_view:
                    Intent intent = new Intent(mainActivity, StatusDetailActivity.class);
                    // The detail screen receives the parent status id parsed as a long, along with
                    // the status object.
                    intent.putExtra("id", Long.parseLong(entity.getStatus().getId()));
                    intent.putExtra("status", entity.getStatus());
                    startActivity(intent);
                    break;
                // 跳转评论
                case R.id.menu_reply:
                    if (entity != null) {
                        try {
                            intent = new Intent(mainActivity, ReplyCommentActivity.class);
                            intent.putExtra("id", Long.parseLong(entity.getStatus().getId()));
                            intent.putExtra("cid", Long.parseLong(entity.getId()));
                            intent.putExtra("username", entity.getUser().getScreen_name());
                            // The reply text starts as "@" plus the author's screen name and a
                            // colon, followed by the original comment text.
                            intent.putExtra("content", "@" + entity.getUser().getScreen_name() + ":" + entity.getText());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 复制文本
                case R.id.menu_copy:
                    ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Uses the android.text ClipboardManager setText call to copy the plain
                    // comment text.
                    cm.setText(entity.getText());
                    mainActivity.showMsg(getString(R.string.copy_to));
                    break;
                case R.id.menu_delete:
                    // Only shows a confirmation; the delete runs from sysMesPositiveButtonEvent
                    // once the positive button is pressed.
                    showChoseMes(getString(R.string.delete_comment_confirm), destroy_comment);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
