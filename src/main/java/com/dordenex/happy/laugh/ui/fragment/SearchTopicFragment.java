/*
 * Runs a topic search for the query passed in the fragment arguments under "q" and shows the
 * matching statuses in a pull-to-refresh recycler list that loads further pages on scroll.
 * refresh() and onload() both queue the init_status task through AsyncTaskUtil, and isLoadMore,
 * set just before, tells execute whether the fetched page replaces statusList or is parked in
 * moreList for appending. execute posts init_status, load_more or do_error to the inherited
 * handler, and handleMessage applies the result to the views. The page counter and the isLoding
 * flag are shared by these steps and are reset by refresh().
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
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.SearchTopicActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.StatusRecyclerAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.net.URLEncoder;
import java.util.List;

public class SearchTopicFragment extends BasicStatusFragment implements CustomRecyclerScrollListener.onLoadListener
{
	private SearchTopicActivity mainActivity;
	/**
	 * One-based page number sent with each request: refresh() sets it to 1, onload() adds one
	 * before fetching, and a failed load-more takes it back down.
	 */
	private int page = 1;
	private boolean isLoding;
	/**
	 * Chooses where execute puts a fetched page: false replaces statusList, true fills moreList
	 * for appending; only refresh() sets it back to false.
	 */
	private boolean isLoadMore;
	private String q;
	private StatusRecyclerAdapter adapter;
	private final int init_status = 0x00010010;
	private final int load_more = 0x00010011;
	private List<StatusEntity> moreList;
	private HotFixRecyclerView mRecylerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private SwipeRefreshLayout mPullToRefreshLayout;
	private CustomRecyclerScrollListener onScrollListener;

	public static SearchTopicFragment newInstance(Bundle args)
	{
		SearchTopicFragment fragment = new SearchTopicFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainActivity = (SearchTopicActivity) getActivity();
		// Requires arguments holding "q", as newInstance(args) supplies them; the value is
		// URL-encoded into every request.
		q = this.getArguments().getString("q");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_recyclerview,
				container, false);
		initListView(view);
		mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
		ThemeUtil.setSwipeRefreshStyle(mainActivity, mPullToRefreshLayout);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		return view;
	}

	private void initListView(View view)
	{
		mRecylerView = (HotFixRecyclerView) view.findViewById(R.id.status_recyclerview);
		mRecylerView.setDrawingCacheEnabled(true);
		mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mRecylerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE | ViewGroup.PERSISTENT_SCROLLING_CACHE);
		mRecylerView.setHasFixedSize(true);
		mRecylerView.setScrollbarFadingEnabled(true);
		// Tablet layouts get a two-column staggered grid, others a single vertical list;
		// handleMessage repeats the same choice on every full load.
		if (Utils.isTableLayout(mainActivity)) {
			mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		}else {
			mLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL,false);
		}
		mRecylerView.setLayoutManager(mLayoutManager);
		// The listener is given this fragment as its load listener, so its scroll handling calls
		// onload() to fetch the next page.
		onScrollListener = new CustomRecyclerScrollListener(mRecylerView,this);
		mRecylerView.addOnScrollListener(onScrollListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The spinner is switched on before the first fetch so the initial load shows progress
		// without a pull gesture.
		mPullToRefreshLayout.setRefreshing(true);
		refresh();
	}

	@Override
	public void execute(int mes, Object obj)
	{
		switch (mes)
		{
		case init_status:
			try
			{
				String result;
				// Asks for 20 statuses per page; q is UTF-8 URL-encoded so spaces and non-ASCII
				// characters survive in the query string.
				result = HttpUtils.doGet(
						"https://api.weibo.com/2/search/topics.json?access_token="
								+ AccessTokenKeeper.readAccessToken(mainActivity).getToken()
								+ "&page=" + page + "&count=20&q="
								+ URLEncoder.encode(q, "UTF-8"), null);
				if (StringUtil.isNotBlank(result))
				{
					Gson gson = new Gson();
					StatusesInfo info = gson.fromJson(result,
							StatusesInfo.class);
					if (isLoadMore)
					{
						// An empty or missing extra page leaves the switch without posting any
						// message, so the list on screen is left unchanged.
						if (info.getStatuses() == null
								|| info.getStatuses().isEmpty())
							break;
						moreList = info.getStatuses();
						// Short links are expanded and text spans built here, before the handler
						// is told, so handleMessage only has to bind ready entities.
						StatusTextUtil.convertShortUrls(mainActivity, moreList);
						for (StatusEntity entity : moreList)
						{
							StatusTextUtil.setStatusSpanable(entity);
						}
						handler.sendEmptyMessage(load_more);
					}
					else
					{
						statusList = info.getStatuses();
						StatusTextUtil.convertShortUrls(mainActivity, statusList);
						for (StatusEntity entity : statusList)
						{
							StatusTextUtil.setStatusSpanable(entity);
						}
						handler.sendEmptyMessage(init_status);
					}
				}
				else
				{
					handler.sendEmptyMessage(do_error);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(do_error);
			}
			break;
		}
		// The superclass still receives every code, including init_status after it has been
		// handled here.
		super.execute(mes, obj);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
			case init_status:
				// A new layout manager and adapter are set on each full load, so the list starts
				// again from the top with the new statusList.
				if (Utils.isTableLayout(mainActivity)) {
					mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
				}else {
					mLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL,false);
				}
				mRecylerView.setLayoutManager(mLayoutManager);
				adapter = new StatusRecyclerAdapter(mainActivity, statusList);
				adapter.setMenuButtonClickListener(this);
				mRecylerView.setAdapter(adapter);
				
				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.setRefreshing(false);
				}
				if (mPullToRefreshLayout.isRefreshing())
				{
					mPullToRefreshLayout.setRefreshing(false);
				}
				break;
			case load_more:
				try
				{
					isLoding = false;
					// The new page is appended and the view jumps to its first entry: with 20
					// items shown and 20 more loaded, 40 - 20 = 20 is the position scrolled to.
					statusList.addAll(moreList);
					if (adapter != null) {
						adapter.setValues(statusList);
					}
					onScrollListener.setOnLoadComplete();
					mRecylerView.scrollToPosition(statusList.size() - moreList.size());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case do_error:
				// A failed page is asked for again on the next scroll.
				if (isLoadMore)
				{
					page--;
					onScrollListener.setLoadError();
				}
				isLoding = false;
				mPullToRefreshLayout.setRefreshing(false);
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.handleMessage(msg);
	}

	private void refresh()
	{
		if (!mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshing(true);
		}
		isLoadMore = false;
		isLoding = false;
		page = 1;
		// The same task code serves refresh and load-more; with isLoadMore false the result
		// replaces the whole list.
		AsyncTaskUtil.addTask(this, this, init_status, null, false);
	}

	@Override
	public void onload()
	{
		// Further calls are ignored while a page is loading. isLoding is cleared in load_more
		// or do_error handling or by refresh().
		if (!isLoding)
		{
			page++;
			isLoadMore = true;
			isLoding = true;
			AsyncTaskUtil.addTask(this, this, init_status, null, false);
		}
	}
}
