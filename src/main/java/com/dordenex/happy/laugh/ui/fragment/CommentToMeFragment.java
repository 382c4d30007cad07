/*
 * Shows the Weibo comments addressed to the signed-in user, first from the CommentTomeTable cache
 * and then from the comments/to_me.json endpoint, and offers reply or view-original actions for a
 * tapped comment. Work codes passed to UICore.eventTask are the same codes execute switches on;
 * execute reads the cache or calls the network and answers by posting a message code to handler,
 * and handleMessage does the view updates on the main thread. The fragment's fields hold the
 * shared state: commentList, the paging cursor max_id and page, the isLoadMore/isLoading flags,
 * and the tapped index selection. Pull-to-refresh replaces the list and saves it; scrolling onto
 * the footer appends the next page.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dordenex.happy.laugh.MainActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.CommentAllTable;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.CommentTomeTable;
import com.dordenex.happy.laugh.db.entity.CommentsInfo;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.ui.widget.PullToRefreshAttacher;
import com.dordenex.ui.widget.adapter.CommentsListAdapter;
import com.dordenex.ui.widget.adapter.SwingBottomInAnimationAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AppMsg;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.ImageLoader;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.UICore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.List;

public class CommentToMeFragment extends SherlockFragment implements
		BasicUIEvent, Handler.Callback, PullToRefreshAttacher.OnRefreshListener {

	private View view;
	private ListView listView;
	private MainActivity mainActivity;
	private Handler handler;
	/**
	 * commentList backs the adapter and is the list every index below refers to; moreList holds
	 * only the most recently appended page.
	 */
	private List<CommentEntity> commentList, moreList;
	private CommentsListAdapter adapter;
	private int page = 1;
	/**
	 * max_id is the id of the last comment shown, so the next page starts just below it; 0 means
	 * no cursor, and refresh() resets it to 0.
	 */
	private long max_id;
	private ImageLoader mImageLoader;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * isLoadMore decides in onResponse whether a page is appended or replaces the list; isLoading
	 * stops a second page request until load_more or the error listener clears it.
	 */
	private boolean isLoadMore, isLoading;
	private CustomAnimationView loadMoreView = null;
	private SharedPreferencesUtil spUtil;
	/**
	 * Codes shared by execute (work) and handleMessage (UI updates); relay_comment_request is only
	 * the request code given to startActivityForResult.
	 */
	private final int init_status = 65552, load_more = 65553,
			do_success = 65554, do_error = 65555, reply_comment = 65556,
			refresh_status = 65557, relay_comment_request = 1234,
			clear_unread_count = 65558, refresh_comment = 65559;
	private String[] commentOp;
	/**
	 * Index into commentList of the comment last tapped or long-pressed, read later by the dialog
	 * actions and by the do_success removal.
	 */
	private int selection;
	private EditText commentEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getSherlockActivity();
		spUtil = new SharedPreferencesUtil(mainActivity);
		handler = new Handler(this);
		commentOp = mainActivity.getResources().getStringArray(
				R.array.comment_op);
		// Starts the cached load: execute reads CommentTomeTable and answers with init_status, or
		// with refresh_comment when the cache is empty.
		UICore.eventTask(this, mainActivity, init_status, null, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The attacher belongs to the activity, so it is fetched again on each resume; registering
		// listView with this fragment makes a pull gesture call onRefreshStarted.
		mPullToRefreshAttacher = mainActivity.getmPullToRefreshAttacher();
		// 获得PullToRefresh
		mPullToRefreshAttacher.addRefreshableView(listView, this);
		showCommentData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_home, null);
		listView = (ListView) view.findViewById(R.id.home_listview);
		listView.setOnScrollListener(onScrollListener);
		mImageLoader = ImageLoader.getInstance(mainActivity);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The footer sits just past the last comment, so with 20 comments position 20
					// is the footer and is ignored.
					if (position >= commentList.size()) {
						return;
					}
					selection = position;
					chooseAction(commentOp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= commentList.size()) {
					return false;
				}
				selection = position;
				chooseAction(commentOp);
				// Returning true consumes the long press, so the ordinary item click does not run
				// on release.
				return true;
			}
		});

		// The footer is added here, before showCommentData sets any adapter, and stays hidden
		// until a page load begins.
		loadMoreView = (CustomAnimationView) inflater.inflate(
				R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);

		return view;
	}

	/**
	 * Ends the refresh indicator, hides the footer, and for a non-empty list rebuilds the adapter
	 * over commentList and sets max_id from the last item; a null or empty list leaves the
	 * previous adapter in place.
	 */
	private void showCommentData() {
		mPullToRefreshAttacher.setRefreshComplete();
		loadMoreView.setVisibility(View.GONE);
		if (commentList != null && !commentList.isEmpty()) {
			max_id = Long.parseLong(commentList.get(commentList.size() - 1)
					.getId());
			adapter = new CommentsListAdapter(mainActivity,
					mainActivity.getRequestQueue(), commentList, listView);
			// 动画效果
			if (spUtil.getListViewanimationPreference()) {
				// 动画效果
				SwingBottomInAnimationAdapter bottomAdapter = new SwingBottomInAnimationAdapter(
						adapter);
				bottomAdapter.setListView(listView);
				listView.setAdapter(bottomAdapter);
			} else {
				listView.setAdapter(adapter);
			}
		}
	}

	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				showCommentData();
				// Auto-refresh on open happens only when the preference is on and the shared flag
				// is still false; setting the flag first means later instances just show the
				// cache.
				if (!AppContext.LOADCOMMENT && spUtil.getRefreshCommentePreference()) {
					AppContext.LOADCOMMENT = true;
					mPullToRefreshAttacher.setRefreshStart(listView);
				}
				break;
			// onResponse has already appended the page to commentList, so this hands the longer
			// list to the adapter and moves max_id to the new last id.
			case load_more:
				isLoading = false;
				loadMoreView.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.setValues(commentList);
					max_id = Long.parseLong(commentList
							.get(commentList.size() - 1).getId());
				}
				break;
			// A non-null entity is a posted reply and is shown at the top; a null one removes the
			// comment at selection.
			case do_success:
				mainActivity.showMsg("操作成功", false, AppMsg.STYLE_INFO);
				CommentEntity entity = (CommentEntity) msg.obj;
				if (entity != null) {
					commentList.add(0, entity);
					adapter.notifyDataSetChanged();
				} else {
					commentList.remove(selection);
					adapter.notifyDataSetChanged();
				}
				break;
			case do_error:
				mainActivity.showMsg("操作失败", false, AppMsg.STYLE_INFO);
				break;

			// Sent after a full refresh: rebind the new list, then clear the unread count as
			// separate background work.
			case refresh_status:
				showCommentData();
				UICore.eventTask(this, mainActivity, clear_unread_count, null,
						false);
				break;
				
			// Sent when the cache was empty, so the user sees a refresh in progress instead of an
			// empty list.
			case refresh_comment:
				mPullToRefreshAttacher.setRefreshStart(listView);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			CommentTomeTable st = new CommentTomeTable(mainActivity);
			commentList = st.get();
			// A null or empty cache goes straight to a network refresh rather than binding
			// nothing.
			if (commentList == null || commentList.isEmpty()) {
				handler.sendEmptyMessage(refresh_comment);
			} else
				handler.sendEmptyMessage(init_status);
			break;

		case refresh_status:
			initStatus();
			break;

		// Posts a reply to the selected comment, using its status id as id and its own id as cid;
		// a blank response or one Gson cannot turn into an entity ends as do_error.
		case reply_comment:
			CommentEntity entity = commentList.get(selection);
			if (entity != null) {
				Oauth2AccessToken accessToken = AccessTokenKeeper
						.readAccessToken(mainActivity);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("access_token", accessToken.getToken());
				paramsMap.put("id", entity.getStatus().getId());
				paramsMap.put("cid", entity.getId());
				paramsMap.put("comment", commentEdit.getText().toString()
						.trim());
				paramsMap.put("without_mention", "0");
				String result = HttpUtils.doPost(mainActivity,
						"https://api.weibo.com/2/comments/reply.json",
						paramsMap);
				if (StringUtil.isNotBlank(result)) {
					Gson gson = new Gson();
					CommentEntity resultEntity = gson.fromJson(result,
							CommentEntity.class);
					if (resultEntity != null) {
						Message message = Message.obtain(handler, do_success,
								resultEntity);
						handler.sendMessage(message);
					} else
						handler.sendEmptyMessage(do_error);
				} else
					handler.sendEmptyMessage(do_error);
			}
			break;
			
		case clear_unread_count:
			AppContext.clearUnreadCount(mainActivity, 1048850);
			break;
		}
	}

	/**
	 * Queues the to_me request asynchronously; the response either appends (load more) or replaces
	 * and caches the list (refresh), then posts load_more or refresh_status.
	 */
	private void initStatus() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			StringBuffer buffer = new StringBuffer(
					"https://api.weibo.com/2/comments/to_me.json?access_token=");
			// Example of a next page: "...to_me.json?access_token=T&count=20&page=1&max_id=N", where
			// N is the last shown comment's id less one, as max_id is inclusive.
			buffer.append(accessToken.getToken()).append("&count=20&page=")
					.append(max_id > 0 ? 1 : page).append("&max_id=").append(max_id > 0 ? max_id - 1 : 0);
			mainActivity.getRequestQueue().add(
					new GsonRequest<CommentsInfo>(buffer.toString(),
							CommentsInfo.class, null,
							new Response.Listener<CommentsInfo>() {

								public void onResponse(CommentsInfo response) {
									if (response != null) {
										if (isLoadMore) {
											moreList = response.getComments();
											// Appends in place, so the adapter, which holds
											// commentList, sees the new rows once load_more
											// rebinds it.
											commentList.addAll(moreList);
											handler.sendEmptyMessage(load_more);
										} else {
											commentList = response.getComments();
											// save comments
											CommentTomeTable st = new CommentTomeTable(mainActivity);
											// Only a full refresh is written to CommentTomeTable.
											// Appended pages are not saved.
											st.saveAll(commentList);
											handler.sendEmptyMessage(refresh_status);
										}
									}
								}
							}, new Response.ErrorListener() {

								// Clearing isLoading and the indicators lets a later scroll to the
								// footer retry the same page.
								public void onErrorResponse(VolleyError error) {
									isLoading = false;
									loadMoreView.setVisibility(View.GONE);
									mPullToRefreshAttacher.setRefreshComplete();
								}
							}));
		} catch (Exception e) {
			// The reset is posted with runOnUiThread because initStatus may run on whatever thread
			// runs execute.
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mPullToRefreshAttacher.setRefreshComplete();
				}
			});
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPullToRefreshAttacher.setRefreshComplete();
	}

	/**
	 * Pauses image loading while the list moves and resumes it when idle; an idle stop on the
	 * footer starts the next page.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 加载图片
				mImageLoader.unlock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// 停止加载图片
				mImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 停止加载图片
				mImageLoader.lock();
				break;

			}

			if (adapter == null) {
				return;
			}
			// visibleLastIndex is one past the last visible position; with 20 comments the footer
			// is position 20, so seeing it gives 20 + 1 = 21 = lastIndex.
			int lastIndex = adapter.getCount() + 1; // 加上底部的loadMoreView项
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == lastIndex && !isLoading) {
				// 如果滚动到最后一行
				page++;
				isLoadMore = true;
				isLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				UICore.eventTask(CommentToMeFragment.this, mainActivity,
						refresh_status, null, false);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	};
	/**
	 * Written by onScroll on every scroll event and compared against lastIndex when scrolling
	 * stops.
	 */
	private int visibleLastIndex = 0; // 可视区域末尾位置

	/**
	 * Resets the cursor and flags so initStatus requests the first page and onResponse replaces
	 * and saves the list instead of appending.
	 */
	private void refresh() {
		isLoadMore = false;
		page = 1;
		max_id = 0;
		UICore.eventTask(this, mainActivity, refresh_status, null, false);
	}

	public void onRefreshStarted(View view) {
		refresh();
	}

	/**
	 * 评论操作弹出菜单
	 */
	public void chooseAction(String[] choices) {
		// The dialog uses a light-themed wrapper of the activity as its context, and the same
		// context inflates the list items.
		Context dialogContext = new ContextThemeWrapper(mainActivity,
				android.R.style.Theme_Light);
		ArrayAdapter<String> ad = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		// No item is preselected (-1); a tap dismisses the dialog and passes the item index to
		// doSelectChooseEvent.
		builder.setSingleChoiceItems(ad, -1, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				doSelectChooseEvent(which);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 选择操作
	 * 
	 * @param which
	 */
	public void doSelectChooseEvent(int which) {
		// selection was set by the item click that opened the dialog, so it indexes the list as it
		// was when tapped.
		final CommentEntity entity = commentList.get(selection);
		if (entity == null)
			return;

		switch (which) {
		case 0:
			// 回复评论
			if (entity != null) {

				try {
					// The reply screen gets the status id, the comment id and a prefilled "回复
					// name:text" line; a non-numeric id is caught and nothing opens.
					Intent intent = new Intent(mainActivity,
							ReplyCommentActivity.class);
					intent.putExtra("id",
							Long.parseLong(entity.getStatus().getId()));
					intent.putExtra("cid", Long.parseLong(entity.getId()));
					intent.putExtra(
							"content",
							"回复 " + entity.getUser().getScreen_name() + ":"
									+ entity.getText());
					startActivityForResult(intent, relay_comment_request);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 1:
			// 查看原微博
			Intent intent = new Intent(mainActivity, StatusDetailActivity.class);
			intent.putExtra("id", Long.parseLong(entity.getStatus().getId()));
			mainActivity.startActivity(intent);
			break;
		}
	}
}
