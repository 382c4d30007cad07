/*
 * Shows the user's mentions as either a status list (selectedPosition 0) or a comment list (any
 * other value), cached in local tables and refreshed from the Weibo API. Work runs as numbered
 * codes. initData and refresh queue a code through AsyncTaskUtil, execute reads the table or calls
 * initStatus for the network, and the results come back as the same codes posted to handler for
 * handleMessage, which builds or updates the adapter. An empty cache turns the first load into a
 * refresh, and a refresh clears the unread counters before fetching. Reaching the end of the list
 * calls onload, which fetches the page below the max_id cursor and appends it. The comment menu
 * can delete a comment after a confirm dialog.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.NotificationActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.CommentMentionsTable;
import com.dordenex.happy.laugh.db.MentionsTable;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.CommentsInfo;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.StatusesInfo;
import com.dordenex.happy.laugh.ui.menu.CommentMenuDialog;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.CustomStaggeredGridLayoutManager;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.GridItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.MentionCommentAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.List;

public class MentionsFragment extends BasicStatusFragment implements
		CustomRecyclerScrollListener.onLoadListener {

	/**
	 * Host activity, cast in onCreate; the cast throws if the fragment sits in any other activity.
	 */
	private NotificationActivity mainActivity;
	/**
	 * Id of the last item shown; the next page request sends it less one as max_id, which is
	 * inclusive. 0 after refresh() means no upper bound is sent as a filter value.
	 */
	private long max_id;
	/**
	 * Every assignment sets this to 1, so each request sends page=1 and paging relies on max_id
	 * alone.
	 */
	private int page = 1;
	/**
	 * Decides in initStatus whether a fetched page is appended (load_more) or replaces and
	 * re-caches the list (init_status); set by loadMore and cleared only by refresh.
	 */
	private boolean isLoadMore;
	
	private SwipeRefreshLayout mPullToRefreshLayout;
	private HotFixRecyclerView mRecylerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private CustomRecyclerScrollListener onScrollListener;
	/**
	 * Set by loadMore and cleared when the handler gets init_status or load_more, including the
	 * init_status posted after a failed fetch.
	 */
	private boolean isLoading;
	/**
	 * Records that a DividerItemDecoration was added, so showCommentData doesn't stack a second
	 * one on each reload.
	 */
	private boolean hasDivider;
	
	/**
	 * Each code serves twice: as a task code queued through AsyncTaskUtil and switched on in
	 * execute, and as a message posted to handler and switched on in handleMessage.
	 */
	private final int init_status = 65552;
	private final int load_more = 65553;
	private final int refresh_status = 65554;
	private final int destroy_comment = 65560;
	
	/**
	 * Page fetched by a load-more request, held between the worker step that fills it and the
	 * load_more message that appends it.
	 */
	private List<StatusEntity> moreList;
	private List<CommentEntity> moreCommentList;
	/**
	 * 0 selects the status list, any other value the comment list; every mode branch in this class
	 * tests it.
	 */
	private int selectedPosition;
	private List<CommentEntity> commentList;
	/**
	 * Comment the menu acts on, set by openMenu and read by the view, reply, copy and delete
	 * actions.
	 */
	CommentEntity currentComment;

	/**
	 * Takes no arguments; the list mode comes from setSelectedPosition or initData.
	 */
	public static MentionsFragment newInstance() {
		MentionsFragment f = new MentionsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (NotificationActivity) getActivity();
	}

	public void initData(int position) {
		selectedPosition = position;
		// Queues the init_status task, which reads the cached list for the chosen mode.
		AsyncTaskUtil.addTask(this, mainActivity, init_status, null, false);
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
		initListView(view);
		mPullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
		//设置刷新标志动画颜色，可以设置4个
		mPullToRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		//当处于夜间模式时刷新标志背景颜色
		if (spUtil.getNightMode()) {
			mPullToRefreshLayout.setProgressBackgroundColor(R.color.dark_theme);
		}
		//刷新时的回调监听
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		return view;
	}
	
	/**
	 * Uses a two-column staggered grid with grid spacing on large layouts and a single column
	 * otherwise; the scroll listener set at the end calls onload when the list reaches its end.
	 */
	private void initListView(View view) {
		mRecylerView = (HotFixRecyclerView) view.findViewById(R.id.status_recyclerview);
		mRecylerView.setDrawingCacheEnabled(true);
		mRecylerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mRecylerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
		if (Utils.isTableLayout(mainActivity)) {
			mLayoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
			mRecylerView.addItemDecoration(new GridItemDecoration());
		} else {
			mLayoutManager = new LinearLayoutManager(mainActivity);
			//当列表项显示模式为3并且不在大屏模式下时才显示分割线
			if (spUtil.getListItemMode().equals("3")) {
				mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity, 1));
				hasDivider = true;
			}
		}
		mRecylerView.setLayoutManager(mLayoutManager);
		onScrollListener = new CustomRecyclerScrollListener(mRecylerView, this);
		mRecylerView.setOnScrollListener(onScrollListener);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs the first load with whatever selectedPosition was set before the activity was
		// created.
		initData(selectedPosition);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the child views and drops the reference; any failure here is only printed.
		try {
			if (mRecylerView != null) {
				mRecylerView.removeAllViews();
	            mRecylerView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs on the init_status message in status mode and sets a fresh layout manager on each call.
	 * The adapter is rebuilt only for a non-empty list, so an empty fetch leaves the previous
	 * adapter on screen. max_id is taken from the last item, so a last id of 4012 gives max_id
	 * 4012.
	 */
	private void showStatus() {
		if (Utils.isTableLayout(mainActivity)) {
			mLayoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		} else {
			mLayoutManager = new LinearLayoutManager(mainActivity);
		}
		mRecylerView.setLayoutManager(mLayoutManager);
		page = 1;
		if (null != statusList && statusList.isEmpty() == false) {
			max_id = Long.parseLong(statusList.get(statusList.size() - 1).getId());
			adapter = new MentionCommentAdapter(this, statusList, null);
			adapter.setMenuButtonClickListener(this);
			mRecylerView.setAdapter(adapter);
		}
		// Ends the pull-to-refresh spinner that refresh() started.
		if (mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshing(false);
		}
	}
	
	/**
	 * Comment-mode counterpart of showStatus; it also adds the divider here, guarded by
	 * hasDivider, since initListView may already have added one.
	 */
	private void showCommentData() {
		if (Utils.isTableLayout(mainActivity)) {
			mLayoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		} else {
			mLayoutManager = new LinearLayoutManager(mainActivity);
		}
		mRecylerView.setLayoutManager(mLayoutManager);
		page = 1;
		if (null != commentList && commentList.isEmpty() == false) {
			max_id = Long.parseLong(commentList.get(commentList.size() - 1).getId());
			adapter = new MentionCommentAdapter(this, null, commentList);
			adapter.setMenuButtonClickListener(this);
			mRecylerView.setAdapter(adapter);
		}
		//当列表项显示模式为3并且不在大屏模式下时才显示分割线
		if (spUtil.getListItemMode().equals("3") && !Utils.isTableLayout(mainActivity) && !hasDivider) {
			mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity, 1));
			hasDivider = true;
		}
		if (mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshing(false);
		}
	}
	
	/**
	 * UI side of each code, run after the worker step in execute or initStatus; any exception is
	 * printed and the message still goes to the parent.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				isLoading = false;
				onScrollListener.setOnLoadComplete();
				// After the cached list is shown, a non-zero unread count starts a network
				// refresh; the refresh_status task sets that count to 0 before it fetches. The
				// broadcast then reports a count of 0 for the matching notice id.
				if (selectedPosition == 0) {
					showStatus();
					if (AppContext.getInstance().getMentionCount(mainActivity) > 0) {
						refresh();
					}
					sendBrocast(1048851, 0);
				} else {
					showCommentData();
					if (AppContext.getInstance().getMenttionCmtCount(mainActivity) > 0) {
						refresh();
					}
					sendBrocast(1048849, 0);
				}
				mainActivity.setMentionStatusCount();
				break;
			case load_more:
				isLoading = false;
				if (selectedPosition == 0) {
					statusList.addAll(moreList);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						max_id = Long.parseLong(statusList.get(statusList.size() - 1).getId());
					}
					// Scrolls to the first newly appended item: with 20 shown and 20 more,
					// position 40 - 20 = 20.
					mRecylerView.scrollToPosition(statusList.size() - moreList.size());
				} else {
					commentList.addAll(moreCommentList);
					// Comment mode moves the cursor even without an adapter, unlike the status
					// branch above.
					max_id = Long.parseLong(commentList.get(commentList.size() - 1).getId());
					if (adapter != null) {
						((MentionCommentAdapter)adapter).setCommentValues(commentList);
					}
					onScrollListener.setOnLoadComplete();
					mRecylerView.scrollToPosition(commentList.size() - moreCommentList.size());
				}
				onScrollListener.setOnLoadComplete();
				break;
			// Posted when the cache was empty; refresh() runs here to show the spinner and then
			// queue the network task.
			case refresh_status:
				refresh();
				break;
			case destroy_comment:
				// Removes currentComment, matched with equals, after the server accepted the
				// delete.
				commentList.remove(currentComment);
				adapter.notifyDataSetChanged();
				showMsg(getString(R.string.op_success));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.handleMessage(msg);
	}
	
	/**
	 * Sends a broadcast with action receiver_action, carrying the notice id and count as extras.
	 */
	private void sendBrocast(int noticeId, int count) {
		Intent intent = new Intent();
		intent.setAction("receiver_action");
		intent.putExtra("noticeId", noticeId);
		intent.putExtra("count", count);
		mainActivity.sendBroadcast(intent);
	}
	
	@Override
	public void execute(int mes, Object obj) {
		try {
			switch (mes) {
			case init_status:
				// Reads the cached list and builds each entry's spans; a null or empty table posts
				// refresh_status instead of showing an empty list.
				if (selectedPosition == 0) {
					MentionsTable st = new MentionsTable(mainActivity);
					statusList = st.get();
					if (statusList != null && !statusList.isEmpty()) {
						for (StatusEntity entity : statusList) {
							StatusTextUtil.setStatusSpanable(entity);
						}
						handler.sendEmptyMessage(init_status);
					} else {
						handler.sendEmptyMessage(refresh_status);
					}
				} else {
					CommentMentionsTable ct = new CommentMentionsTable(mainActivity);
					commentList = ct.get();
					if (commentList != null && !commentList.isEmpty()) {
						for (CommentEntity entity : commentList) {
							StatusTextUtil.setCommemntSpanable(entity);
						}
						handler.sendEmptyMessage(init_status);
					} else {
						handler.sendEmptyMessage(refresh_status);
					}
				}
				break;
			case refresh_status:
				// Clears the notification, stored count and unread count for the same notice ids
				// used in handleMessage's broadcasts. loadMore queues this code too, so loading
				// more also clears them.
				if (selectedPosition == 0) {
					AppContext.clearNotication(mainActivity, 1048851);
					AppContext.getInstance().setMentionCount(mainActivity, 0);
					AppContext.clearUnreadCount(mainActivity, 1048851);
				} else {
					AppContext.clearNotication(mainActivity, 1048849);
					AppContext.getInstance().setMenttionCmtCount(mainActivity, 0);
					AppContext.clearUnreadCount(mainActivity, 1048849);
				}
				initStatus();
				break;
			case destroy_comment:
				// Deletes currentComment on the server; any non-blank response posts
				// destroy_comment, and a blank one posts do_error.
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("access_token", AccessTokenKeeper.readAccessToken(mainActivity).getToken());
				paramsMap.put("cid", currentComment.getId());
				if (StringUtil.isNotBlank(HttpUtils.doPost("https://api.weibo.com/2/comments/destroy.json", paramsMap, null))) {
					handler.sendEmptyMessage(destroy_comment);
				} else {
					handler.sendEmptyMessage(do_error);
				}
				break;
			default:
				break;
			}
			super.execute(mes, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches one page of 20 items for the selected list. When isLoadMore is set, the page is
	 * appended through load_more. Otherwise it replaces the list, is saved to the local table, and
	 * is shown through init_status. A blank or unparsable response posts init_status.
	 */
	private void initStatus() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
			if (selectedPosition == 0) {
				StatusesInfo response = null;
				int filter_by_author = 0;
				int filter_by_type = 0;
				// Both filters are fixed at 0. With max_id 4012 the request sends max_id=4011, so
				// the last shown item is not returned again; with 0 it sends 0.
				String responseStr = HttpUtils.doGet(
						"https://api.weibo.com/2/statuses/mentions.json?access_token="
								+ accessToken.getToken() + "&count=20&page=" + page
								+ "&max_id=" + (max_id > 0 ? max_id - 1 : 0) + "&filter_by_author=" + filter_by_author 
								+ "&filter_by_type=" + filter_by_type, null);
				if (StringUtil.isNotBlank(responseStr)) {
					Gson gson = new Gson();
					response = gson.fromJson(responseStr, StatusesInfo.class);
					// A null parse result posts no message at all.
					if (response != null) {
						// Only a replacing fetch is saved to the local table; appended pages stay
						// in memory.
						if (isLoadMore) {
							moreList = response.getStatuses();
							StatusTextUtil.convertShortUrls(mainActivity, moreList);
							for (StatusEntity entity : moreList) {
								StatusTextUtil.setStatusSpanable(entity);
							}
							handler.sendEmptyMessage(load_more);
						} else {
							statusList = response.getStatuses();
							StatusTextUtil.convertShortUrls(mainActivity, statusList);
							for (StatusEntity entity : statusList) {
								StatusTextUtil.setStatusSpanable(entity);
							}
							MentionsTable st = new MentionsTable(mainActivity);
							st.saveAll(statusList);
							handler.sendEmptyMessage(init_status);
						}
					}
				} else {
					handler.sendEmptyMessage(init_status);
				}
			} else {
				CommentsInfo response = null;
				String responseStr = HttpUtils.doGet(
						"https://api.weibo.com/2/comments/mentions.json?access_token="
								+ accessToken.getToken() + "&count=20&page=" + page + 
								"&max_id=" + (max_id > 0 ? max_id - 1 : 0), null);
				if (StringUtil.isNotBlank(responseStr)) {
					Gson gson = new Gson();
					response = gson.fromJson(responseStr, CommentsInfo.class);
					if (response != null) {
						if (isLoadMore) {
							moreCommentList = response.getComments();
							StatusTextUtil.convertCommentShortUrls(mainActivity, moreCommentList);
							for (CommentEntity entity : moreCommentList) {
								StatusTextUtil.setCommemntSpanable(entity);
							}
							handler.sendEmptyMessage(load_more);
						} else {
							commentList = response.getComments();
							StatusTextUtil.convertCommentShortUrls(mainActivity, commentList);
							for (CommentEntity entity : commentList) {
								StatusTextUtil.setCommemntSpanable(entity);
							}
							CommentMentionsTable st = new CommentMentionsTable(mainActivity);
							st.saveAll(commentList);
							handler.sendEmptyMessage(init_status);
						}
					}
				} else {
					handler.sendEmptyMessage(init_status);
				}
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(init_status);
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Resets the append flag and cursor so the next fetch replaces the list starting from the
	 * newest item; the spinner stays on until showStatus or showCommentData turns it off.
	 */
	public void refresh() {
		if (!mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshing(true);
		}
		isLoadMore = false;
		page = 1;
		max_id = 0;
		AsyncTaskUtil.addTask(this, mainActivity, refresh_status, null, false);
	}

	/**
	 * The isLoading guard drops repeated scroll-end callbacks while a page is pending. The max_id
	 * cursor, not the page number, selects the next page.
	 */
	private void loadMore() {
		// Reuses the refresh_status task with page reset; isLoadMore makes initStatus send the
		// result to load_more instead of replacing the list.
		if (!isLoading) {
			page = 1;
			isLoadMore = true;
			isLoading = true;
			AsyncTaskUtil.addTask(this, mainActivity, refresh_status, null, false);
		}
	}
	
	/**
	 * Status mode hands off to the parent menu. Comment mode needs a view, a comment and an
	 * adapter, stores the comment in currentComment, and anchors the dialog on v when it is an
	 * ImageButton, otherwise on its item_more child.
	 */
	public void openMenu(View v, StatusEntity status, CommentEntity commentEntity) {
		if (selectedPosition == 0) {
			super.openMenu(v, status);
		} else {
			if (v != null && commentEntity != null && adapter != null) {
				currentComment = commentEntity;
				CommentMenuDialog dialog;
				if (v instanceof  ImageButton) {
					dialog = new CommentMenuDialog(this, currentComment, v);
				} else {
					View view = v.findViewById(R.id.item_more);
					dialog = new CommentMenuDialog(this, currentComment, view);
				}
				dialog.show();
			}
		}
	}
	
	@Override
	public void onMenuButtonClick(View v, int position, long id) {
		try {
			if (selectedPosition == 0) {
				super.onMenuButtonClick(v, position, id);
			} else {
				// position indexes commentList directly; an out-of-range position throws and is
				// only printed.
				CommentEntity status = commentList.get(position);
				if (status != null) {
					openMenu(v, null, status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onload() {
		loadMore();
	}

	@Override
	public void onMenuItemClick(MenuItem item) {
		try {
			// Status actions read the parent's currentStatus and comment actions read
			// currentComment, so each case relies on the menu having been opened in the matching
			// mode.
			switch (item.getItemId()) {
			case R.id.menu_view:
				// In status mode this opens the retweeted status, not the mention itself.
				if (selectedPosition == 0) {
					Intent statusDetilIntent = new Intent(getActivity(), StatusDetailActivity.class);
					statusDetilIntent.putExtra("id", Long.parseLong(currentStatus.getRetweeted_status().getId()));
					statusDetilIntent.putExtra("status", currentStatus.getRetweeted_status());
					startActivity(statusDetilIntent);
				} else {
					Intent statusDetilIntent = new Intent(mainActivity, StatusDetailActivity.class);
					statusDetilIntent.putExtra("id", Long.parseLong(currentComment.getStatus().getId()));
					statusDetilIntent.putExtra("status", currentComment.getStatus());
					startActivity(statusDetilIntent);
				}
				break;
			case R.id.menu_reply:
				Intent commentIntent = new Intent(mainActivity, ReplyCommentActivity.class);
				commentIntent.putExtra("id", Long.parseLong(currentComment.getStatus().getId()));
				commentIntent.putExtra("cid", Long.parseLong(currentComment.getId()));
				commentIntent.putExtra("username", currentComment.getUser().getScreen_name());
				commentIntent.putExtra("content", "@" + currentComment.getUser().getScreen_name() + ":" + currentComment.getText());
				startActivity(commentIntent);
				break;
			case R.id.menu_copy:
				if (selectedPosition == 0) {
					ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
					cm.setText(currentStatus.getText());
					mainActivity.showMsg(getString(R.string.copy_to));
				} else {
					ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
					cm.setText(currentComment.getText());
					mainActivity.showMsg(getString(R.string.copy_to));
				}
				break;
			case R.id.menu_comment:
				Intent intent = new Intent(getActivity(), ReplyCommentActivity.class);
				intent.putExtra("id", Long.parseLong(currentStatus.getId()));
				intent.putExtra("username", currentStatus.getUser().getScreen_name());
				// Prefills quoted text only when the status is a retweet.
				if (currentStatus.getRetweeted_status() != null) {
					intent.putExtra("content", "@" + currentStatus.getUser().getScreen_name() + ":" + currentStatus.getText());
				}
				startActivity(intent);
				break;
			// The parent's delete is for statuses: a comment is deleted here.
			case R.id.menu_delete:
				// Returning skips super.onMenuItemClick, so only the confirm dialog runs; in
				// status mode the break lets the parent handle the delete.
				if (selectedPosition != 0) {
					showChoseMes(getString(R.string.delete_comment_confirm), destroy_comment);
					return;
				}
				break;
			default:
				break;
			}
			// Every other action also reaches the parent's handler.
			super.onMenuItemClick(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		// The confirm dialog's positive button for destroy_comment queues the delete task; other
		// codes go to the parent.
		if (what == destroy_comment) {
			AsyncTaskUtil.addTask(this, mainActivity, destroy_comment, null, true);
		} else {
			super.sysMesPositiveButtonEvent(what);
		}
	}

	/**
	 * Passes cmtCount to the adapter and redraws; does nothing before an adapter exists.
	 */
	public void refreshAdapter(int cmtCount) {
		if (adapter != null) {
			((MentionCommentAdapter)adapter).setCmtCount(cmtCount);
			adapter.notifyDataSetChanged();
		}
	}

}
