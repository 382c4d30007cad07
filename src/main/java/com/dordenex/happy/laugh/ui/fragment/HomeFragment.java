/*
 * Shows the home timeline in a RecyclerView inside a pull-to-refresh layout, first from statuses
 * cached in StatusTable and then from pages fetched over HTTP. Work is queued with AsyncTaskUtil
 * under a message code and run in execute, which posts handler messages that handleMessage applies
 * to the list, the adapter and the dialogs. The two sides share tempList, moreList, the
 * max_id/tempMaxId cursors, the cookie-feed page counter and the isRefreshing/isLoding/isLoadMore
 * flags. Load-more uses the timeline API cursor and falls back to a cookie-based mobile feed when
 * no cursor is known or the API page is empty. The reading position is saved per user in
 * StatusPositionTable on pause, on state save and before each fetch.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.LoginActivity;
import com.dordenex.happy.laugh.MainActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SplashActivity;
import com.dordenex.happy.laugh.db.StatusIdTable;
import com.dordenex.happy.laugh.db.StatusPositionTable;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.CustomStaggeredGridLayoutManager;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.GridItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.StatusRecyclerAdapter;
import com.dordenex.ui.widget.adapter.WeiboRecyclerAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BasicStatusFragment implements CustomRecyclerScrollListener.onLoadListener, WeiboRecyclerAdapter.LikeListener {
    /**
     * Page fetched by a load-more request; filled by the fetch code and appended to statusList by
     * the load_more message.
     */
    private List<StatusEntity> moreList = new ArrayList<StatusEntity>();
    /**
     * Staging copy of the whole timeline; showStatusList replaces statusList with it, which is why
     * load_more rebuilds it from statusList after appending.
     */
    private List<StatusEntity> tempList =  new ArrayList<StatusEntity>();
    /**
     * Message codes shared by AsyncTaskUtil tasks and handler messages; execute and handleMessage
     * switch on the same values, so each must stay distinct.
     */
    private final int init_status = 65552;
    private final int init_status_error = 65555;
    private final int load_more = 65553;
    private final int refresh_status = 65554;
    private final int get_cookie_error = 65572;
    private final int oauth_expires = 65573;
    /**
     * Request code for LoginActivity; onActivityResult matches it to retry the cookie feed after a
     * new login.
     */
    private final int login_request = 9;
    public HotFixRecyclerView mRecylerView;
    private CustomRecyclerScrollListener onScrollListener;
    private SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Cursor sent as max_id to the timeline API and as next_cursor to the cookie feed; zero asks
     * for the newest items, and refresh and group reset it to zero.
     */
    private long max_id;
    /**
     * isLoadMore picks append versus replace in initStatus, isLoding blocks overlapping onload
     * calls, isRefreshing blocks overlapping refresh calls, and isNewInstall is true when the
     * package versionCode rose since the last run.
     */
    private boolean isLoadMore,isLoding,isNewInstall,isRefreshing;
    /**
     * Last cursor returned by a response; when it is zero during load-more, initStatus skips the
     * API and uses the cookie feed.
     */
    private long tempMaxId;
    /**
     * Page number for the cookie feed, increased before each request, reset to zero by refresh and
     * decreased again when a load-more fails.
     */
    private int mPage;
    /**
     * Last status the adapter reported as liked; updateLikeStatus refreshes its counts from the
     * database.
     */
    private StatusEntity mLikeStatus;

    /**
     * Adapter position restored when the list is shown again; loaded and saved per user id.
     */
    private int statusPosition;
    private MainActivity mainActivity;
    /**
     * "-1" selects the friends timeline and enables the local cache, "-2" the bilateral timeline,
     * and any other value is sent as list_id to the group timeline.
     */
    private String groupId = "-1";

    public static HomeFragment newInstance(){
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps statusList across configuration changes, so
        // onActivityCreated can show it again instead of reloading.
        setRetainInstance(true);
        mainActivity=(MainActivity) getActivity();
        StatusPositionTable spt = new StatusPositionTable(mainActivity);
        // Runs before onCreateView, so the saved position and isNewInstall are ready when
        // initListView hands isNewInstall to the adapter.
        statusPosition = spt.get(AppContext.getInstance().getUid());
        checkNewInsall();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the current first visible position, the same as onPause does.
        saveStatusPosition(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // A non-empty list means a retained instance already holds data, so it is shown again
            // at the saved position; otherwise init_status loads the cache or starts a refresh.
            if(!statusList.isEmpty()){
                showStatusList();
                mRecylerView.scrollToPosition(statusPosition);
            }else{
                initDatas();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity=(MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_listview_timeine, container, false);
        mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // In night mode the refresh spinner gets the dark theme background.
        if(spUtil.getNightMode()){
            mPullToRefreshLayout.setProgressBackgroundColor(R.color.dark_theme);
        }
        // Puts the spinner's end position at 1.2 times the action bar height, e.g. a 56-pixel bar
        // gives (int) 67.2 = 67.
        mPullToRefreshLayout.setProgressViewOffset(false, 0, (int) (Utils.getActionbarHeight(mainActivity) * 1.2));
        mPullToRefreshLayout.invalidate();
        // A pull goes through refresh, which does nothing while a refresh is already running.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        initListView(view);
        return view;
    }

    private void initListView(View view) {
        mRecylerView = (HotFixRecyclerView) view.findViewById(R.id.status_recyclerview);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecylerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        RecyclerView.LayoutManager mLayoutManager;
        // Tablet layout uses a two-column staggered grid; otherwise a vertical list, with a
        // divider decoration only when list item mode is "3".
        if(Utils.isTableLayout(mainActivity)){
            mLayoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
           mRecylerView.addItemDecoration(new GridItemDecoration());
        }else {
            mLayoutManager = new LinearLayoutManager(mainActivity);
            if(spUtil.getListItemMode().equals("3")) {
                mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity, 1));
            }
        }
        mRecylerView.setLayoutManager(mLayoutManager);
        // The scroll listener calls onload near the end of the list and is also used to read the
        // first and last visible positions and to report load completion or errors.
        onScrollListener = new CustomRecyclerScrollListener(mRecylerView, this);
        mRecylerView.addOnScrollListener(onScrollListener);
        // The adapter holds the same statusList reference, so changes to the list appear after
        // notifyDataSetChanged.
        adapter = new StatusRecyclerAdapter(mainActivity,statusList);
        ((StatusRecyclerAdapter) adapter).setNew(isNewInstall);
        adapter.setLikeListener(this);
        adapter.setMenuButtonClickListener(this);
        mRecylerView.setAdapter(adapter);
    }

    /**
     * Compares the installed versionCode with the one stored in the "update_log" preferences; a
     * higher value is stored and marks a new install, e.g. stored 0 on a first run with
     * versionCode 5 stores 5 and sets the flag. On an exception the flag keeps its prior value.
     */
    private void checkNewInsall() {
        try{
            SharedPreferences sp = mainActivity.getSharedPreferences("update_log", Context.MODE_APPEND);
            int app_version = sp.getInt("app_version", 0);
            int new_app_version = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode;
            if(new_app_version > app_version){
                SharedPreferences.Editor e = sp.edit();
                e.putInt("app_version", new_app_version);
                e.apply();
                isNewInstall=true;
            }else{
                isNewInstall=false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position each time the fragment leaves the foreground so a later start can
        // restore it.
        saveStatusPosition(false);
    }

    /**
     * When the list is two or more items down, it jumps to the top and resets the saved position;
     * when the first visible item is 0 or 1, a refresh starts instead. Exceptions are swallowed.
     */
    public void setListViewTop(){
        try{
            if(mRecylerView!=null&&onScrollListener!=null){
                if(onScrollListener.getFirstVisibleItemPosition(mRecylerView)>=2){
                    mRecylerView.scrollToPosition(0);
                    statusPosition = 0;
                }else{
                    refresh();
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Swaps the staged tempList into the shared statusList and restores the saved position unless
     * the version just changed.
     */
    private void showStatusList(){
        //显示数据
        try{
            statusList.clear();
            statusList.addAll(tempList);
            // The position is used only when it lies inside the new list; e.g. position 30 with 20
            // items leaves the list where it is.
            if(statusPosition<statusList.size()){
                if(!isNewInstall){
                    mRecylerView.scrollToPosition(statusPosition);
                }
            }

            if(mPullToRefreshLayout.isRefreshing()){
                mPullToRefreshLayout.setRefreshing(false);
            }

            // AppContext.LOADHOME works as a once-per-process flag: with the refresh-on-start
            // preference on, the first display of data also triggers a network refresh.
            if(!AppContext.LOADHOME&&spUtil.getRefreshHomePreference()){
                AppContext.LOADHOME=true;
                refresh();
            }

            // Notifies after the swap so the adapter sees the new contents; setOnLoadComplete lets
            // the scroll listener trigger load-more again.
            adapter.notifyDataSetChanged();
            onScrollListener.setOnLoadComplete();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandler = false;
        try{
            switch (msg.what) {
                // tempList holds cached or freshly fetched statuses ready to show.
                case init_status:
                    isRefreshing = false;
                    showStatusList();
                    break;

                case load_more:
                    if (!moreList.isEmpty()) {
                        // Pages can overlap at the cursor, so a first new item equal to the last
                        // shown one is dropped; e.g. last shown id "100" and a page
                        // "100","99","98" appends "99","98".
                        if (statusList.get(statusList.size() - 1).getId().equals(moreList.get(0).getId()))
                            moreList.remove(0);
                        statusList.addAll(moreList);
                        // Rebuilt so a later showStatusList still includes the appended items.
                        tempList = new ArrayList<StatusEntity>(statusList);
                        adapter.notifyDataSetChanged();
                        onScrollListener.setOnLoadComplete();
                        // Scrolling to the last visible position keeps the view in place after the
                        // full redraw.
                        mRecylerView.scrollToPosition(onScrollListener.getLastVisibleItemPosition(mRecylerView));
                        isLoding=false;
                    }else{
                        // Returns early without calling super.handleMessage.
                        isLoding=false;
                        return isHandler;
                    }
                    break;

                case refresh_status:
                    // Sent by execute when there is no cache or a group was chosen; clearing
                    // isLoadMore makes the fetch replace the list.
                    isLoadMore=false;
                    refresh();
                    break;

                case init_status_error:
                    isRefreshing = false;
                    isLoding = false;
                    mPullToRefreshLayout.setRefreshing(false);
                    // A failed load-more rolls mPage back so the next attempt asks for the same
                    // cookie-feed page and the scroll listener shows an error; a failed refresh
                    // shows a Snackbar whose retry action calls refresh.
                    if (isLoadMore) {
                        mPage--;
                        onScrollListener.setLoadError();
                    }else{
                        Snackbar.make(mainActivity.mCoordinatorLayout, getString(R.string.get_error), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refresh();
                            }
                        }).show();
                    }
                    break;

                case get_cookie_error:
                    // The cookie session was rejected; the dialog offers a new login with the
                    // stored user name, and the result returns to onActivityResult under
                    // login_request. The negative button and cancel do nothing.
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( getActivity(), R.style.Base_AlertDialog_AppCompat_Light);
                    AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
                    alert.setMessage(getString(R.string.login_getcookie));
                    alert.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                            Intent intent = new Intent(mainActivity,LoginActivity.class);
                            intent.putExtra("username",
                                    AccessTokenKeeper.readAccessToken(mainActivity).getUserName());
                            startActivityForResult(intent, login_request);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){

                        }
                    });
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    alert.show();
                    break;
                case oauth_expires://授权过期
                    // The code comes back through sysMesPositiveButtonEvent, which opens
                    // SplashActivity for re-authorization.
                    showChoseMes(getString(R.string.oauth_expires), oauth_expires);
                    break;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Every message is also passed to the base class, whose result is returned.
        return isHandler = super.handleMessage(msg);
    }

    /**
     * execute decides between the local cache and a network refresh for this task.
     */
    public void initDatas() {
        AsyncTaskUtil.addTask(this, mainActivity, init_status, null, false);
    }

    @Override
    public void execute(int mes, Object obj) {
        try{
            switch (mes) {
                case init_status:
                    // Only the default friends timeline uses the local cache; any group skips it.
                    if(groupId.equals("-1")){
                        try{
                            StatusTable st = new StatusTable(mainActivity);
                            tempList=st.get();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        //判断本地数据
                        if(tempList!=null&&!tempList.isEmpty()){
                            //更新spannable
                            for(StatusEntity entity:tempList){
                                // Builds the display spans of each cached entity before it reaches
                                // the adapter.
                                StatusTextUtil.setStatusSpanable(entity);
                            }
                            StatusIdTable sit = new StatusIdTable(mainActivity);
                            // Resumes paging from the cursor saved for this user; when none is
                            // saved (0), the id of the last cached status is used, e.g. a cache
                            // ending with id "4000" gives max_id 4000.
                            max_id = sit.get(AppContext.getInstance().getUid());
                            if(max_id==0){
                                max_id = Long.parseLong(tempList.get(tempList.size() -1).getId());
                            }
                            // Mirroring max_id into tempMaxId makes the next load-more use the API
                            // rather than the cookie feed.
                            tempMaxId=max_id;
                            handler.sendEmptyMessage(init_status);
                        }else{
                            // An empty or unreadable cache falls through to a network refresh.
                            handler.sendEmptyMessage(refresh_status);
                        }
                    }else{
                        //保存当前阅读位置
                        saveStatusPosition(false);
                        //重新获取数据
                        handler.sendEmptyMessage(refresh_status);
                    }
                    break;

                case refresh_status:// 刷新微博
                    initStatus();
                    break;
            }
            // The base class also runs each task after this class's work.
            super.execute(mes, obj);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of up to 20 statuses, either replacing the list or adding a load-more page.
     * The saved reading position is reset to zero before every fetch.
     */
    private void initStatus(){
        try{
            saveStatusPosition(true);
            // During load-more with no API cursor, paging continues through the cookie feed.
            if(isLoadMore&&tempMaxId==0){
                getStatisByCokiess();
            }else{
                Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
                final int count = 20;
                String url;
                if(groupId.equals("-1")){//获取最新微博
                    // Each URL carries max_id; refresh sets it to zero so the first page is the
                    // newest.
                    url ="https://api.weibo.com/2/statuses/friends_timeline.json?count="+count+"&access_token="+accessToken.getToken()+"&max_id="+max_id;
                }else if(groupId.equals("-2")){//获取双向关注用户微博
                    url ="https://api.weibo.com/2/statuses/bilateral_timeline.json?count="+count+"&access_token="+accessToken.getToken()+"&max_id="+max_id;
                }else
                {//获取群组微博
                    url="https://api.weibo.com/2/friendships/groups/timeline.json?access_token="+accessToken.getToken()+"&max_id="+max_id+"&list_id="+groupId+"&count="+count;
                }
                // doGet returns the response body, and failures are reported to onFail, which
                // posts the matching error message.
                String responseStr = HttpUtils.doGet(url, new HttpUtils.HandleCallback() {
                    @Override
                    public void onFail(int code, String message) {
                        // A 400 carrying expired_token with error_code 21327 leads to the
                        // re-authorization prompt; any other failure reports init_status_error.
                        if(code == 400&& StringUtil.isNotBlank(message)){
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(jsonObject!=null&&jsonObject.optString("error").equals("expired_token")&&jsonObject.optInt("error_code")==21327){
                                handler.sendEmptyMessage(oauth_expires);
                            }else{
                                handler.sendEmptyMessage(init_status_error);
                            }
                        }else{
                            handler.sendEmptyMessage(init_status_error);
                        }
                    }
                });
                if(StringUtil.isNotBlank(responseStr)){
                    Gson gson = new Gson();
                    StatusesInfo response = gson.fromJson(responseStr, StatusesInfo.class);
                    if(response!=null){
                        // The returned max_id is the next cursor; zero keeps the old max_id, but
                        // tempMaxId 0 sends the next load-more to the cookie feed.
                        tempMaxId = response.getMax_id();
                        //更新max_id
                        if(tempMaxId!=0){
                            max_id=tempMaxId;
                            StatusIdTable sit = new StatusIdTable(mainActivity);
                            sit.save(AppContext.getInstance().getUid(), max_id);
                        }
                        StatusTable st = new StatusTable(mainActivity);
                        if(isLoadMore){//加载更多
                            moreList = response.getStatuses();
                            if(moreList==null){
                                // A null statuses list turns off further load-more triggers from
                                // the scroll listener.
                                onScrollListener.setIsOnLoadEnable(false);
                                moreList = new ArrayList<StatusEntity>();
                            }
                            if(moreList!=null&&!moreList.isEmpty()){
                                StatusTextUtil.convertShortUrls(mainActivity,moreList);
                                for(StatusEntity entity:moreList){
                                    StatusTextUtil.setStatusSpanable(entity);
                                }
                                st.saveAll(moreList);
                                handler.sendEmptyMessage(load_more);
                            }else{
                                // An empty API page falls back to the cookie feed for further
                                // items.
                                getStatisByCokiess();
                            }
                        }else{//刷新
                            tempList =response.getStatuses();
                            if(tempList!=null){
                                StatusTextUtil.convertShortUrls(mainActivity,tempList);
                                for(StatusEntity entity:tempList){
                                    StatusTextUtil.setStatusSpanable(entity);
                                }
                                //保存数据
                                if(groupId.equals("-1")){
                                    // The table is cleared and rewritten only for the default
                                    // timeline, so the cache holds the latest friends-timeline
                                    // refresh.
                                    st.clearTable();
                                    st.saveAll(tempList);
                                }
                            }
                            //清空未读数
                            AppContext.getInstance().setStatusCount(mainActivity, 0);
                            // Broadcasts a zero count for the same notice id used by refresh;
                            // clearUnreadCount runs on a separate thread.
                            sendBrocast(1048853, 0);
                            new Thread() {
                                @Override
                                public void run() {
                                    AppContext.clearUnreadCount(mainActivity,1048853);
                                }
                            }.start();
                            handler.sendEmptyMessage(init_status);
                        }
                    }else{//未获取到数据
                        // With no parsed response, a group timeline still posts init_status; the
                        // default timeline posts nothing.
                        if(!groupId.equals("-1")){
                            handler.sendEmptyMessage(init_status);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // Any exception during the fetch posts init_status_error, which clears the flags and
            // offers a retry.
            handler.sendEmptyMessage(init_status_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the cookie feed is requested again.
        if(resultCode==Activity.RESULT_OK&&requestCode==login_request){
            try{
                getStatisByCokiess();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the mobile feed with the stored cookie and user agent, using max_id as next_cursor
     * and mPage as page. The page grows first, so after a refresh (mPage 0) the first cookie
     * request asks for page 1.
     */
    private void getStatisByCokiess() throws Exception{
        mPage++;
        moreList.clear();
        final String url="https://m.weibo.cn/index/feed?format=cards&next_cursor="+max_id+"&page="+mPage;
        final String cookie =AppContext.getInstance().getAccessToken().getCookies();
        final String userAgent =AppContext.getInstance().getAccessToken().getUserAgent();
        String responseStr = HttpUtils.doGet(url, cookie, userAgent, "https://m.weibo.cn/", new HttpUtils.HandleCallback() {
            @Override
            public void onFail(int code, String message) {
                // A 302 redirect or an embedded JSON object with ok equal to -100 counts as a
                // rejected cookie and prompts a login; isLoding is cleared so another load can
                // start.
                if(code==302){
                    isLoding=false;
                    handler.sendEmptyMessage(get_cookie_error);
                }else if(StringUtil.isNotBlank(message)&&message.contains("{")&&message.contains("}")){
                    // Takes the text from the first "{" to the first "}" inclusive, e.g.
                    // "x{"ok":-100}y" gives {"ok":-100}.
                    String errorResult = message.substring(message.indexOf("{"),message.indexOf("}")+1);
                    try{
                        JSONObject jsonObject = new JSONObject(errorResult);
                        if(jsonObject.optInt("ok")==-100){
                            isLoding=false;
                            handler.sendEmptyMessage(get_cookie_error);
                        }
                    }catch(JSONException ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        if(StringUtil.isNotBlank(responseStr)){
            // The body is a JSON array whose first element carries next_cursor and card_group.
            JSONArray response = new JSONArray(responseStr);
            if(response.length()>0){
                try {
                    JSONObject obj = response.getJSONObject(0);
                    if(obj!=null){
                        //更新max_id
                        tempMaxId=obj.optLong("next_cursor");
                        if(tempMaxId!=0){
                            max_id=tempMaxId;
                            StatusIdTable sit = new StatusIdTable(mainActivity);
                            sit.save(AppContext.getInstance().getUid(), max_id);
                        }

                        JSONArray cardGroup = obj.optJSONArray("card_group");
                        for(int i=0;i<cardGroup.length();i++){
                            JSONObject object = cardGroup.getJSONObject(i);
                            // Only cards with an mblog object become statuses; a retweeted_status
                            // inside it is attached as the repost.
                            if(object!=null&&object.optJSONObject("mblog")!=null){
                                JSONObject cardObj = object.optJSONObject("mblog");
                                StatusEntity entity = StatusUtils.getStatus(cardObj);
                                JSONObject repostObj = cardObj.optJSONObject("retweeted_status");
                                if(repostObj!=null){
                                    StatusEntity repost = StatusUtils.getStatus(repostObj);
                                    entity.setRetweeted_status(repost);
                                }
                                moreList.add(entity);
                            }
                        }
                        StatusTextUtil.convertShortUrls(mainActivity,moreList);
                        for(StatusEntity entity:moreList){
                            StatusTextUtil.setStatusSpanable(entity);
                        }

                        StatusTable st = new StatusTable(mainActivity);
                        // The page is saved to StatusTable and posted as load_more, where the
                        // overlap check runs before appending.
                        st.saveAll(moreList);
                        handler.sendEmptyMessage(load_more);
                    }
                } catch (JSONException e) {
                    // A parse failure clears isLoding so scrolling can trigger another load.
                    isLoding=false;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a full reload from the newest status. isRefreshing is cleared only by the init_status
     * and init_status_error messages, so calls made in between are ignored. The cursor, the cookie
     * page and the unread count are reset first.
     */
    public void  refresh() {
        if (!isRefreshing) {
            if(mPullToRefreshLayout!=null&&!mPullToRefreshLayout.isRefreshing()){
                mPullToRefreshLayout.setRefreshing(true);
            }
            AppContext.getInstance().setStatusCount(mainActivity, 0);
            sendBrocast(1048853, 0);
            isRefreshing = true;
            isLoadMore=false;
            max_id = 0;
            mPage=0;
            AsyncTaskUtil.addTask(this, mainActivity, refresh_status, null, false);
        }
    }

    /**
     * Sends a broadcast with action "receiver_action" carrying the notice id and count as extras.
     */
    private void sendBrocast(int noticeId,int count){
        Intent intent = new Intent();
        intent.setAction("receiver_action");
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("count", count);
        mainActivity.sendBroadcast(intent);
    }

    /**
     * Switches the timeline source: sets groupId, resets the cursor and load-more flag, and queues
     * init_status, which for a group saves the position and refreshes.
     */
    public void group(String id){
        try{
            mPullToRefreshLayout.setRefreshing(true);
            groupId=id;
            max_id = 0;
            isLoadMore = false;
            AsyncTaskUtil.addTask(this, mainActivity, init_status, null, false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With isRefresh true the position becomes 0; otherwise the first visible position is taken
     * unless it is -1 or 0, so being at the very top keeps the previous value, e.g. an earlier 12
     * stays 12. The value is stored per user id and errors are ignored.
     */
    public void saveStatusPosition(boolean isRefresh){
        try{
            if(isRefresh){
                statusPosition = 0;
            }else{
                if(mRecylerView!=null&&onScrollListener!=null){
                    int currentPosition = onScrollListener.getFirstVisibleItemPosition(mRecylerView);
                    if(currentPosition!=-1){
                        if(currentPosition!=0){
                            statusPosition = currentPosition;
                        }
                    }
                }
            }
            StatusPositionTable spt = new StatusPositionTable(mainActivity);
            spt.save(statusPosition, AppContext.getInstance().getUid());
        }catch(Exception e){

        }

    }

    @Override
    public void sysMesPositiveButtonEvent(int what) {
        super.sysMesPositiveButtonEvent(what);
        // Only the oauth_expires prompt opens SplashActivity with isReOauth set.
        if(what==oauth_expires){
            Intent intent =new Intent(mainActivity,SplashActivity.class);
            intent.putExtra("isReOauth", true);
            startActivity(intent);
        }
    }

    @Override
    public void onload() {
        // isLoding stops duplicate page requests; it is cleared by load_more, by errors and by
        // cookie failures.
        if(!isLoding){
            isLoadMore=true;
            isLoding=true;
            AsyncTaskUtil.addTask(this, mainActivity, refresh_status, null, false);
        }
    }

    @Override
    public void doLiked(StatusEntity entity) {
        // Only remembers the status; its counts are brought up to date later in updateLikeStatus.
        mLikeStatus=entity;
    }

    public void updateLikeStatus(String id){
        // When the id matches the remembered status, copies the like flag and the like, repost and
        // comment counts from the StatusTable row into the object shown in the list, then redraws.
        if(mLikeStatus!=null&&mLikeStatus.getId().equals(id)){
            StatusTable st = new StatusTable(mainActivity);
            StatusEntity entity=st.getWeibo(mLikeStatus.getId());
            if(entity!=null){
                mLikeStatus.setAttitudes_count(entity.getAttitudes_count());
                mLikeStatus.setLiked(entity.isLiked());
                mLikeStatus.setReposts_count(entity.getReposts_count());
                mLikeStatus.setComments_count(entity.getComments_count());
            }
            adapter.notifyDataSetChanged();
        }
    }

}
