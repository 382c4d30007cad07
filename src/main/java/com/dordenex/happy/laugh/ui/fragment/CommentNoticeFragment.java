/*
 * Shows a pull-to-refresh list of Weibo comments: the to_me list when noticeId is 1048850, and the
 * mentions list when it is 1048849. On start it reads the stored list from the matching table and
 * shows it, then starts the list's refresh. A refresh fetches page 1 from the API, saves it and
 * clears the unread notice state. Work is queued through AsyncTaskUtil with a message code that
 * execute switches on, and results come back through the Handler into handleMessage. The paging
 * fields are shared by the scroll listener, the request callbacks and onRequestFailed.
 */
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
import com.dordenex.happy.laugh.CommentNoticeActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.CommentMentionsTable;
import com.dordenex.happy.laugh.db.CommentTomeTable;
import com.dordenex.happy.laugh.db.entity.CommentsInfo;
import com.dordenex.ui.widget.adapter.CommentsListAdapter;
import com.dordenex.ui.widget.adapter.SlideExpandableListAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

import org.wellatra.refreshnow.widget.OnRefreshListener;
import org.wellatra.refreshnow.widget.RefreshMode;
import org.wellatra.refreshnow.widget.RefreshNowListView;
import org.wellatra.refreshnow.widget.RefreshNowProgressIndicator;

public class CommentNoticeFragment extends BasicFragment implements
		BasicUIEvent, Handler.Callback {
	private RefreshNowListView listView;
	private CommentsListAdapter adapter;
	private SlideExpandableListAdapter slideExpandableAdapter;
	private Handler handler;
	private List<CommentEntity> commentList;
	private List<CommentEntity> moreList;
	private CommentNoticeActivity mainActivity;
	
	private int noticeId;
	/**
	 * Set to 0 for 1048850 and 1 for 1048849, and left at 0 for any other id. It is passed to each
	 * new CommentsListAdapter.
	 */
	private int commentPosition;
	/**
	 * Holds the id of the last comment shown. It is sent as max_id on every request, and refresh()
	 * and load-more reset it to 0.
	 */
	private long max_id;
	/**
	 * One-based page number sent to the API. refresh sets it to 1, load-more raises it, and
	 * onRequestFailed lowers it again after a failed load-more.
	 */
	private int page=1;
	/**
	 * Stops a second load-more while one is still running. It is set only by load-more and cleared
	 * by the load_more message or by a failure.
	 */
	private boolean isLoading;
	/**
	 * Tells onResponse whether to append the results to commentList or to replace the list and
	 * save it.
	 */
	private boolean isLoadMore;
	/**
	 * Each code serves as both an AsyncTaskUtil task code and a Handler message code, so the
	 * stages hand work to each other by code.
	 */
	private final int init_status = 0x10010;
	private final int load_more = 0x10011;
	private final int refresh_status = 0x10015;
	private final int clear_unread_count = 0x10016;

	public static CommentNoticeFragment newInstance(Bundle args) {
		CommentNoticeFragment fragment = new CommentNoticeFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		mainActivity =  (CommentNoticeActivity)this.getActivity();
		spUtil = new SharedPreferencesUtil(mainActivity);
		// With no argument this defaults to 1048850, so the fragment then behaves as the to_me
		// list.
		noticeId = getArguments().getInt("noticeId",
				1048850);
		if(noticeId == 1048850){
			commentPosition = 0;
		}else if(noticeId == 1048849){
			commentPosition = 1;
		}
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
				// START, a pull at the top, reloads from page 1. END, reaching the bottom, asks
				// for the next page.
				if (mode == RefreshMode.START) {
					refresh();
				} else if (mode == RefreshMode.END) {
					if (!isLoading) {
						// page is raised and max_id cleared before the task is queued because
						// initStatus reads them when building the URL. For example, the first
						// load-more sends page=2.
						page++;
						max_id = 0;
						isLoadMore = true;
						isLoading = true;
						AsyncTaskUtil.addTask(CommentNoticeFragment.this,
								CommentNoticeFragment.this, refresh_status, null, false);
					}
				}
			}

			@Override
			public void onRefreshComplete() {
				
			}
			
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (slideExpandableAdapter != null) {
		            // A tap while a row is open only closes that row. A later tap opens the tapped
		            // row.
		            if (slideExpandableAdapter.isAnyItemExpanded()) {
		            	slideExpandableAdapter.collapseLastOpen();
		            } else {
		            	slideExpandableAdapter.expand(
		            			slideExpandableAdapter.getExpandToggleButton(view),
		            			slideExpandableAdapter.getExpandableView(view),
		            			position);
		            }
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
				// Returning true consumes the long press, so the click listener does not also
				// toggle the row.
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

	private void showCommentData(){
		// A null or empty list leaves the current adapter in place. It still ends a running
		// refresh so the indicator stops.
		if(commentList!=null&&!commentList.isEmpty()){
			// The id of the last item becomes max_id for the next request.
			max_id = Long.parseLong(commentList.get(commentList.size() - 1).getId());
			// Each call builds a new adapter and wrapper around the current commentList, replacing
			// the previous ones.
			adapter = new CommentsListAdapter(mainActivity, mainActivity.requestQueue, commentList, listView, commentPosition);
			slideExpandableAdapter = new SlideExpandableListAdapter(
					adapter, R.id.item_more, R.id.slide_expandable_layout);
			// The animation preference decides whether Utils.setListAdapter installs the adapter
			// or it is set directly.
			if (spUtil.getListViewanimationPreference()) {
				Utils.setListAdapter(mainActivity, listView, slideExpandableAdapter);
			} else {
				listView.setAdapter(slideExpandableAdapter);
			}
		}
		if (listView.isRefreshing()) {
			listView.setRefreshComplete();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				showCommentData();
				// The stored list is shown first, and the list's refresh is started straight
				// after.
				listView.startRefresh();
				break;
			case load_more:
				// isLoading is cleared first so the next END can page again. If no adapter exists
				// because the list was empty, the appended items are not shown until the next
				// refresh_status.
				isLoading = false;
				if (adapter != null) {
					adapter.setValues(commentList);
					max_id = Long.parseLong(commentList.get(commentList.size() - 1).getId());
				}
				if (listView.isRefreshing()) {
					listView.setRefreshComplete();
				}
				break;
			case refresh_status:
				showCommentData();
				// The unread state is cleared only after fresh data has been shown.
				AsyncTaskUtil.addTask(this,this,  clear_unread_count, null, false);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler run its own handleMessage as well, which does nothing
		// for a plain Handler.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			// The stored list comes from the table matching noticeId. For any other id,
			// commentList keeps its previous value.
			if (noticeId == 1048850) {
				CommentTomeTable st = new CommentTomeTable(mainActivity);
				commentList = st.get();
			} else if (noticeId == 1048849) {
				CommentMentionsTable st = new CommentMentionsTable(mainActivity);
				commentList = st.get();
			}
			handler.sendEmptyMessage(init_status);
			break;
		case refresh_status:
			initStatus();
			break;
		case clear_unread_count:
			// Listeners are told the count is now 0. Then the notification, the stored count and
			// the unread count for this notice are cleared.
			sendBrocast(noticeId, 0);
			if (noticeId == 1048850) {
				AppContext.clearNotication(mainActivity,1048850);
				AppContext.getInstance().setCommentCount(mainActivity, 0);
				AppContext.clearUnreadCount(mainActivity,1048850);
			}else if(noticeId == 1048849){
				AppContext.clearNotication(mainActivity,1048849);
				AppContext.getInstance().setMenttionCmtCount(mainActivity, 0);
				AppContext.clearUnreadCount(mainActivity,1048849);
			}
			break;
		default:
			break;
		}
	}
	
	private void sendBrocast(int noticeId,int count){
		// Receivers of "receiver_action" get the noticeId and the new count as extras.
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
			String url = null;
			// Both endpoints ask for 20 items, with the current page and max_id. For example, the
			// first load-more sends page=2&max_id=0. With any other noticeId, url stays null.
			if (noticeId == 1048850) {
				url = "https://api.weibo.com/2/comments/to_me.json?access_token=" + accessToken.getToken()
					+ "&count=20&page=" + page + "&max_id="
					+ max_id;
			} else if (noticeId == 1048849) {
				url = "https://api.weibo.com/2/comments/mentions.json?access_token=" + accessToken.getToken()
					+ "&count=20&page=" + page + "&max_id="
					+ max_id;
			}
			mainActivity.requestQueue.add(new GsonRequest<CommentsInfo>(url,
					CommentsInfo.class, null, new Response.Listener<CommentsInfo>() {
				public void onResponse(CommentsInfo response) {
					if (response != null) {
						// Load-more appends the new page to commentList in place. A refresh
						// replaces the list and saves it to the matching table, so the next
						// init_status shows it.
						if (isLoadMore) {
							moreList = response.getComments();
							commentList.addAll(moreList);
							handler
									.sendEmptyMessage(load_more);
						} else {
							commentList = response.getComments();
							if(noticeId == 1048850){
							CommentTomeTable st = new CommentTomeTable(mainActivity);
								st.saveAll(commentList);
							}else if(noticeId == 1048849){
								CommentMentionsTable st = new CommentMentionsTable(mainActivity);
								st.saveAll(commentList);
							}
							handler.sendEmptyMessage(refresh_status);
						}
					} else {
						// A null response is handled the same way as a network error.
						onRequestFailed();
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					onRequestFailed();
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onRequestFailed(){
		// The page++ is undone only for a load-more still in flight. For example, a failed page 2
		// goes back to 1, so the next END asks for page 2 again.
		if (isLoadMore && isLoading) {
			page--;
		}
		isLoading = false;
		if (listView.isRefreshing()) {
			listView.setRefreshComplete();
		}
	}

	private void refresh(){
		// Clearing isLoadMore makes the response replace commentList instead of appending to it.
		// isLoading is left as it is.
		isLoadMore = false;
		page = 1;
		max_id = 0;
		AsyncTaskUtil.addTask(CommentNoticeFragment.this,
				this, refresh_status, null, false);
	}
}
