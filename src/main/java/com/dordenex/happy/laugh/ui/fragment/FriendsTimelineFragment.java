/*
 * Shows statuses from the Weibo place friends_timeline endpoint in a list, with pull-to-refresh
 * and a footer that loads older statuses when the list is scrolled to its end. A pull or a scroll
 * load goes through UICore.eventTask into execute, which runs initStatus to queue a Volley
 * request. The response listener fills statusList and posts init_status or load_more to the
 * Handler, and handleMessage then updates the list. max_id, taken from the last shown status,
 * bounds the next request, and isLoadMore decides whether a response replaces or extends
 * statusList.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordenex.happy.laugh.MainActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.MentionsTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.ui.widget.PullToRefreshAttacher;
import com.dordenex.ui.widget.adapter.StatusListAdapter;
import com.dordenex.ui.widget.adapter.SwingBottomInAnimationAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.UICore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.Serializable;
import java.util.List;

public class FriendsTimelineFragment extends SherlockFragment implements BasicUIEvent,
		Handler.Callback, PullToRefreshAttacher.OnRefreshListener {

	private StatusListAdapter adapter;
	private Handler handler;
	private ListView listView;
	private MainActivity mainActivity;
	private SharedPreferencesUtil spUtil;
	private List<StatusEntity> statusList, moreList;
	private boolean isLoading, isLoadMore;
	private int page = 1;
	private long max_id;
	private final int init_status = 0x10010, load_more = 0x10011,
			refresh_status = 0x10012;
	private int visibleLastIndex = 0;
	private CustomAnimationView loadMoreView = null;
	private PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getSherlockActivity();
		spUtil = new SharedPreferencesUtil(mainActivity);
		// Handler(this) binds to the looper of the thread running onCreate, the main thread, so
		// handleMessage can touch the views.
		handler = new Handler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		listView = (ListView) view.findViewById(R.id.home_listview);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// While the adapter's action mode is open, a tap only clears the choices and
					// closes the mode instead of opening the status.
					if (adapter != null && adapter.mActionMode != null) {
						listView.clearChoices();
						adapter.mActionMode.finish();
						adapter.mActionMode = null;
					} else {
						Intent intent = new Intent(mainActivity,
								StatusDetailActivity.class);
						// position indexes statusList directly; a tap on the footer row gives
						// position == size, and the resulting exception is caught below.
						intent.putExtra("id", Long
								.parseLong(statusList.get(position).getId()));
						intent.putExtra("status", (Serializable) statusList
								.get(position));
						mainActivity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadMoreView = (CustomAnimationView) inflater.inflate(
				R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		// The footer is added here, before handleMessage ever calls setAdapter, which older
		// ListView versions require.
		listView.addFooterView(loadMoreView);
		mPullToRefreshAttacher = mainActivity.getmPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView, this);
		mPullToRefreshAttacher.setRefreshStart(listView);
		return view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				// stop the refresh indicator
				mPullToRefreshAttacher.setRefreshComplete();
				loadMoreView.setVisibility(View.GONE);
				// init status list
				if (statusList != null && !statusList.isEmpty()) {
					max_id = Long.parseLong(statusList
							.get(statusList.size() - 1).getId());
					adapter = new StatusListAdapter(mainActivity, statusList,
							listView);
					// The animation preference picks the plain adapter or one wrapped in
					// SwingBottomInAnimationAdapter; the field adapter is kept either way for
					// load_more, scrolling and clicks.
					if (spUtil.getListViewanimationPreference()) {
						SwingBottomInAnimationAdapter bottomAdapter = new SwingBottomInAnimationAdapter(
								adapter);
						bottomAdapter.setListView(listView);
						listView.setAdapter(bottomAdapter);
					} else {
						listView.setAdapter(adapter);
					}
				}
				break;
			case load_more:
				// loading more status
				isLoading = false;
				if (adapter != null) {
					adapter.setValues(statusList);
					max_id = Long.parseLong(statusList
							.get(statusList.size() - 1).getId());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case refresh_status:
			initStatus();
			break;
		default:
			break;
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With the footer row the list has count + 1 rows, so the bottom is reached when
			// visibleLastIndex equals that; e.g. 20 statuses need 21. A null adapter gives -1,
			// which never matches.
			int itemsLastIndex = adapter == null ? -1 : adapter.getCount() + 1;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex && !isLoading) {
				// isLoading blocks a second trigger until the response or error arrives. page is
				// counted up, but initStatus always sends page=1, so max_id alone moves the
				// request on.
				page = page + 1;
				isLoadMore = true;
				isLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				UICore.eventTask(FriendsTimelineFragment.this, mainActivity,
						refresh_status, null, false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	};

	private void initStatus() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			String url = "https://api.weibo.com/2/place/friends_timeline.json"
					+ "?access_token=" + accessToken.getToken()
					+ "&count=20&page=1&max_id=" + (max_id > 0 ? max_id - 1 : 0);
			mainActivity.getRequestQueue().add(new GsonRequest<StatusesInfo>(url,
					StatusesInfo.class, null, new Response.Listener<StatusesInfo>() {
						@Override
						public void onResponse(StatusesInfo response) {
							if (response != null) {
								// isLoadMore stays true from the first scroll load until refresh()
								// resets it, so every response in between is appended.
								if (isLoadMore) {
									moreList = response.getStatuses();
									statusList.addAll(moreList);
									handler.sendEmptyMessage(load_more);
								} else {
									// A fresh load replaces statusList and saves it through
									// MentionsTable before the list is rebuilt.
									statusList = response.getStatuses();
									MentionsTable st = new MentionsTable(
											mainActivity);
									st.saveAll(statusList);
									handler.sendEmptyMessage(init_status);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the loading guard, footer and indicator are all reset so
							// the user can scroll or pull again.
							isLoading = false;
							loadMoreView.setVisibility(View.GONE);
							mPullToRefreshAttacher.setRefreshComplete();
						}
					}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPullToRefreshAttacher.setRefreshComplete();
	}

	public void refresh() {
		isLoadMore = false;
		page = 1;
		// max_id back at 0 makes the next request no longer continue below the last shown id.
		max_id = 0;
		UICore.eventTask(this, mainActivity, refresh_status, null, false);
	}

	@Override
	public void onRefreshStarted(View view) {
		refresh();
	}
}
