/*
 * Shows one user's status timeline as a pull-to-refresh list that pages in twenty statuses at a
 * time, and lets the viewer follow or unfollow that user from the options menu. The user is chosen
 * by uid or by screen name from the fragment arguments. Network work is queued through
 * AsyncTaskUtil with a code that execute handles; execute fetches and parses, then posts a message
 * code to handler, and handleMessage applies the result to the views. The fields page, isLoadMore
 * and isLoding are shared by refresh, loadMore, initStatus and handleMessage, and decide whether a
 * response replaces statusList or is appended to it. Following can also add the user to local
 * groups picked in a dialog, whose ids wait in selectGroupsId until groupsAddMember sends them.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.GroupManagerActivity;
import com.dordenex.happy.laugh.LoginActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.StatusRecyclerAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class StatusListFragment extends BasicStatusFragment implements CustomRecyclerScrollListener.onLoadListener {

    private BasicActivity mainActivity;
    /**
     * True from loadMore until the load_more message is handled; while set, a second page load is
     * ignored and refresh only hides its spinner.
     */
    private boolean isLoding;
    /**
     * Taken from the "uid" argument; 0 means none was given, and the timeline is then looked up by
     * username instead.
     */
    private long uid;
    private String username;
    /**
     * Author of the first status in the last full load; its id and follow state drive the menu and
     * the follow requests, and it stays null until a non-empty first page arrives.
     */
    private UserEntity user;

    private SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Holds the page fetched by a load-more request until the handler appends it; null means there
     * is nothing to append.
     */
    private List<StatusEntity> moreList;
    /**
     * Group rows read from UserGroupTable; index i here matches choices[i], which lets the picker
     * map a checked row back to its group.
     */
    private List<UserGroupEntity> groups;
    /**
     * One-based page number sent with each request; refresh resets it to 1 and loadMore advances
     * it.
     */
    private int page = 1;
    private boolean isLoadMore;
    /**
     * Each code is used both as an AsyncTaskUtil task code handled in execute and as a message
     * code handled in handleMessage; followe and cancel_followe are also the menu item ids.
     */
    private final int init_status = 0x10010;
    private final int load_more = 0x10011;
    private final int followe = 0x10014;
    private final int cancel_followe = 0x10015;
    private final int get_hotstatus_error = 0x10016;
    private final int activity_requestCode = 0x000006F;
    private final int groups_add_member = 0x00000019;
    private final int login_request = 9;
    private HotFixRecyclerView mRecylerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CustomRecyclerScrollListener onScrollListener;

    /**
     * Id strings of the groups checked in the picker, filled by its listener and read by
     * groupsAddMember once the follow succeeds.
     */
    private Vector<String> selectGroupsId = new Vector<String>();
    /**
     * Group names shown in the picker; null when there are no groups, in which case follow is sent
     * without asking.
     */
    private String[] choices = null;
    /**
     * Kept so setMenu can rebuild the items later, once the user is known.
     */
    private Menu menu;
    /**
     * Result of the last follow or unfollow request, copied into user when the followe message is
     * handled.
     */
    private boolean following;

    public static StatusListFragment newInstance(Bundle bundle) {
        StatusListFragment fragment = new StatusListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (BasicActivity) getActivity();
        // Arguments must be set, as newInstance does; uid defaults to 0 and username may be null.
        uid = getArguments().getLong("uid", 0);
        username = getArguments().getString("username");
        // A failure reading the group table is only logged, leaving choices null so that following
        // skips the picker.
        try {
            UserGroupTable ugt = new UserGroupTable(mainActivity);
            groups = ugt.get();
            if (groups != null && !groups.isEmpty()) {
                choices = new String[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    choices[i] = groups.get(i).getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initListView(view);
        mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        ThemeUtil.setSwipeRefreshStyle(mainActivity, mPullToRefreshLayout);
        // Pulling down reloads from page 1 through refresh.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                StatusListFragment.this.refresh();
            }
        });
        return view;
    }

    private void initListView(View rootView) {
        mRecylerView = (HotFixRecyclerView) rootView.findViewById(R.id.status_recyclerview);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecylerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_SCROLLING_CACHE|ViewGroup.PERSISTENT_ANIMATION_CACHE);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setScrollbarFadingEnabled(true);
        /**
         * important. must need to set up layout manager .
         */
        if(Utils.isTableLayout(mainActivity)){
            mLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new LinearLayoutManager(mainActivity);
        }
        mRecylerView.setLayoutManager(mLayoutManager);
        //add item scroll load to more data of every time
        onScrollListener = new CustomRecyclerScrollListener(mRecylerView, this);
        mRecylerView.addOnScrollListener(onScrollListener);
        // Divider lines are drawn only in list item mode "3", and only in the single-column
        // layout.
        if(spUtil.getListItemMode().equals("3") && !Utils.isTableLayout(mainActivity)){
            //add drawer line
            mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity, 1));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first page load once the activity exists.
        refresh();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case followe: {
                    // With groups available, the follow request waits for the picker's OK button;
                    // otherwise it is queued at once with the user's id as the task object.
                    if (choices != null && choices.length > 0) {
                        doSelectGroupAction();
                    } else {
                        AsyncTaskUtil.addTask(this, StatusListFragment.this, followe, user.getId(), true);
                    }
                    break;
                }
                // Unfollow needs no group choice and is queued straight away.
                case cancel_followe:
                    AsyncTaskUtil.addTask(this, StatusListFragment.this, cancel_followe, user.getId(), true);
                    break;
                case android.R.id.home:
                    mainActivity.finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Replaces every menu item with a single always-visible action: the unfollow label when the
     * user is followed, otherwise a follow label picked by gender "m", "f" or any other value.
     * Does nothing until both menu and user are set.
     */
    private void setMenu() {
        if (menu != null) {
            menu.clear();
            if (user != null) {
                if (user.isFollowing()) {
                    MenuItem item = menu.add(Menu.NONE, cancel_followe, Menu.NONE, "取消关注");
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    if (user.getGender().equals("m")) {
                        MenuItem item = menu.add(Menu.NONE, followe, Menu.NONE, "关注他");
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    } else {
                        if (user.getGender().equals("f")) {
                            MenuItem item = menu.add(Menu.NONE, followe, Menu.NONE, "关注她");
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else {
                            MenuItem item = menu.add(Menu.NONE, followe, Menu.NONE, "关注ta");
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs as the init_status task: builds the timeline URL from uid when non-zero, else from
     * username, fetches it and parses it with Gson. Each status gets its short URLs converted and
     * its text spans set before the UI sees it. The flag sent records whether a handler message
     * went out, so the fallback at the end posts one when it did not.
     */
    private void initStatus() {
        boolean sent = false;
        try {
            String url = null;
            if (uid != 0) {
                url = "https://api.weibo.com/2/statuses/user_timeline.json?access_token=" + AccessTokenKeeper.
                        readAccessToken(mainActivity).
                        getToken() + "&page=" + page + "&count=20&uid=" + uid;
            } else {
                if (StringUtil.isNotBlank(username)) {
                    url = "https://api.weibo.com/2/statuses/user_timeline.json?access_token=" + AccessTokenKeeper.
                            readAccessToken(mainActivity).
                            getToken() + "&page=" + page + "&count=20&screen_name=" + username;
                }
            }
            String responseStr = HttpUtils.doGet(url, null);
            if (StringUtil.isNotBlank(responseStr)) {
                Gson gson = new Gson();
                StatusesInfo response = gson.fromJson(responseStr, StatusesInfo.class);
                if (response != null) {
                    // isLoadMore, set by loadMore and cleared by refresh, decides whether this
                    // response goes to moreList for appending or replaces statusList.
                    if (isLoadMore) {
                        moreList = response.getStatuses();
                        if (moreList != null && !moreList.isEmpty()) {
                            StatusTextUtil.convertShortUrls(mainActivity, moreList);
                            for (StatusEntity entity : moreList) {
                                StatusTextUtil.setStatusSpanable(entity);
                            }
                        }
                        handler.sendEmptyMessage(load_more);
                        sent = true;
                    } else {
                        statusList = response.getStatuses();
                        StatusTextUtil.convertShortUrls(mainActivity, statusList);
                        for (StatusEntity entity : statusList) {
                            StatusTextUtil.setStatusSpanable(entity);
                        }
                        handler.sendEmptyMessage(init_status);
                        sent = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed page load rolls page back so the next scroll retries the same page, and posts
        // load_more with moreList null so the listener and isLoding are reset without adding rows;
        // a failed full load still posts init_status so the refresh spinner stops.
        if (!sent) {
            if (isLoadMore) {
                page--;
                moreList = null;
                handler.sendEmptyMessage(load_more);
            } else {
                handler.sendEmptyMessage(init_status);
            }
        }
    }


    @Override
    public void execute(int mes, Object obj) {
        try {
            switch (mes) {
                case init_status:
                    initStatus();
                    break;
                case followe: {
                    // Follow request for the user id passed as obj; a non-blank response counts as
                    // success.
                    HashMap<String, String> paramsMap2 = new HashMap<String, String>();
                    paramsMap2.put("access_token", AccessTokenKeeper.readAccessToken(mainActivity).getToken());
                    paramsMap2.put("uid", obj.toString());
                    String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/create.json", paramsMap2, null);
                    if (StringUtil.isNotBlank(result)) {
                        following = true;
                        // On success, group membership is queued as a separate task, which uses
                        // the ids collected by the picker.
                        AsyncTaskUtil.addTask(StatusListFragment.this, StatusListFragment.this, groups_add_member, null, false);
                        handler.sendEmptyMessage(followe);
                    } else {
                        handler.sendEmptyMessage(do_error);
                    }
                }
                break;
                case cancel_followe: {
                    HashMap<String, String> paramsMap2 = new HashMap<String, String>();
                    paramsMap2.put("access_token", AccessTokenKeeper.readAccessToken(mainActivity).getToken());
                    paramsMap2.put("uid", obj.toString());
                    String result2 = HttpUtils.doPost("https://api.weibo.com/2/friendships/destroy.json", paramsMap2, null);
                    if (StringUtil.isNotBlank(result2)) {
                        following = false;
                        // Unfollow reuses the followe message, because handleMessage only copies
                        // following into user and rebuilds the menu.
                        handler.sendEmptyMessage(followe);
                    } else {
                        handler.sendEmptyMessage(do_error);
                    }
                }
                break;
                case groups_add_member:
                    groupsAddMember();
                    break;
            }
            super.execute(mes, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request per selected id, and only if that id still matches a group in the current
     * groups list. Ids of groups that are no longer listed are skipped, and a failed request shows
     * the error message.
     */
    private void groupsAddMember() {
        try {
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
            if (!selectGroupsId.isEmpty()) {
                for (int i = 0; i < selectGroupsId.size(); i++) {
                    String groupId = null;
                    for (int j = 0; j < groups.size(); j++) {
                        if (selectGroupsId.get(i).equals(groups.get(j).getIdstr())) {
                            groupId = groups.get(j).getIdstr();
                            break;
                        }
                    }
                    if (StringUtil.isNotBlank(groupId)) {
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("access_token", accessToken.getToken());
                        // The member added is the timeline's user, the same id the follow request
                        // used.
                        paramsMap.put("uid", user.getId());
                        paramsMap.put("list_id", groupId);
                        String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/members/add.json", paramsMap, null);
                        // Each failing group posts its own do_error message, so two failed groups
                        // produce two messages.
                        if (StringUtil.isBlank(result)) {
                            handler.sendEmptyMessage(do_error);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(do_error);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case init_status:
                    if(Utils.isTableLayout(mainActivity)){
                        mLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                    } else {
                        mLayoutManager = new LinearLayoutManager(mainActivity);
                    }
                    mRecylerView.setLayoutManager(mLayoutManager);
                    // An empty or missing result keeps the old adapter and rows; otherwise a new
                    // adapter replaces them and the menu is built for the first status's author.
                    if (statusList != null && !statusList.isEmpty()) {
                        adapter = new StatusRecyclerAdapter(mainActivity, statusList);
                        adapter.setMenuButtonClickListener(this);
                        mRecylerView.setAdapter(adapter);
                        user = statusList.get(0).getUser();
                        if (user != null) {
                            setMenu();
                        }
                    }
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    break;
                case load_more:
                    if (moreList != null) {
                        statusList.addAll(moreList);
                    }
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    // Releases the scroll listener so it can call onload again.
                    onScrollListener.setOnLoadComplete();
                    if (moreList != null) {
                        // Scrolls to the first new row: with 20 rows shown and 20 appended, size
                        // is 40 and the position is 40 - 20 = 20.
                        mRecylerView.scrollToPosition(statusList.size() - moreList.size());
                    }
                    // Clearing the flag here rather than in initStatus keeps refresh and loadMore
                    // blocked until the rows are on screen.
                    isLoding = false;
                    break;
                case get_hotstatus_error:
                    // Asks the viewer to sign in again; Yes opens LoginActivity with the stored
                    // user name, and a successful return reloads the list in onActivityResult.
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                            getActivity(), R.style.Base_AlertDialog_AppCompat_Light);
                    AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
                    alert.setMessage(getString(R.string.login_getcookie));
                    alert.setPositiveButton(getString(R.string.confirm_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Intent intent = new Intent(mainActivity, LoginActivity.class);
                                    intent.putExtra("username", AccessTokenKeeper.readAccessToken(mainActivity)
                                            .getUserName());
                                    startActivityForResult(intent, login_request);
                                }
                            }
                    );
                    alert.setNegativeButton(getString(R.string.confirm_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }
                    );
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });

                    alert.show();
                    break;
                case followe:
                    // Shared by follow and unfollow: the local user takes the new state and the
                    // menu flips between the follow and unfollow actions.
                    user.setFollowing(following);
                    setMenu();
                    showMsg(getString(R.string.op_success));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.handleMessage(msg);
    }

    private void refresh() {
        // A page load in flight shares page and isLoadMore with this method, so a refresh during
        // it only hides the spinner.
        if (isLoding) {
            mPullToRefreshLayout.setRefreshing(false);
            return;
        }
        mPullToRefreshLayout.setRefreshing(true);
        isLoadMore = false;
        page = 1;
        AsyncTaskUtil.addTask(this, StatusListFragment.this, init_status, null, false);
    }


    /**
     * Shows a multi-choice dialog of group names and collects the checked groups' ids; OK queues
     * the follow, whose success then adds the user to those groups, and Cancel drops the
     * selection.
     */
    private void doSelectGroupAction() {
        Context dialogContext = new ContextThemeWrapper(mainActivity, android.R.style.Theme_Holo_Dialog);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(dialogContext);
        // One-element array so the title button's listener, created before the dialog, can reach
        // it once create() fills the slot.
        final android.app.AlertDialog[] pickerDialog = new android.app.AlertDialog[1];
        // Each opening starts with nothing checked, matching the null checked-state array passed
        // below.
        selectGroupsId.clear();
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View customView = inflater.inflate(R.layout.grouptitle_layout, null);
        ImageButton managerGroupBtn = (ImageButton) customView.findViewById(R.id.item_group);
        managerGroupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the picker and opens the group manager; its result reloads choices in
                // onActivityResult.
                pickerDialog[0].cancel();
                Intent intent = new Intent(mainActivity, GroupManagerActivity.class);
                startActivityForResult(intent, activity_requestCode);
            }
        });
        builder.setCustomTitle(customView);
        builder.setMultiChoiceItems(choices, null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        try {
                            if (isChecked) {
                                // which indexes choices and therefore groups at the same index,
                                // since both were filled from the same list in order.
                                selectGroupsId.add(groups.get(which).getIdstr());
                            } else {
                                // Vector.remove(Object) drops the first equal id, undoing the
                                // earlier check.
                                selectGroupsId.remove(groups.get(which).getIdstr());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        builder.setPositiveButton(getString(R.string.confirm_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AsyncTaskUtil.addTask(StatusListFragment.this, StatusListFragment.this, followe, user.getId(), true);
                    }
                }
        );

        builder.setNegativeButton(getString(R.string.confirm_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selectGroupsId.clear();
                    }
                }
        );

        pickerDialog[0] = builder.create();
        pickerDialog[0].show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the group manager returns, the names are reloaded so the next picker shows the
        // edits. If the table is now empty, choices is cleared and follow skips the picker.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == activity_requestCode) {
                UserGroupTable ugt = new UserGroupTable(mainActivity);
                groups = ugt.get();
                if (groups != null && !groups.isEmpty()) {
                    choices = new String[groups.size()];
                    for (int i = 0; i < groups.size(); i++) {
                        choices[i] = groups.get(i).getName();
                    }
                } else {
                    choices = null;
                }
            } else if (requestCode == login_request) {
                // A successful sign-in started from the dialog reloads the timeline from page 1.
                refresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called through onload from the scroll listener; advances page and marks a page load so
     * initStatus appends instead of replacing. After two pages, page goes from 2 to 3, and a
     * failed fetch sets it back to 2.
     */
    private void loadMore() {
        if (!isLoding) {
            page++;
            isLoadMore = true;
            isLoding = true;
            AsyncTaskUtil.addTask(this, StatusListFragment.this, init_status, null, false);
        }
    }

    @Override
    public void onload() {
        loadMore();
    }
}
