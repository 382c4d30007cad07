/*
 * Lists Weibo users near the device in a pull-to-refresh list. Location updates arrive as a
 * 16781329 message on the handler, which starts a list refresh. A START pull calls refresh, which
 * resets to page 1 and queues an init_status task. An END pull bumps the page and queues the same
 * code with isLoadMore set. execute builds the nearby-users request from the stored token, page,
 * lat and lon, and its callbacks update userList and post init_status or load_more back to
 * handleMessage. The isLoding and isLoadMore flags, shared by all these paths, keep stale or
 * duplicate page loads out.
 */
package com.dordenex.happy.laugh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dordenex.happy.laugh.db.NearbyUserListInfo;
import com.dordenex.happy.laugh.db.PlaceUserEntity;
import com.dordenex.ui.widget.adapter.NearbyUserListAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.LocationUtil;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

import org.wellatra.refreshnow.widget.OnRefreshListener;
import org.wellatra.refreshnow.widget.RefreshMode;
import org.wellatra.refreshnow.widget.RefreshNowListView;
import org.wellatra.refreshnow.widget.RefreshNowProgressIndicator;

public class NearbyUserActivity extends BasicActivity implements Handler.Callback{

    public final static String TAG = "NearbyUserActivity";

    /**
     * Started in onCreate and stopped in onDestroy; given the handler so location results come
     * back as messages.
     */
    private LocationUtil util;
    private Handler handler;
    /**
     * 1-based page; incremented before each load-more and decremented again when that load fails.
     */
    private int page = 1;
    /**
     * Current result list; a load-more appends to it and a fresh load replaces it only with a
     * non-empty page.
     */
    private List<PlaceUserEntity> userList;
    private List<PlaceUserEntity> moreList;
    private NearbyUserListAdapter adapter;
    private RequestQueue requestQueue;
    private RefreshNowListView listView;
    /**
     * True while a load-more is in flight, so further END pulls are ignored; cleared by load_more
     * handling and by refresh.
     */
    private boolean isLoding;
    /**
     * Mode of the latest request; refresh sets it false, which marks any in-flight load-more as
     * stale.
     */
    private boolean isLoadMore;

    /**
     * Message codes used both for queued tasks and for handler messages.
     */
    private final int init_status = 65552;
    private final int load_more = 65553;

    /**
     * Stay "0.0" until a location arrives and are pasted into the request URL as-is.
     */
    private String lat = "0.0";
    private String lon = "0.0";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        spUtil = new SharedPreferencesUtil(this);
        if (spUtil.getNightMode()) {
            setTheme(R.style.Theme_dark);
        } else if(spUtil.getTranslateBackground()){
            setTheme(R.style.Theme_translate);
        }else{
            setTheme(R.style.Theme_light);
        }

        layout = R.layout.activity_fragment_content;
        super.onCreate(savedInstanceState);

        // Inflates the list layout into this activity's content container.
        getLayoutInflater().inflate(R.layout.fragment_home, (ViewGroup) findViewById(R.id.content));

        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        setTitle("附近的人");

        // Created with this activity as its callback, so every posted code ends up in
        // handleMessage.
        handler = new Handler(this);
        listView = (RefreshNowListView)findViewById(R.id.home_listview);
        // Image loading pauses during both scrolling and flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

        listView.setOnRefreshListener(new OnRefreshListener(){

            @Override
            public void onRefreshStart(RefreshMode mode) {

                // START reloads from page 1; END loads the next page only when no load-more is
                // already running.
                if(mode == RefreshMode.START){
                    refresh();
                }else if(mode == RefreshMode.END){
                    if(!isLoding){
                        page++;
                        isLoding = true;
                        isLoadMore = true;
                        AsyncTaskUtil.addTask(NearbyUserActivity.this, NearbyUserActivity.this, init_status, null, false);
                    }
                }
            }

            @Override
            public void onRefreshComplete() {

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                try{
                    Intent intent = new Intent(NearbyUserActivity.this,
                            UserInfoActivity.class);
                    // The click position indexes userList directly; a null list, bad index or
                    // non-numeric id throws and is only logged.
                    intent.putExtra("uid", Long.parseLong(userList.get(arg2).getId()));
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

        });
        RefreshNowProgressIndicator indicateor = (RefreshNowProgressIndicator)findViewById(android.R.id.progress);
        listView.setRefreshIndicatorView(indicateor);

        requestQueue = Volley.newRequestQueue(this);

        util = new LocationUtil(this,handler);
        // Location starts immediately; the list fills only after the location message triggers a
        // refresh.
        locate();

    }

    private void locate() {
        util.startLocate();
    }

    @Override
    protected void onDestroy() {
        // Stops location first so no new location message arrives, then cancels requests tagged
        // with this activity before stopping the queue.
        util.stopLocate();
        requestQueue.cancelAll(this);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void execute(int mes, Object obj) {
        switch(mes){
            case init_status:

                try{
                    // The query asks for 20 users per page around lat and long with range 5000; on
                    // the second page with no fix yet it carries page=2, lat=0.0 and long=0.0.
                    final String moreUrl = "https://api.weibo.com/2/place/nearby/users.json?access_token="+ AccessTokenKeeper.readAccessToken(this).getToken()
                            +"&page="+page+"&count=20&offset=1&lat="+lat+"&long="+lon+"&range=5000&sort=0";
                    // Snapshot of the mode at send time, compared in the callbacks against the
                    // current flag.
                    final boolean loadMore = isLoadMore;
                    GsonRequest<NearbyUserListInfo> userListInfoGsonRequest = new GsonRequest<NearbyUserListInfo>(moreUrl, NearbyUserListInfo.class, null, new Response.Listener<NearbyUserListInfo>(){

                        @Override
                        public void onResponse(NearbyUserListInfo response) {
                            // A refresh after this load-more was sent sets isLoadMore false, so
                            // the stale page is dropped; this guards any response delivered
                            // despite refresh's cancelAll.
                            if(loadMore && !isLoadMore){
                                return;
                            }
                            // A null response is handled like a failed request, so the refresh
                            // indicator is cleared on that path too.
                            if(response!=null){
                                // isLoadMore at request time decides whether the page is appended
                                // to the current list or replaces it.
                                if(loadMore){
                                    moreList = response.getUsers();
                                    // The page is appended only when both lists exist; otherwise
                                    // it is discarded, but load_more is still posted so isLoding
                                    // is cleared.
                                    if(userList != null && moreList != null){
                                        userList.addAll(moreList);
                                    }

                                    handler.sendEmptyMessage(load_more);
                                }else{
                                    List<PlaceUserEntity> users = response.getUsers();
                                    // An empty or null first page keeps the previous list instead
                                    // of blanking the screen.
                                    if(users != null && !users.isEmpty()){
                                        userList = users;
                                    }

                                    handler.sendEmptyMessage(init_status);
                                }
                            }else{
                                onLoadFailed(loadMore);
                            }
                        }

                    },new Response.ErrorListener(){

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onLoadFailed(loadMore);
                        }

                    });
                    // This tag is what cancelAll(this) in refresh and onDestroy matches.
                    userListInfoGsonRequest.setTag(this);

                    requestQueue.add(userListInfoGsonRequest);

                }catch(Exception e){
                    // Posted with runOnUiThread so the list view is touched on the main thread
                    // whichever thread execute runs on.
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            if(listView.isRefreshing()){
                                listView.setRefreshComplete();
                            }
                        }

                    });

                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        try{
            switch(msg.what){
                case init_status:

                    // Each init_status builds a new adapter over userList; with no users the
                    // previous adapter stays and only the refresh indicator is cleared.
                    if (userList != null && !userList.isEmpty()) {
                        adapter = new NearbyUserListAdapter(this, requestQueue, userList, listView);
                        // The list-animation preference picks between an animated adapter setup
                        // and a plain setAdapter.
                        if(spUtil.getListViewanimationPreference()){
                            Utils.setListAdapter(NearbyUserActivity.this,listView,adapter);
                        }else{
                            listView.setAdapter(adapter);
                        }
                    }

                    if (listView.isRefreshing()) {
                        listView.setRefreshComplete();
                    }
                    break;
                case load_more:
                    // Clearing the flag here, on success or failure, is what lets the next END
                    // pull load again.
                    isLoding = false;
                    if (adapter != null) {
                        // Redraws the rows after the new page was appended to userList.
                        adapter.notifyDataSetChanged();
                    }
                    if (listView.isRefreshing()) {
                        listView.setRefreshComplete();
                    }
                    break;
                case 16781329:
                    // location obtained
                    listView.startRefresh();
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Returning false leaves the message unconsumed by the callback.
        return false;
    }


    private void refresh(){

        // Cancels in-flight tagged requests and resets paging so the reload starts clean from page
        // 1.
        requestQueue.cancelAll(this);
        isLoadMore = false;
        isLoding = false;
        page = 1;
        AsyncTaskUtil.addTask(NearbyUserActivity.this, NearbyUserActivity.this, init_status, null, false);

    }

    /**
     * A failed load-more rolls the page back so the next END pull retries it: page 3 fails, page
     * becomes 2, and the next pull asks for 3 again. Stale load-more failures are ignored, and a
     * failed fresh load posts init_status so the indicator is cleared.
     */
    private void onLoadFailed(boolean loadMore){
        if(loadMore){
            if(!isLoadMore){
                return;
            }
            page--;
            handler.sendEmptyMessage(load_more);
        }else{
            handler.sendEmptyMessage(init_status);
        }
    }

    @Override
    public void showChoseMes(String mes,final int what) {

        // Only the positive button acts, passing what to sysMesPositiveButtonEvent; the negative
        // button and cancel do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.system_info));
        builder.setMessage(mes);
        builder.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sysMesPositiveButtonEvent(what);
            }
        });

        builder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.show();

    }

    /**
     * Ignores null locations; otherwise it stores the coordinates as strings for the next request
     * and posts 16781329 to start a refresh.
     */
    public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
            System.out.println("++++++++++++++++++++"+lat+";"+lon);
            handler.sendEmptyMessage(16781329);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

}
