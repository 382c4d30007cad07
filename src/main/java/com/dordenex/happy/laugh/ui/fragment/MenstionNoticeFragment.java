package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordenex.happy.laugh.MenstionNoticeActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.MentionsTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.ui.widget.adapter.SlideExpandableListAdapter;
import com.dordenex.ui.widget.adapter.StatusListAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.Serializable;
import java.util.List;

import org.wellatra.refreshnow.widget.OnRefreshListener;
import org.wellatra.refreshnow.widget.RefreshMode;
import org.wellatra.refreshnow.widget.RefreshNowListView;
import org.wellatra.refreshnow.widget.RefreshNowProgressIndicator;

/**
 * Shows statuses that mention the user, cached in MentionsTable, under notice id 1048851. Paging
 * uses max_id alone, with no page parameter.
 */
public class MenstionNoticeFragment extends BasicFragment implements
		Handler.Callback, BasicUIEvent {
	private RefreshNowListView listView;
	private StatusListAdapter adapter;
	private SlideExpandableListAdapter slideExpandableAdapter;
	private Handler handler;
	private List<StatusEntity> statusList;
	private List<StatusEntity> moreList;
	private MenstionNoticeActivity mainActivity;

	/**
	 * Holds the id of the last status shown. A load-more sends it as max_id, and the first
	 * returned item repeats that status, so it is dropped. For example, a last id of 5000 gives a
	 * next request with max_id=5000.
	 */
	private long max_id;
	/**
	 * Stays true from queuing a load-more until load_more is handled, so repeated pulls queue only
	 * one request.
	 */
	private boolean isLoading;
	private boolean isLoadMore;
	private final int init_status = 0x10010;
	private final int load_more = 0x10011;
	private final int refresh_status = 0x10012;
	private final int clear_unread_count = 0x10016;

	public static MenstionNoticeFragment newInstance() {
		MenstionNoticeFragment fragment = new MenstionNoticeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MenstionNoticeActivity)this.getActivity();
		spUtil = new SharedPreferencesUtil(mainActivity);
		handler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, null);
		listView = (RefreshNowListView) rootView.findViewById(R.id.home_listview);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true,
				true));
		listView.setOnRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefreshStart(RefreshMode mode) {
				if (mode == RefreshMode.START) {
					refresh();
				} else if (mode == RefreshMode.END) {
					if (!isLoading) {
						isLoadMore = true;
						isLoading = true;
						AsyncTaskUtil.addTask(MenstionNoticeFragment.this,
								MenstionNoticeFragment.this, refresh_status, null, false);
					}
				}
			}

			@Override
			public void onRefreshComplete() {
				
			}
			
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A tap while a row is open only closes it. Otherwise position is used
					// directly as an index into statusList to open the detail screen. Exceptions
					// here are printed and ignored.
					if(slideExpandableAdapter!=null&&slideExpandableAdapter.isAnyItemExpanded()){
						slideExpandableAdapter.collapseLastOpen();
					}else{
						Intent intent = new Intent(mainActivity, StatusDetailActivity.class);
						intent.putExtra("id", Long.parseLong(statusList.get(position)
										.getId()));
						intent.putExtra("status", (Serializable) statusList.get(position));
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (slideExpandableAdapter != null) {
					slideExpandableAdapter.expand(
							slideExpandableAdapter.getExpandToggleButton(view),
							slideExpandableAdapter.getExpandableView(view),
							position);
				}
				// Consumes the long press so onItemClick does not also fire.
				return true;
			}
		});
		RefreshNowProgressIndicator indicateor = (RefreshNowProgressIndicator) rootView
				.findViewById(android.R.id.progress);
		listView.setRefreshIndicatorView(indicateor);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AsyncTaskUtil.addTask(this,this,  init_status, null, true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				// Unlike refresh_status, this builds the adapter even when the cached list is
				// empty or null.
				adapter = new StatusListAdapter(mainActivity, statusList, listView);
				slideExpandableAdapter = new SlideExpandableListAdapter(
						adapter, R.id.item_more, R.id.slide_expandable_layout);
				adapter.setSlideExpandableAdapter(slideExpandableAdapter);
				if (spUtil.getListViewanimationPreference()) {
					Utils.setListAdapter(mainActivity, listView, slideExpandableAdapter);
				}else{
					listView.setAdapter(slideExpandableAdapter);
				}
				if (listView.isRefreshing()) {
					listView.setRefreshComplete();
				}
				// Starts the network refresh after the cached rows are shown.
				listView.startRefresh();
				break;
			case load_more:
				isLoading = false;
				if (adapter != null) {
					adapter.setValues(statusList);
					max_id = Long.parseLong(statusList.get(statusList.size() - 1).getId());
				}
				if (listView.isRefreshing()) {
					listView.setRefreshComplete();
				}
				break;
			case refresh_status:
				// An empty or null network result keeps the old adapter. Counts are still cleared
				// below.
				if (statusList != null && !statusList.isEmpty()) {
					max_id = Long.parseLong(statusList.get(statusList.size() - 1).getId());
					adapter = new StatusListAdapter(mainActivity, statusList, listView);
					slideExpandableAdapter = new SlideExpandableListAdapter(
							adapter, R.id.item_more, R.id.slide_expandable_layout);
					adapter.setSlideExpandableAdapter(slideExpandableAdapter);
					if (spUtil.getListViewanimationPreference()) {
						Utils.setListAdapter(mainActivity, listView, slideExpandableAdapter);
					}else{
						listView.setAdapter(slideExpandableAdapter);
					}
				}
				if (listView.isRefreshing()) {
					listView.setRefreshComplete();
				}
				// Unread counts are cleared after every first-page refresh handled here, including
				// an empty one.
				AsyncTaskUtil.addTask(this,this,  clear_unread_count, null, false);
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
		case init_status:
			MentionsTable st = new MentionsTable(mainActivity);
			statusList = st.get();
			handler.sendEmptyMessage(init_status);
			break;
		case refresh_status:
			initStatus();
			break;
		case clear_unread_count:
			// Clears the notification, the stored count and the unread count for 1048851, and
			// broadcasts a count of 0.
			AppContext.clearNotication(mainActivity,1048851);
			AppContext.getInstance().setMentionCount(mainActivity, 0);
			sendBrocast(1048851,0);
			AppContext.clearUnreadCount(mainActivity,1048851);
			break;
		default:
			break;
		}
	}
	
	private void sendBrocast(int noticeId,int count){
		Intent intent = new Intent();
		intent.setAction("receiver_action");
		intent.putExtra("noticeId", noticeId);
		intent.putExtra("count", count);
		mainActivity.sendBroadcast(intent);
	}
	
	private void initStatus(){
		try {

			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			String url = "https://api.weibo.com/2/statuses/mentions.json?access_token=" + accessToken.getToken()
					+ "&count=20&max_id=" + max_id;

			mainActivity.requestQueue.add(new GsonRequest<StatusesInfo>(url,
					StatusesInfo.class, null,
					new Response.Listener<StatusesInfo>() {
						public void onResponse(StatusesInfo response) {
							if (response != null) {
								if (isLoadMore) {
									moreList = response.getStatuses();

									// When nothing new arrives, nothing is appended, but load_more
									// is still sent so isLoading is reset.
									if (moreList != null && !moreList.isEmpty()) {
										// 去除第一条数据，避免重复
										moreList.remove(0);
										statusList.addAll(moreList);
									}
									handler
											.sendEmptyMessage(load_more);
								} else {
									// Replaces the list and overwrites the cache with this first
									// page.
									statusList = response.getStatuses();
									MentionsTable st = new MentionsTable(mainActivity);
									st.saveAll(statusList);
									handler.sendEmptyMessage(refresh_status);
								}
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							isLoading = false;
							if (listView.isRefreshing()) {
								listView.setRefreshComplete();
							}
						}
					}));
		} catch (Exception e) {
			// runOnUiThread keeps the indicator call on the main thread, whichever thread reached
			// this catch.
			mainActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if (listView.isRefreshing()) {
						listView.setRefreshComplete();
					}
				}
				
			});
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets max_id to 0 and clears isLoadMore so the response replaces the list instead of
	 * appending to it.
	 */
	public void refresh(){
		isLoadMore = false;
		max_id = 0;
		AsyncTaskUtil.addTask(MenstionNoticeFragment.this,
				this, refresh_status, null, false);
	}
}
