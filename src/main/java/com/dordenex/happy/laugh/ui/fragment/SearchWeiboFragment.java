/*
 * Searches the remote status feed for a keyword, or shows a clickable list of hot search terms
 * when no keyword is given. Work is queued through AsyncTaskUtil with a message code. execute
 * fetches and parses the data, then posts handler messages that handleMessage applies to the
 * recycler. statusList holds the shown results and moreList carries each extra page. page,
 * isLoadMore and isLoding must stay in step so a page can be appended or retried. A missing cookie
 * or a logged-out reply brings up a login prompt, and a successful login reruns the query.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordenex.happy.laugh.LoginActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SearchActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.SearchRecyclerAdapter;
import com.dordenex.ui.widget.adapter.StringRecyclerViewAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索微博
 */
public class SearchWeiboFragment extends BasicStatusFragment implements CustomRecyclerScrollListener.onLoadListener {
    /**
     * Calls onload when scrolling nears the end; it must get setOnLoadComplete after each appended
     * page.
     */
    private CustomRecyclerScrollListener onScrollListener;
	private SearchActivity mainActivity;
	/**
	 * Current query, kept so it can be run again after the user logs in.
	 */
	private String q;
	/**
	 * Holds only the latest extra page. execute fills it, and handleMessage appends it to
	 * statusList and uses its size to pick the scroll position.
	 */
	private List<StatusEntity> moreList;
	/**
	 * Tells execute whether to fill moreList or build a fresh list. isLoding blocks a second
	 * load-more while one is pending.
	 */
	private boolean isLoadMore;
	private boolean isLoding;
	/**
	 * These codes are both the task ids given to AsyncTaskUtil and the what values read by
	 * handleMessage.
	 */
	private final int init_status = 0x10010;
	private final int load_more = 0x10011;
    private final int init_hot_weibo = 0x10092;
    private final int get_hotstatus_error = 0x10086;
    /**
     * Request code for LoginActivity, matched again in onActivityResult.
     */
    private final int login_request = 0x9;
    private HotFixRecyclerView mRecylerView;
    /**
     * Titles of the hot search entries, rebuilt on each getHotSearch call.
     */
    private List<String> mHotSearchList;
    /**
     * One-based page number. It is reset to 1 by each new search, raised before a load-more, and
     * lowered again when that page fails.
     */
    private int page = 1;
    
	/**
	 * The arguments may carry a "q" query, which onActivityCreated reads to choose between
	 * searching and showing hot terms.
	 */
	public static SearchWeiboFragment newInstance(Bundle args) {
	    SearchWeiboFragment fragment = new SearchWeiboFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a SearchActivity, because later code calls its setText and
		// getSupportFragmentManager.
		mainActivity = (SearchActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_recyclerview_notrefresh, container, false);
	    initListView(view);
    
        // The results adapter wraps the inherited statusList, so handleMessage only has to change
        // that list and notify.
        adapter = new SearchRecyclerAdapter(mainActivity, statusList);
        mRecylerView.setAdapter(adapter);
        adapter.setMenuButtonClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		q = getArguments().getString("q");
		// A blank or missing query falls back to the hot search list.
		if(StringUtil.isNotBlank(q)){
		    searchWeibo( q );
		} else {
		    searchHot();
		}
	}
	
	private void initListView( View rootView ) {
        mRecylerView = (HotFixRecyclerView) rootView.findViewById(R.id.scroll);
        mRecylerView.setDrawingCacheEnabled(true);
        mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecylerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setScrollbarFadingEnabled(true);
        
        RecyclerView.LayoutManager mLayoutManager; 
        // Tablet layouts get a two-column staggered grid; all other layouts get a single vertical
        // list.
        if(Utils.isTableLayout(mainActivity)) {
            mLayoutManager = new StaggeredGridLayoutManager( 2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new LinearLayoutManager(mainActivity);
        }
        mRecylerView.setLayoutManager( mLayoutManager );
        
        onScrollListener = new CustomRecyclerScrollListener( mRecylerView, this);
        mRecylerView.addOnScrollListener(onScrollListener);
	}
	
    /**
     * Starts a new search from page 1 and clears both paging flags, so a stuck load-more cannot
     * block it. A blank query only shows a tip.
     */
    public void searchWeibo(String query){
        q = query;
        page = 1;
        isLoadMore = false;
        isLoding = false;
        if( StringUtil.isNotBlank( query )) {
            // The same query is also handed to the adapter through searchUser before the network
            // task is queued.
            // The hot-search list may have taken the recycler; the results go back into it.
            if(adapter != null && mRecylerView.getAdapter() != adapter) mRecylerView.setAdapter(adapter);
            if(adapter != null) ((SearchRecyclerAdapter)adapter).searchUser(query);
    		AsyncTaskUtil.addTask(this, this, init_status, null, true);
	    } else {
			showMsg(getString(R.string.input_keyword_tips));
		}
    }

	private void searchHot() {
	    AsyncTaskUtil.addTask(this, this, init_hot_weibo, null, true);
	}
	
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			try {
				// A fresh search fills fresh, a load-more fills moreList, so the visible list is
				// only replaced or extended later on the handler.
				List<StatusEntity> fresh = new ArrayList<StatusEntity>();
				if(isLoadMore) {
					if(moreList == null) moreList = new ArrayList<StatusEntity>();
					moreList.clear();
				}
				// The whole containerid is URL-encoded as one parameter value. For example, q
				// "cat" on page 2 gives "100103&type=2&q=cat&page=2", sent as
				// 100103%26type%3D2%26q%3Dcat%26page%3D2.
				String containerid = "100103&type=2&q=" + q + "&page=" + page;
				String url = "https://m.weibo.cn/container/getIndex?containerid=" + URLEncoder.encode(containerid, "UTF-8");
	    	    
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
				String cookie = accessToken.getCookies();
				String userAgent = accessToken.getUserAgent();
				// Without a cookie no request is sent and the login prompt is shown.
				if (StringUtil.isBlank(cookie)) {
					handler.sendEmptyMessage(get_hotstatus_error);
					return;
				}
				String responseStr = HttpUtils.doGet(url, cookie, userAgent, "https://m.weibo.cn/",
	                new HttpUtils.HandleCallback() {
	                    @Override
	                    public void onFail(int code, String message) {
	                        // A redirect, or an error body whose ok field is -100, counts as
	                        // logged out. The JSON is cut from the first "{" to the first "}", so
	                        // a message such as error {"ok":-100} yields {"ok":-100}.
	                        if(code == 302) {
	                            handler.sendEmptyMessage(get_hotstatus_error);
	                        } else if(!StringUtil.isBlank(message) && message.contains("{") && message.contains("}")) {
	                            String errorResult = message.substring(message.indexOf("{"), message.indexOf("}") + 1);

	                            try {
	                                if(new JSONObject( errorResult ).optInt("ok") == -100){
	                                    handler.sendEmptyMessage(get_hotstatus_error);
	                                }
	                            } catch (JSONException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    }
	                });
				if(StringUtil.isNotBlank( responseStr )) {
					JSONObject response = new JSONObject( responseStr );
					JSONArray card = response.optJSONArray("cards");
					
					// Only the first card's card_group is read, and entries without an mblog
					// object are skipped.
					if(card!=null && card.length()>0){
						JSONObject cardGrpupObj = card.getJSONObject(0);
						JSONArray cardGrpup = cardGrpupObj.optJSONArray("card_group");
					
						if(cardGrpup!=null && cardGrpup.length()>0){
							
				            for(int i = 0; i < cardGrpup.length(); i++)
				            {
				                JSONObject object = cardGrpup.getJSONObject(i);
				                if(object == null)continue;
				                
				                JSONObject cardObj = object.optJSONObject("mblog");
				                if(cardObj == null)continue;
					            StatusEntity entity = StatusUtils.getStatus( cardObj );
					            
				                JSONObject repostObj = cardObj.optJSONObject("retweeted_status");   
					            // A repost's original status is parsed the same way and attached
					            // to the entity.
					            if(repostObj != null ){
					                StatusEntity repost = StatusUtils.getStatus(repostObj);
					                entity.setRetweeted_status(repost);
					            }
					            
			                    if(isLoadMore){
			                        moreList.add( entity );
			                    }else {
		                            fresh.add( entity );
			                    }
        					}
					     }
					}
	                    
                    // Short links are expanded and text spans built here, so the handler only has
                    // to swap or extend the list.
                    if(isLoadMore){
                        StatusTextUtil.convertShortUrls(mainActivity, moreList);
                        for(StatusEntity entity : moreList) {
                            StatusTextUtil.setStatusSpanable(entity);
                        }
                        handler.sendEmptyMessage(load_more);
                    } else {
                        StatusTextUtil.convertShortUrls(mainActivity, fresh);
                        for(StatusEntity entity : fresh) {
                            StatusTextUtil.setStatusSpanable(entity);
                        }
                        // A fresh list travels as the message object; a load-more relies on the
                        // moreList field instead.
                        handler.obtainMessage(init_status, fresh).sendToTarget();
                    }
				} else if(isLoadMore) {
					// A failed page is asked for again on the next scroll.
					page = page - 1;
					isLoding = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(isLoadMore) {
					page = page - 1;
					isLoding = false;
				}
			}
			break;
		case init_hot_weibo:
			getHotSearch();
			break;
		default:
			break;
		}
		// The base execute runs for every code after this fragment's own handling.
		super.execute(mes, obj);
	}

	/**
	 * Collects title_sub from every group entry of the card whose itemid is "hot_search". It posts
	 * init_hot_weibo even when no titles were found.
	 */
	private void getHotSearch() {
	    mHotSearchList = new ArrayList<String>();
	    try {
	        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
	        String cookie = accessToken.getCookies();
	        String userAgent = accessToken.getUserAgent();
	        if (StringUtil.isBlank(cookie)) {
	                handler.sendEmptyMessage(get_hotstatus_error);
	        } else {
	            String responseStr = HttpUtils.doGet("https://m.weibo.cn/container/getIndex?containerid="
	                    + "106003type=1", cookie, userAgent, "https://m.weibo.cn/", null);
	            if (StringUtil.isNotBlank(responseStr)) {
	                JSONObject response = new JSONObject( responseStr );
	                JSONArray cardArray = response.optJSONArray("cards");
	                JSONObject jsonObject = cardArray.getJSONObject(0);
	                JSONArray card = jsonObject.getJSONArray("card_group");
	                if(card!=null && card.length() > 0) {

                        for (int i = 0; i < card.length(); i++) {
                            JSONObject object = card.getJSONObject(i);
                            if (object != null && "hot_search".equals(object.optString("itemid"))){
                                JSONArray groupArray = object.optJSONArray("group");
                                if(groupArray!=null && groupArray.length()>0) {
                                    for (int j = 0; j < groupArray.length(); j++) {
                                        JSONObject obj = groupArray.getJSONObject(j);
                                        if (obj != null) {
                                            mHotSearchList.add(obj.optString("title_sub"));
                                        }
                                    }
                                }
                            }
                        }
                    }
	            }
	            handler.sendEmptyMessage(init_hot_weibo);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch(msg.what){
            case init_status:
                // A fresh search replaces the whole list rather than adding to it.
                if(statusList == null) statusList = new ArrayList<StatusEntity>();
                statusList.clear();
                statusList.addAll((List<StatusEntity>) msg.obj);
                adapter.notifyDataSetChanged();
                break;
            case load_more:
                // With 20 items shown and 10 new ones, the list grows to 30 and scrolls to
                // position 20, the first new item.
                isLoding = false;
                statusList.addAll(moreList);
                if(adapter != null) adapter.notifyDataSetChanged();
                onScrollListener.setOnLoadComplete();
                mRecylerView.scrollToPosition( statusList.size() - moreList.size() );
                break;
            case get_hotstatus_error:
                // Choosing yes opens LoginActivity with the stored user name. Its result returns
                // through onActivityResult under login_request.
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Base_AlertDialog_AppCompat_Light);
                AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
                alert.setMessage(getString(R.string.login_getcookie));
                alert.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(mainActivity, LoginActivity.class);
                        intent.putExtra("username", AccessTokenKeeper.readAccessToken(mainActivity).getUserName());
                        startActivityForResult(intent, login_request);
                    }
                });

                alert.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();
                break;
            case init_hot_weibo:
                try {
                    // An empty hot list leaves the current adapter in place.
                    if (mHotSearchList != null && !mHotSearchList.isEmpty()) {
                        final StringRecyclerViewAdapter hotAdapter = new StringRecyclerViewAdapter(getActivity(), mHotSearchList);
                        hotAdapter.setOnItemClickListener(new StringRecyclerViewAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, String value) {
                                // Tapping a term copies it into the activity's search text and
                                // runs it; searchWeibo puts the results adapter back.
                                mainActivity.setText(value);
                                searchWeibo(value);
                            }
                        });
                        // The user fragment's commit goes through while its header is still shown.
                        mainActivity.getSupportFragmentManager().executePendingTransactions();
                        mRecylerView.setAdapter(hotAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    	return super.handleMessage(msg);
    }

    /**
     * The page number is raised first, so a failure in execute can step it back.
     */
    private void loadMore() {
        // The guard stops further scroll events from queueing the same page again while one
        // load is pending.
        if (isLoding)
            return;
        isLoding = true;
        page = page + 1;
        isLoadMore = true;
        AsyncTaskUtil.addTask(this, this, init_status, null, false);
    }

	@Override
	public void onload() {
		loadMore();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login with login_request reruns the current query, from page 1.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {

            case login_request:
                searchWeibo(q);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
