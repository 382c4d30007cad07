/*
 * Shows the user's Weibo favorites in a list, first from the FavoriteTable cache and then from the
 * favorites API, with pull-to-refresh, page-based load-more and deletion after a confirm dialog.
 * Database and network work goes through UICore.eventTask into execute; results come back as
 * Handler messages to handleMessage, which updates the views. statusList is the list the adapter
 * is built from and the one deletion indexes, while moreList carries only the latest extra page.
 * mPullToRefreshAttacher is set in onResume and used by handleMessage, onPause and the error
 * paths.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.android.volley.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dordenex.happy.laugh.MainActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.entity.FavoriteEntity;
import com.dordenex.happy.laugh.db.FavoriteTable;
import com.dordenex.happy.laugh.db.entity.FavoritesInfo;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.ui.widget.PullToRefreshAttacher;
import com.dordenex.ui.widget.adapter.StatusListAdapter;
import com.dordenex.ui.widget.adapter.SwingBottomInAnimationAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.UICore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFavoriteFragment extends BasicFragment implements BasicUIEvent,
		Handler.Callback, PullToRefreshAttacher.OnRefreshListener {

	public static final String TAG = "MyFavoriteFragment";
	private List<StatusEntity> statusList = new ArrayList<StatusEntity>();
	private List<StatusEntity> moreList = new ArrayList<StatusEntity>();
	private ListView listView;
	private StatusListAdapter adapter;
	private Handler handler;
	private MainActivity mainActivity;
	private boolean isLoadMore;
	private int page = 1, selectedItem;
	/**
	 * refresh_status, init_status and delete_favorite each name both a step in execute and the
	 * Handler message that follows it; load_more is only a message. As a message, refresh_status
	 * starts the refresh indicator.
	 */
	private final int init_status = 0x10010, refresh_status = 0x10013,
			load_more = 0x10011, delete_favorite = 0x10012;
	private int visibleLastIndex = 0;
	private CustomAnimationView loadMoreView = null;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private SharedPreferencesUtil spUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getSherlockActivity();
		spUtil = new SharedPreferencesUtil(mainActivity);
		handler = new Handler(this);
		// Get Data From Database
		UICore.eventTask(this, mainActivity, init_status, null, true);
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
					// While action mode is open, a tap closes it; otherwise the status at position
					// opens in StatusDetailActivity, and a footer tap fails on the index and is
					// caught.
					if (adapter != null && adapter.mActionMode != null) {
						listView.clearChoices();
						adapter.mActionMode.finish();
						adapter.mActionMode = null;
					} else {
						Intent intent = new Intent(mainActivity,
								StatusDetailActivity.class);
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
		loadMoreView = (CustomAnimationView) LayoutInflater.from(mainActivity)
				.inflate(R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		// The footer goes in before any setAdapter call, which older ListView versions require.
		listView.addFooterView(loadMoreView);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration repeats on every resume; the attacher fetched here is the one
		// handleMessage, onPause and the error listeners use.
		mPullToRefreshAttacher = mainActivity.getmPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView,
				this);
	}

	@Override
	public void sysMesPositiveButtonEvent(int what) {
		// Called from the confirm dialog's positive button; only delete_favorite leads to work,
		// run through eventTask.
		if (what == delete_favorite) {
			UICore.eventTask(this, mainActivity, delete_favorite, null, true);
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			try {
				FavoriteTable st = new FavoriteTable(mainActivity);
				// statusList is replaced by whatever the table returns; a null or empty cache
				// sends refresh_status, so handleMessage starts the refresh indicator instead of
				// building the list.
				statusList = st.get();
				if (statusList == null || statusList.isEmpty()) {
					// don't have cache data, and loading new data.
					handler.sendEmptyMessage(refresh_status);
					return;
				}
				handler.sendEmptyMessage(init_status);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case delete_favorite:
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token",
					AccessTokenKeeper.readAccessToken(mainActivity).getToken());
			// The favorite removed is statusList[selectedItem]. The reply is parsed as a
			// StatusEntity and only a non-null one posts delete_favorite, so a blank reply leaves
			// the list unchanged.
			paramsMap.put("id", statusList.get(selectedItem).getId());
			String result = HttpUtils.doPost(mainActivity,
					"https://api.weibo.com/2/favorites/destroy.json", paramsMap);
			if (StringUtil.isNotBlank(result)) {
				Gson gson = new Gson();
				StatusEntity entity = gson.fromJson(result, StatusEntity.class);
				if (entity != null) {
					handler.sendEmptyMessage(delete_favorite);
				}
			}
			break;
		case refresh_status:
			try {
				initStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Load-more only arms once the adapter holds at least 20 items, one full page at
			// count=20. With the footer row the bottom is reached when visibleLastIndex equals
			// count + 1, e.g. 21 for 20 favorites.
			if (adapter != null && adapter.getCount() >= 20) {
				int itemsLastIndex = adapter.getCount() + 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex) {
					// page goes from 1 to 2 on the first trigger, so initStatus asks for
					// page=2&count=20; refresh() puts it back to 1.
					page = page + 1;
					isLoadMore = true;
					loadMoreView.setVisibility(View.VISIBLE);
					UICore.eventTask(MyFavoriteFragment.this, mainActivity,
							refresh_status, null, false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	};

	private void initStatus() throws Exception {
		try {
			String url = "https://api.weibo.com/2/favorites.json"
					+ "?access_token="
					+ AccessTokenKeeper.readAccessToken(mainActivity)
							.getToken() + "&page=" + page + "&count=20";
			mainActivity.getRequestQueue().add(
					new GsonRequest<FavoritesInfo>(url, FavoritesInfo.class,
							null,
							new Response.Listener<FavoritesInfo>() {
								@Override
								public void onResponse(FavoritesInfo response) {
									if (response != null) {
										if (!isLoadMore) {
											// A fresh load empties statusList in place and refills
											// it with the status inside each favorite, then caches
											// that list in FavoriteTable before init_status
											// rebuilds the adapter.
											statusList.clear();
											for (FavoriteEntity entity:response.getFavorites()) {
												statusList.add(entity.getStatus());
											}
											FavoriteTable ft = new FavoriteTable(
													mainActivity);
											// get data from weibo web service,
											// and save it to
											// Database
											ft.saveAll(statusList);
											handler.sendEmptyMessage(init_status);
										} else {
											// An empty or missing page sends no message; only
											// the footer is hidden.
											if (response.getFavorites() == null
													|| response.getFavorites()
															.isEmpty()) {
												loadMoreView.setVisibility(View.GONE);
												return;
											}
											// moreList is cleared and refilled per page, so it
											// holds only the newest page when load_more hands it
											// on; statusList is not extended here.
											moreList.clear();
											for (FavoriteEntity entity:response.getFavorites()) {
												moreList.add(entity.getStatus());
											}
											handler.sendEmptyMessage(load_more);
										}
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									mPullToRefreshAttacher.setRefreshComplete();
									loadMoreView.setVisibility(View.GONE);
								}
							}));
		} catch (Exception e) {
			// runOnUiThread makes the indicator call run on the main thread whichever thread
			// reached this catch.
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mPullToRefreshAttacher.setRefreshComplete();
				}
			});
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				mPullToRefreshAttacher.setRefreshComplete();
				loadMoreView.setVisibility(View.GONE);
				// set message data
				if (statusList != null && !statusList.isEmpty()) {
					adapter = new StatusListAdapter(mainActivity, statusList,
							listView);
					if (spUtil.getListViewanimationPreference()) {
						SwingBottomInAnimationAdapter bottomAdapter = new SwingBottomInAnimationAdapter(
								adapter);
						bottomAdapter.setListView(listView);
						listView.setAdapter(bottomAdapter);
					} else {
						listView.setAdapter(adapter);
					}
				}
				// AppContext.LOADFAVORITE is read through the class, so it is shared state. The
				// first init_status with the refresh-favorite preference on sets it and starts the
				// indicator; later init_status messages, including the one after that refresh,
				// skip this while the flag stays true.
				if (!AppContext.LOADFAVORITE
						&& spUtil.getRefreshFavoritePreference()) {
					AppContext.LOADFAVORITE = true;
					mPullToRefreshAttacher.setRefreshStart(listView);
				}
				break;
			case load_more:
				loadMoreView.setVisibility(View.GONE);
				if (adapter != null) {
					// Only moreList, the latest page, is passed to the adapter.
					adapter.allMore(moreList);
				}
				break;
			case refresh_status:
				mPullToRefreshAttacher.setRefreshStart(listView);
				break;
			case delete_favorite:
				// Removal from statusList waits for the server reply; selectedItem must still
				// point at the deleted status, then the adapter's observers are notified.
				statusList.remove(selectedItem);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler's own handleMessage run as well, which a plain Handler
		// leaves empty.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the indicator when the fragment pauses, even with a request pending.
		mPullToRefreshAttacher.setRefreshComplete();
	}

	private void refresh() {
		// isLoadMore false makes the next response replace the list, and page 1 restarts the
		// favorites from the first page.
		isLoadMore = false;
		page = 1;
		UICore.eventTask(this, mainActivity, refresh_status, null, false);
	}

	@Override
	public void onRefreshStarted(View view) {
		refresh();
	}
	
	@Override
	public void showChoseMes(String message, final int what) {
		// The yes button forwards what to sysMesPositiveButtonEvent; no and cancel have empty
		// listeners, so they only close the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
		alert.setTitle(getString(R.string.system_info));
		alert.setMessage(message);
		alert.setPositiveButton(getString(R.string.confirm_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						sysMesPositiveButtonEvent(what);
					}
				});
		alert.setNegativeButton(getString(R.string.confirm_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		alert.show();
	}
}
