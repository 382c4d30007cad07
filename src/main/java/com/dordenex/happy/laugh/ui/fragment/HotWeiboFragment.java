/*
 * Loads a paged feed of popular Weibo posts from the mobile site's JSON endpoint and shows it in a
 * RecyclerView with pull-to-refresh and paging when the list is scrolled to its end. Network work
 * runs through AsyncTaskUtil, which calls execute, which runs initStatus; initStatus parses the
 * response into StatusEntity objects and posts a message to handler, and handleMessage applies the
 * result on the UI thread. The two sides share page, isLoadMore, isLoding, moreList and the
 * inherited statusList. A missing cookie, an unparsable response or a failure body whose "ok" is
 * -100 opens a dialog that offers to log in, and a successful login reloads the feed.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.LoginActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.menu.OnMenuItemClickListener;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.StatusRecyclerAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动端热门微博碎片
 *
 */
public class HotWeiboFragment extends BasicStatusFragment implements BasicFragment.MenuButtonClickListener, OnMenuItemClickListener, CustomRecyclerScrollListener.onLoadListener{

	/**主界面**/
	private BasicActivity mainActivity;

	/**下拉刷新部件**/
	private SwipeRefreshLayout mPullToRefreshLayout;

	/**滑动结束监听器**/
	private CustomRecyclerScrollListener onScrollListener;

	/**新数据**/
	private List<StatusEntity> moreList = new ArrayList<StatusEntity>();

	/**RecylerView**/
	private HotFixRecyclerView mRecylerView;

	/**请求类型**/
	private final int init_status = 65552;

	/**
	 * Posted after a further page has been parsed into moreList; handleMessage appends it to
	 * statusList.
	 */
	private final int load_more = 65553;

	/**
	 * Posted for a blank cookie, an unparsable response or an "ok" of -100; handleMessage answers
	 * it with the login dialog.
	 */
	private final int get_hotstatus_error = 65558;

	/**
	 * Request code for LoginActivity, matched in onActivityResult to reload the feed once login
	 * succeeds.
	 */
	private final int login_request = 9;

	/**当前页码**/
	private int page = 1;

	/**是否加载更多**/
	/**是否正在加载**/
	private boolean isLoadMore,isLoding;

	/**
	 * Kept public and without arguments so the framework can recreate the fragment; newInstance
	 * adds no arguments.
	 */
	public HotWeiboFragment(){

	}

	public static HotWeiboFragment newInstance(){
		final HotWeiboFragment fragment = new HotWeiboFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BasicActivity or this cast throws. spUtil is set here because
		// initListView reads the list item mode from it, and onCreateView runs after onCreate.
		mainActivity = (BasicActivity) getActivity();
		spUtil=new SharedPreferencesUtil(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

		initListView(view);

		mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);

		// A pull gesture goes through refresh, which resets paging to the first page.
		ThemeUtil.setSwipeRefreshStyle(mainActivity, mPullToRefreshLayout);

		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		return view;
	}

	/**
	 *
	 * @param rootView
	 * 初始化ListView视图及适配器
	 *
	 */
	@SuppressWarnings("static-access")
	private void initListView(View rootView){
		mRecylerView = (HotFixRecyclerView) rootView.findViewById(R.id.status_recyclerview);
		//设置启用缓存
		mRecylerView.setDrawingCacheEnabled(true);
		mRecylerView.setDrawingCacheQuality(mRecylerView.DRAWING_CACHE_QUALITY_HIGH); //设置缓存QUALITY模式
		mRecylerView.setPersistentDrawingCache(mRecylerView.PERSISTENT_ALL_CACHES); //设置缓存模式

		mRecylerView.setHasFixedSize(true);
		mRecylerView.setScrollbarFadingEnabled(true);

		RecyclerView.LayoutManager mLayoutManager;

		// When Utils.isTableLayout is true the posts are laid out in two staggered vertical
		// columns; otherwise in a single list.
		if(Utils.isTableLayout(mainActivity)){
			mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		}else{
			mLayoutManager = new LinearLayoutManager(mainActivity);
		}

		mRecylerView.setLayoutManager(mLayoutManager);

		// The listener calls onload on this fragment when the end of the list is reached, which
		// leads to loadMore.
		onScrollListener = new CustomRecyclerScrollListener(mRecylerView,this);
		mRecylerView.addOnScrollListener(onScrollListener);

		// Dividers are drawn only in list item mode "3" and only for the single-column layout.
		if (spUtil.getListItemMode().equals("3")&&!Utils.isTableLayout(mainActivity)) {
			// 分割线
			mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity,1));
		}

		// The adapter is built on statusList itself, so handleMessage changes that list and then
		// calls notifyDataSetChanged instead of handing over a new list.
		adapter = new StatusRecyclerAdapter(mainActivity,statusList);
		adapter.setMenuButtonClickListener(this);
		mRecylerView.setAdapter(adapter);
	}

	/**
	 * Starts the first load once the activity exists; page is 1 and isLoadMore is false at this
	 * point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//初始化加载
		AsyncTaskUtil.addTask(this, this, init_status,null,false);
	}

	/**
	 * 加载热门微博
	 */
	private void initStatus(){

		try {
			// One request code serves both first load and paging; isLoadMore picks the target
			// list. statusList backs the adapter, so a first page is built in fresh and moreList
			// holds the next page until handleMessage puts either into it on the UI thread.
			List<StatusEntity> fresh = new ArrayList<StatusEntity>();
			if(isLoadMore){
				moreList.clear();
			}
			// page is 1 after refresh, and each loadMore raises it by one before this request is
			// built.
			String url = "https://m.weibo.cn/page/pageJson?containerid=102803&page="+page;
			Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(mainActivity);
			String cookie = token.getCookies();
			String userAgent = token.getUserAgent();
			// Without a cookie no request is made and the login dialog is shown instead.
			if(StringUtil.isBlank(cookie)){
				handler.sendEmptyMessage(get_hotstatus_error);
			}else{
				// Failures reach onFail inside this call; a body that comes back is parsed below
				// on this same worker thread.
				String responseStr = HttpUtils.doGet(url,cookie,userAgent,"https://m.weibo.cn/",new HttpUtils.HandleCallback() {
					@Override
					public void onFail(int httpCode, String result) {
						if(!StringUtil.isBlank(result)){
							if(result.contains("{") && result.contains("}")){
								// Cuts from the first '{' to the first '}' in the failure body.
								// Only an "ok" of -100 leads to the login prompt; any other failure
								// is reported as an error.
								String errorResult = result.substring(result.indexOf("{"),result.indexOf("}") + 1);
								JSONObject errorResultObj;
								try {
									errorResultObj = new JSONObject(errorResult);
									int ok = errorResultObj.optInt("ok");
									if(ok == -100){
										isLoding = false;
										handler.sendEmptyMessage(get_hotstatus_error);
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						handler.sendEmptyMessage(do_error);
					}
				});

				if(StringUtil.isNotBlank(responseStr)){

					JSONObject response = null;

					// If parsing fails, response stays null, so the card loop is skipped and only
					// the login dialog is triggered.
					try {
						response = new JSONObject(responseStr);
					} catch (JSONException e) {
						e.printStackTrace();
						isLoding = false;
						handler.sendEmptyMessage(get_hotstatus_error);
					}

					if(response != null){
						// Expected shape: a "cards" array whose entries each hold a "card_group";
						// only the first group element of each card is read, and cards with no
						// "mblog" are skipped.
						JSONArray card = response.optJSONArray("cards");
						if(card != null && card.length()>0){
							for(int i=0,len=card.length();i<len;i++){
								JSONObject cardJSONObject = card.getJSONObject(i);
								if(cardJSONObject != null){
									JSONArray cardGroup = cardJSONObject.optJSONArray("card_group");
									if(cardGroup != null && cardGroup.length() >0){
										JSONObject object = cardGroup.getJSONObject(0);
										if(object != null){
											JSONObject cardObj = object.optJSONObject("mblog");
											if(cardObj == null) continue;
											StatusEntity entity = StatusUtils.getStatus(cardObj);
											// A reposted post is parsed the same way and attached
											// to the post that wraps it.
											JSONObject repostObj = cardObj.optJSONObject("retweeted_status");
											if(repostObj != null){
												StatusEntity repost = StatusUtils.getStatus(repostObj);
												entity.setRetweeted_status(repost);
											}
											if(isLoadMore){
												moreList.add(entity);
											}else{
												fresh.add(entity);
											}
										}
									}
								}
							}
						}

						// Short links and spans are prepared here on the worker thread, so
						// handleMessage only copies finished entities into the list.
						if(isLoadMore){
							StatusTextUtil.convertShortUrls(mainActivity, moreList);
							for(StatusEntity entity : moreList){
								StatusTextUtil.setStatusSpanable(entity);
							}
							handler.sendEmptyMessage(load_more);
						}else{
							StatusTextUtil.convertShortUrls(mainActivity, fresh);
							for(StatusEntity entity : fresh){
								StatusTextUtil.setStatusSpanable(entity);
							}
							// The new first page travels as msg.obj, leaving statusList untouched
							// until the UI thread replaces its contents.
							handler.obtainMessage(init_status, fresh).sendToTarget();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(do_error);
		}
	}

	/**
	 *
	 * @param mes拓展消息标识
	 * @param obj
	 * 为AsyncTaskUtil类的扩展
	 *
	 */
	@Override
	public void execute(int mes,Object obj) {
		// Only init_status has local work; every code, init_status included, is also passed on to
		// super.execute.
		try {
			switch (mes) {
				case init_status:
					initStatus();
					break;
			}

			super.execute(mes,obj);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 *
	 * @param msg
	 * 处理界面消息
	 */
	@Override
	public boolean handleMessage(Message msg) {

		try {
			switch (msg.what) {
				case init_status:
					// Ends the pull-to-refresh spinner if this first page came from a pull.
					if (mPullToRefreshLayout.isRefreshing()) {
						mPullToRefreshLayout.setRefreshing(false);
					}
					// A load-more that was pending when a refresh started arrives as this page.
					isLoding = false;
					statusList.clear();
					statusList.addAll((List<StatusEntity>) msg.obj);
					adapter.notifyDataSetChanged();
					onScrollListener.setOnLoadComplete();
					break;
				case load_more:
					// The new page is appended after the existing posts rather than replacing
					// them.
					statusList.addAll(moreList);
					adapter.notifyDataSetChanged();
					onScrollListener.setOnLoadComplete();
					//滚动到新加载的第一项
					mRecylerView.scrollToPosition(statusList.size() - moreList.size());
					// isLoding is cleared here, on the error paths or when a first page arrives, so
					// loadMore stays blocked until a page arrives or fails.
					isLoding = false;
					break;
				case do_error:
					// A failed page is asked for again on the next scroll.
					if (isLoadMore) {
						// Example: if loading page 3 fails, page goes back to 2, and the next
						// loadMore asks for page 3 again.
						page--;
						onScrollListener.setLoadError();
					}
					isLoding = false;
					mPullToRefreshLayout.setRefreshing(false);
					break;
				case get_hotstatus_error:
					isLoding = false;
					mPullToRefreshLayout.setRefreshing(false);
					// The dialog is built on the light AppCompat alert style wrapped around the
					// current activity.
					ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),R.style.Base_AlertDialog_AppCompat_Light);
					AlertDialog.Builder alert = new AlertDialog.Builder(contextThemeWrapper);
					alert.setMessage(getString(R.string.login_getcookie));
					alert.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(mainActivity, LoginActivity.class);
							// The stored user name goes to LoginActivity under "username" so the
							// login screen can use it.
							intent.putExtra("username", AccessTokenKeeper.readAccessToken(mainActivity).getUserName());
							startActivityForResult(intent,login_request);
						}
					});
					alert.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// do nothing
						}
					});
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
					alert.show();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.handleMessage receives every message, including those whose handling above threw.
		return super.handleMessage(msg);
	}

	/**
	 * 刷新列表
	 */
	private void refresh() {
		// The spinner is switched on here so the same code path also shows it for refreshes
		// started in code.
		mPullToRefreshLayout.setRefreshing(true);
		isLoadMore = false;
		// Paging starts over; isLoding is not changed here, and it is cleared when the first page
		// arrives.
		page = 1;
		AsyncTaskUtil.addTask(this, this,init_status,null,false);
	}

	/**
	 * 加载更多
	 */
	private void loadMore(){
		// While a page is loading, further end-of-list events are ignored, so a page number is
		// never skipped.
		if(!isLoding){
			page ++;
			isLoadMore = true;
			isLoding = true;
			AsyncTaskUtil.addTask(this, this,init_status,null,false);
		}
	}

	@Override
	public void onload() {
		//滑动到最后时加载更多
		loadMore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login starts a reload; cancelling the login screen leaves the list as
		// it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case login_request:
					AsyncTaskUtil.addTask(this, mainActivity, init_status,null,false);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
