/*
 * Shows the reposts of one status, whose id arrives as the "id" intent extra, as a paged list with
 * pull-to-refresh and load-more on scroll. A refresh and an end-of-list scroll both queue the
 * init_status task through UICore.eventTask. execute then sends a Volley request whose response
 * posts either init_status or load_more to the handler, and handleMessage builds or extends the
 * adapter. The fields page, isLoadMore, noMore, statusList and moreList carry the paging state
 * between these steps. The delete path posts through HttpUtils and then removes the entry at
 * selectedItem.
 */
package com.dordenex.happy.laugh;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import android.view.Menu;
import android.view.MenuItem;
import com.android.volley.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.RepostStatusesInfo;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.ui.widget.PullToRefreshAttacher;
import com.dordenex.ui.widget.adapter.RepostStatusListAdapter;
import com.dordenex.ui.widget.adapter.SwingBottomInAnimationAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.UICore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class RepostStatusListActivity extends BasicActivity implements
		Handler.Callback, PullToRefreshAttacher.OnRefreshListener {

	public static final String TAG = RepostStatusListActivity.class
			.getSimpleName();

	private RequestQueue requestQueue;
	private Handler handler;
	private ListView listView;
	private RepostStatusListAdapter adapter;
	private List<StatusEntity> statusList;
	private List<StatusEntity> moreList; // 加载更多的列表
	/**
	 * Status whose reposts are listed; 0 when no id was passed, in which case onCreate starts no
	 * refresh.
	 */
	private long id;
	/**
	 * One-based page number sent with each request; the scroll listener raises it before a
	 * load-more and the error listener lowers it again.
	 */
	private int page = 1;
	/**
	 * Message codes used both as execute's mes argument and as the handler's what, so each must
	 * differ from the others; menu_repost is instead an options menu item id.
	 */
	private final int init_status = 0x00010010;
	private final int load_more = 0x00010011;
	private final int delete_status = 0x00010012;

	private final int menu_repost = 0x00010013;

	/**
	 * Chooses whether a response replaces statusList or is appended through moreList; cleared on
	 * refresh.
	 */
	private boolean isLoadMore;
	/**
	 * Set once a page comes back empty, which stops further scroll loads until the next refresh
	 * resets it.
	 */
	private boolean noMore;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Index into statusList of the entry that delete_status removes, both on the server and
	 * locally.
	 */
	private int selectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_fragment_content;
		super.onCreate(savedInstanceState);
		// Puts the list layout into the base layout's content container; home_listview is only
		// found after this inflation.
		getLayoutInflater().inflate(R.layout.fragment_home, (ViewGroup) findViewById(R.id.content));
		Bundle bunlde = getIntent().getExtras();
		if (bunlde != null) {
			// Falls back to 0 when the extra is missing.
			this.id = bunlde.getLong("id", 0l);
		}
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		setTitle("转发的微博列表");
		requestQueue = Volley.newRequestQueue(this);
		handler = new Handler(this);
		listView = (ListView) findViewById(R.id.home_listview);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is used directly as an index into statusList; the catch also
				// absorbs an out-of-range position, such as a tap on the footer row.
				Intent i = null;
				try {
					// 如果CAB正在显示中,点击列表项时取消该CAB
					if (adapter != null && adapter.mActionMode != null) {
						listView.clearChoices();
						adapter.mActionMode.finish();
						// Cleared so the next tap opens the detail screen rather than trying to
						// close the action mode again.
						adapter.mActionMode = null;
					} else {
						i = new Intent(RepostStatusListActivity.this,
								StatusDetailActivity.class);
						i.putExtra("id",
								Long.parseLong(statusList.get(arg2).getId()));
						i.putExtra("status", (Serializable) statusList.get(arg2));
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
		// Registers this activity as the refresh listener, so a pull calls onRefreshStarted.
		mPullToRefreshAttacher.addRefreshableView(listView, this);
		loadMoreView = (CustomAnimationView) LayoutInflater.from(this).inflate(
				R.layout.refreshable_list_footer, null);
		// The footer stays hidden until a page load starts; its visibility also serves as the
		// in-flight guard in onScrollStateChanged.
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		if (this.id != 0) {
			// With an id, the list opens in the refreshing state; with none, nothing is loaded
			// here.
			mPullToRefreshAttacher.setRefreshStart(listView);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int[] attrs = new int[] { R.attr.sd_btn_ret };
		// Resolves the theme attribute to the current theme's drawable; the TypedArray is recycled
		// once the icon is read.
		TypedArray ta = obtainStyledAttributes(attrs);
		menu.add(Menu.NONE, menu_repost, Menu.NONE, "转发")
				.setIcon(ta.getDrawable(0))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		ta.recycle();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// 转发当前微博
		else if (item.getItemId() == menu_repost) {
			Intent i = new Intent(this, NewActivity.class);
			i.putExtra("id", this.id);
			startActivity(i);
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			String url = null;
			try {
				// The URL is built only when an id is known; 20 items per page, so page 2 asks for
				// items 21 to 40.
				if (this.id != 0)
					url = "https://api.weibo.com/2/statuses/repost_timeline.json?access_token="
							+ AccessTokenKeeper.readAccessToken(this).getToken()
							+ "&page=" + page + "&count=20&id=" + this.id;
				// The request is tagged with this activity so that cancelAll(this) in
				// onRefreshStarted and onDestroy can drop it.
				requestQueue.add(new GsonRequest<RepostStatusesInfo>(url,
						RepostStatusesInfo.class, null,
						new Response.Listener<RepostStatusesInfo>() {
							@Override
							public void onResponse(
									RepostStatusesInfo statusesInfo) {
								if (statusesInfo != null) {
									// When paging, the new page is kept in moreList, which the
									// load_more message appends to the adapter's statusList.
									if (isLoadMore) {
										moreList = statusesInfo.getStatuses();
										// An empty page sets noMore, but load_more is still sent
										// so the footer gets hidden.
										if (moreList.isEmpty())
											noMore = true;
										handler.sendEmptyMessage(load_more);
									} else {
										statusList = statusesInfo.getStatuses();
										handler.sendEmptyMessage(init_status);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Undoes the increment from the scroll listener, so a failed page
								// 3 drops back to 2 and the next end-of-list scroll asks for 3
								// again.
								if (isLoadMore)
									page--;
								mPullToRefreshAttacher.setRefreshComplete();
								loadMoreView.setVisibility(View.GONE);
							}
						}).setTag(RepostStatusListActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case delete_status:
			// The delete runs as a direct POST; success means a non-blank reply that parses into a
			// non-null StatusEntity, and only then is the local entry removed.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token", AccessTokenKeeper.readAccessToken(
					RepostStatusListActivity.this).getToken());
			paramsMap.put("id", statusList.get(selectedItem).getId());
			String destroyResult = HttpUtils
					.doPost(RepostStatusListActivity.this,
							"https://api.weibo.com/2/statuses/destroy.json",
							paramsMap);
			if (StringUtil.isNotBlank(destroyResult)) {
				Gson gson = new Gson();
				StatusEntity destroyStatus = gson.fromJson(destroyResult,
						StatusEntity.class);
				if (destroyStatus != null) {
					handler.sendEmptyMessage(delete_status);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				mPullToRefreshAttacher.setRefreshComplete();
				loadMoreView.setVisibility(View.GONE);
				// A null or empty result keeps whatever adapter is already set; otherwise a new
				// adapter replaces it.
				if (statusList != null && !statusList.isEmpty()) {
					adapter = new RepostStatusListAdapter(this, statusList,
							listView);
					// The preference decides whether the list is wrapped in the swing-in animation
					// adapter; the adapter field keeps the inner adapter, so allMore and
					// notifyDataSetChanged still reach it.
					if (spUtil.getListViewanimationPreference()) {
						SwingBottomInAnimationAdapter swingAdapter = new SwingBottomInAnimationAdapter(
								adapter);
						swingAdapter.setListView(listView);
						listView.setAdapter(swingAdapter);
					} else {
						listView.setAdapter(adapter);
					}
				}
				break;
			case load_more:
				loadMoreView.setVisibility(View.GONE);
				// If no adapter exists yet, the fetched page is not shown.
				if (adapter != null)
					adapter.allMore(moreList);
				break;
			case delete_status:
				// Removes by index, so selectedItem must still point at the same entry that was
				// deleted.
				statusList.remove(selectedItem);
				adapter.notifyDataSetChanged();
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
	 * ListView滚动事件
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter == null)
				return;
			// One more than the item count, to include the footer row: with 20 items and a footer,
			// a view at first=12 showing 9 rows gives 21, which matches.
			int itemsLastIndex = adapter.getCount() + 1;
			// Loads only when scrolling has stopped at the footer, more pages may exist, and no
			// load is already running (footer not visible).
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex && !noMore
					&& loadMoreView.getVisibility() != View.VISIBLE) {
				page++;
				isLoadMore = true;
				loadMoreView.setVisibility(View.VISIBLE);
				UICore.eventTask(RepostStatusListActivity.this,
						RepostStatusListActivity.this, init_status, null, false);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// One past the last visible position, compared with itemsLastIndex above.
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	};
	/**
	 * Assigned in onCreate; the list footer that shows while a page loads.
	 */
	private CustomAnimationView loadMoreView = null;

	@Override
	public void onPause() {
		super.onPause();
		// Ends the refresh indicator so it is not left spinning while the activity is paused.
		mPullToRefreshAttacher.setRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity's tagged requests so that no callback touches views after destroy,
		// then stops the queue.
		requestQueue.cancelAll(this);
		requestQueue.stop();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Paging state must be reset before the task is queued, because the response reads
		// isLoadMore to decide between replacing and appending. A pending page is cancelled so it
		// cannot arrive as the refresh.
		requestQueue.cancelAll(this);
		isLoadMore = false;
		noMore = false;
		page = 1;
		UICore.eventTask(RepostStatusListActivity.this,
				RepostStatusListActivity.this, init_status, null, false);
	}
}
