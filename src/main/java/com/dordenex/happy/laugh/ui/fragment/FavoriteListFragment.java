/*
 * Lists the user's favorited statuses from Weibo's favorites API, backed by a FavoriteTable cache,
 * with pull-to-refresh and paging on scroll. onActivityCreated schedules init_status, whose
 * execute loads the cached rows into the inherited statusList. When the cache is empty, it posts
 * refresh_status so that refresh resets to page 1 and schedules a network fetch. initStatus
 * downloads one page, converts each favorite to its status, and either replaces and re-saves the
 * list, or, when isLoadMore is set, stages the page in moreList for the load_more message to
 * append. isLoding blocks overlapping page loads, and loadMoreFailed rolls the page counter back.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.FavoriteListActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.FavoriteTable;
import com.dordenex.happy.laugh.db.entity.FavoriteEntity;
import com.dordenex.happy.laugh.db.entity.FavoritesInfo;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.StatusRecyclerAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏微博列表
 * 
 */
public class FavoriteListFragment extends BasicStatusFragment implements
		CustomRecyclerScrollListener.onLoadListener {

	/**
	 * Each code is both an AsyncTaskUtil task code for execute and a Message.what for
	 * handleMessage; refresh_status is scheduled as a task by refresh and loadMore, and is also
	 * posted as a message when the cache is empty.
	 */
	private final int init_status = 0x00010010;
	private final int load_more = 0x00010011;
	private final int refresh_status = 0x00010014;

	private FavoriteListActivity mainActivity;
	private HotFixRecyclerView mRecylerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private SwipeRefreshLayout mPullToRefreshLayout;

	/**
	 * isLoadMore tells initStatus whether a fetched page is appended or replaces the list;
	 * isLoding stays true from loadMore until the page is appended, a refresh result arrives, or
	 * loadMoreFailed runs.
	 */
	private boolean isLoadMore;
	private boolean isLoding;

	private CustomRecyclerScrollListener onScrollListener;

	/**
	 * One-based page number sent to the API; loadMore raises it before fetching and loadMoreFailed
	 * lowers it again.
	 */
	private int page = 1;
	/**
	 * Staging list for one fetched page, reused across pages by clearing it rather than
	 * reallocating it.
	 */
	private List<StatusEntity> moreList;

	public static FavoriteListFragment newInstance() {
		FavoriteListFragment fragment = new FavoriteListFragment();
		return fragment;
	}

	public FavoriteListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (FavoriteListActivity) getActivity();
		// Must be set here, because onCreateView calls initListView, which reads the list item
		// mode from spUtil.
		spUtil = new SharedPreferencesUtil(mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recyclerview, container,
				false);
		initListView(view);
		mPullToRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.ptr_layout);
		ThemeUtil.setSwipeRefreshStyle(mainActivity, mPullToRefreshLayout);
		mPullToRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refresh();
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The spinner shows at once and is turned off by the init_status message or by the catch
		// block in initStatus.
		mPullToRefreshLayout.setRefreshing(true);
		AsyncTaskUtil.addTask(this, this, init_status, null, false);
	}

	private void initListView(View view) {
		mRecylerView = (HotFixRecyclerView) view
				.findViewById(R.id.status_recyclerview);
		mRecylerView.setDrawingCacheEnabled(true);
		mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mRecylerView
				.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
		mRecylerView.setHasFixedSize(true);
		mRecylerView.setScrollbarFadingEnabled(true);

		/** 当设备为平板时使用两列瀑布流 **/
		if (Utils.isTableLayout(mainActivity)) {
			// The same tablet check runs again in handleMessage, which builds a new layout manager
			// each time a full list is set.
			mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		} else {
			mLayoutManager = new LinearLayoutManager(mainActivity);
		}
		mRecylerView.setLayoutManager(mLayoutManager);

		onScrollListener = new CustomRecyclerScrollListener(mRecylerView, this);
		mRecylerView.setOnScrollListener(onScrollListener);
		// 间隔线
		if (spUtil.getListItemMode().equals("3")
				&& !Utils.isTableLayout(mainActivity)) {
			// 添加分隔线
			mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity,
					1));
		}

	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			try {
				FavoriteTable st = new FavoriteTable(mainActivity);
				// Cached rows are appended to statusList and given their spans before the list is
				// posted for display.
				statusList.addAll(st.get());
				if (statusList.isEmpty()) {
					// An empty cache posts refresh_status to the handler, so refresh runs from
					// handleMessage and schedules the network fetch.
					handler.sendEmptyMessage(refresh_status);
				} else {
					for (StatusEntity entity : statusList) {
						StatusTextUtil.setStatusSpanable(entity);
					}
					handler.sendEmptyMessage(init_status);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case refresh_status:
			initStatus();
			break;

		default:
			break;
		}
		// super.execute runs for every code after the local switch, including codes this class
		// does not handle.
		super.execute(mes, obj);
	}

	private void initStatus() {
		try {
			// Requests 20 items per page; loadMore relies on the same 20 to decide whether more
			// pages can exist.
			String responseStr = HttpUtils.doGet(
					"https://api.weibo.com/2/favorites.json?access_token="
							+ AccessTokenKeeper.readAccessToken(mainActivity)
									.getToken() + "&page=" + page
							+ "&count=20", null);
			if (StringUtil.isNotBlank(responseStr)) {
				Gson gson = new Gson();
				FavoritesInfo response = gson.fromJson(responseStr,
						FavoritesInfo.class);
				if (response != null) {
					if (isLoadMore) {
						if (response.getFavorites() != null
								&& !response.getFavorites().isEmpty()) {
							if (moreList == null) {
								moreList = new ArrayList<StatusEntity>();
							} else {
								moreList.clear();
							}
							for (FavoriteEntity entity : response
									.getFavorites()) {
								moreList.add(entity.getStatus());
							}
							StatusTextUtil.convertShortUrls(mainActivity, moreList);
							for (StatusEntity entity : moreList) {
								StatusTextUtil.setStatusSpanable(entity);
							}
							handler.sendEmptyMessage(load_more);
						}
					} else {
						// A refresh builds the complete new list and saves it to the cache first,
						// then swaps statusList's contents inside runOnUiThread, so the list the
						// adapter reads is only changed on the UI thread.
						final ArrayList<StatusEntity> newList = new ArrayList<StatusEntity>();
						for (FavoriteEntity entity : response.getFavorites()) {
							newList.add(entity.getStatus());
						}
						StatusTextUtil.convertShortUrls(mainActivity, newList);
						for (StatusEntity entity : newList) {
							StatusTextUtil.setStatusSpanable(entity);
						}
						FavoriteTable ft = new FavoriteTable(mainActivity);
						// 保存到数据库
						ft.saveAll(newList);
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								statusList.clear();
								statusList.addAll(newList);
								handler.sendEmptyMessage(init_status);
							}
						});
					}
				}
			} else if (isLoadMore) {
				loadMoreFailed();
			}
		} catch (Exception e) {
			// Any failure stops the spinner on the UI thread; a failed load-more also rolls back
			// its page.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout
							.setRefreshing(false);
				}
			});
			if (isLoadMore) {
				loadMoreFailed();
			}
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				if (Utils.isTableLayout(mainActivity)) {
					mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
				} else {
					mLayoutManager = new LinearLayoutManager(mainActivity);
				}
				mRecylerView.setLayoutManager(mLayoutManager);

				// Each full load gets a new StatusRecyclerAdapter wrapping the same statusList
				// object, with this fragment as its menu listener.
				adapter = new StatusRecyclerAdapter(mainActivity, statusList);
				adapter.setMenuButtonClickListener(this);
				mRecylerView.setAdapter(adapter);

				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout
							.setRefreshing(false);
				}
				// A load-more that was pending when a refresh started arrives as this page.
				isLoding = false;
				onScrollListener.setOnLoadComplete();
				break;
			case load_more:

				statusList.addAll(moreList);
				adapter.notifyDataSetChanged();
				onScrollListener.setOnLoadComplete();
				// Scrolls to the first row of the new page: with 20 rows shown and 20 added, size
				// becomes 40 and the target is position 20.
				mRecylerView.scrollToPosition(statusList.size() - moreList.size());
				isLoding = false;
				break;
			case refresh_status:
				refresh();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every message is also passed on to super.handleMessage after the local handling.
		return super.handleMessage(msg);
	}

	private void refresh() {
		// A pull gesture already shows the spinner, so it is only switched on when refresh is
		// started by code.
		if (!mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshing(true);
		}
		isLoadMore = false;
		// Page 1 with isLoadMore false makes initStatus replace the list instead of appending to
		// it.
		page = 1;
		AsyncTaskUtil.addTask(this, this, refresh_status, null, false);
	}

	@Override
	public void onload() {
		loadMore();
	}

	private void loadMore() {
		// Paging is skipped while a load runs, before any adapter exists, or while fewer than 20
		// items are shown, for example when a first page returned only 15 favorites.
		if (isLoding || adapter == null
				|| adapter.getItemCount() < 20)
			return;
		page++;
		isLoadMore = true;
		isLoding = true;
		AsyncTaskUtil.addTask(this, this, refresh_status, null, false);
	}

	private void loadMoreFailed() {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread: a failed fetch of page 3 sets page back to 2, so the next
				// scroll asks for page 3 again.
				page--;
				isLoding = false;
				onScrollListener.setOnLoadComplete();
			}
		});
	}

}
