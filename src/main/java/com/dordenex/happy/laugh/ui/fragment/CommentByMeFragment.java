/*
 * Shows the user's own Weibo comments in a list, first from the CommentBymeTable cache and then
 * from the comments/by_me endpoint. Work is started through UICore.eventTask, which hands an event
 * code to execute; execute sends the result back as a handler message, and handleMessage updates
 * commentList and the adapter. A pull refresh and reaching the footer while scrolling both go
 * through refresh_status to initStatus, and isLoadMore decides whether the response replaces or
 * extends the list. Tapping a row stores its position in selection and opens a menu whose choices
 * reply, delete (after confirmation) or open the status.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dordenex.happy.laugh.MainActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.CommentAllTable;
import com.dordenex.happy.laugh.db.CommentBymeTable;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.CommentsInfo;
import com.dordenex.ui.widget.CustomAnimationView;
import com.dordenex.ui.widget.PullToRefreshAttacher;
import com.dordenex.ui.widget.adapter.CommentsListAdapter;
import com.dordenex.ui.widget.adapter.SwingBottomInAnimationAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;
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

/**
 * 我发出的评论
 */
public class CommentByMeFragment extends BasicFragment implements
		BasicUIEvent, Handler.Callback, PullToRefreshAttacher.OnRefreshListener {

	private MainActivity mainActivity;
	private View view;
	private int page = 1;
	private List<CommentEntity> commentList;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private SharedPreferencesUtil spUtil;
	private CommentsListAdapter adapter;
	private ListView listView;
	private Handler handler;

	private ImageLoader mImageLoader;
	/**
	 * Id of the last comment in commentList; initStatus asks for comments below it, and a pull
	 * refresh resets it to 0.
	 */
	private long max_id;
	private String[] commentOp;
	/**
	 * Row position of the last tapped comment; the menu actions, the reply and destroy requests,
	 * and the removal after a delete all read it.
	 */
	private int selection;
	private List<CommentEntity> moreList;
	/**
	 * When true, the next by_me response is appended to commentList; when false, it replaces the
	 * list and the cache.
	 */
	private boolean isLoadMore;

	private EditText commentEdit;

	/**
	 * These codes are used both as UICore event codes for execute and as handler message codes;
	 * init_status and refresh_comment are handled in both places.
	 */
	private final int init_status = 65552;
	private final int load_more = 65553;
	private final int do_success = 65554;
	private final int do_error = 65555;
	private final int reply_comment = 65556;
	private final int refresh_status = 65557;
	/**
	 * Request code for ReplyCommentActivity, matched in onActivityResult.
	 */
	private final int relay_comment_request = 1234;
	private final int refresh_comment = 65559;
	private final int destroy_comment = 65560;

	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Set while a load-more request is pending so that further idle scrolls at the bottom don't
	 * start another one; cleared on load_more or on a request error.
	 */
	private boolean isLoading;
	// 底部加载更多view
	private CustomAnimationView loadMoreView = null;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getSherlockActivity();
		handler = new Handler(this);
		commentOp = mainActivity.getResources().getStringArray(
				R.array.comment_op_byme);
		spUtil = new SharedPreferencesUtil(mainActivity);

		// Runs execute(init_status), which reads the cached comments and then either shows them or
		// starts a refresh.
		UICore.eventTask(this, mainActivity, init_status, null, true);
	};

	@Override
	public void onResume() {
		super.onResume();
		// The list is registered with the activity's shared attacher on every resume, so
		// pull-to-refresh reaches this fragment's onRefreshStarted while it is showing.
		mPullToRefreshAttacher = mainActivity.getmPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView, this);
		// Rebuilds the adapter from whatever commentList holds; if the list is null or empty, the
		// current adapter stays in place.
		showCommentData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		listView = (ListView) view.findViewById(R.id.home_listview);
		listView.setOnScrollListener(onScrollListener);
		// 实例化图片下载对象
		mImageLoader = ImageLoader.getInstance(mainActivity);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The footer row counts as a position too, so any position at or beyond
					// commentList's size is the footer and is ignored.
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
		loadMoreView = (CustomAnimationView) inflater.inflate(
				R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		// The footer is added here, before showCommentData sets any adapter.
		listView.addFooterView(loadMoreView); // 设置列表底部视图
		return view;
	}

	private void showCommentData() {

		mPullToRefreshAttacher.setRefreshComplete();
		loadMoreView.setVisibility(View.GONE);

		if (commentList != null && !commentList.isEmpty()) {
			// Ids are stored as strings and parsed here, so an id that isn't numeric throws.
			max_id = Long.parseLong(commentList.get(commentList.size() - 1)
					.getId());
			adapter = new CommentsListAdapter(mainActivity,
					mainActivity.getRequestQueue(), commentList, listView);
			// A user preference decides whether rows slide in through the
			// SwingBottomInAnimationAdapter wrapper.
			if (spUtil.getListViewanimationPreference()) {
				SwingBottomInAnimationAdapter bottomAdapter = new SwingBottomInAnimationAdapter(
						adapter);
				bottomAdapter.setListView(listView);
				listView.setAdapter(bottomAdapter);
			} else {
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				showCommentData();
				break;
			case load_more:
				isLoading = false;
				loadMoreView.setVisibility(View.GONE);
				if (adapter != null) {
					// onResponse has already appended the new page to commentList; here the
					// adapter takes the longer list and max_id moves to its new last item.
					adapter.setValues(commentList);
					max_id = Long.parseLong(commentList
							.get(commentList.size() - 1).getId());
				}
				break;
			case do_success:
				mainActivity.showMsg("操作成功", false, AppMsg.STYLE_INFO);
				CommentEntity entity = (CommentEntity) msg.obj;
				// A reply result arrives with its new CommentEntity as msg.obj and is put at the
				// top. A delete arrives with no obj, so the row at selection is removed.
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
			case refresh_comment:
				mPullToRefreshAttacher.setRefreshStart(listView);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the message unconsumed by this callback.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			CommentBymeTable commentBymeTable = new CommentBymeTable(
					mainActivity);
			commentList = commentBymeTable.get();
			// With nothing cached, the handler is asked to start a pull refresh instead of showing
			// an empty list.
			if (commentList == null || commentList.isEmpty()) {
				handler.sendEmptyMessage(refresh_comment);
			} else {
				handler.sendEmptyMessage(init_status);
			}
			break;
		case reply_comment:
			// Posts a reply to the selected comment, using its status id and comment id. A
			// non-blank response parsed into a CommentEntity is sent as do_success so it gets
			// inserted at the top.
			CommentEntity entity = commentList.get(selection);
			if (entity != null) {
				Oauth2AccessToken accessToken = AccessTokenKeeper
						.readAccessToken(mainActivity);

				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("access_token", accessToken.getToken());
				paramsMap.put("id", entity.getStatus().getId());
				paramsMap.put("cid", entity.getId()); // 评论ID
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
						Message message = Message.obtain(handler,
								do_success, resultEntity);
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(do_error);
					}
				} else {
					handler.sendEmptyMessage(do_error);
				}
			}
			break;

		case refresh_status:
			initStatus();
			break;
		case refresh_comment:
			mPullToRefreshAttacher.setRefreshStart(listView);
			break;
		case destroy_comment:
			// Deletes the selected comment by id. Any response that parses to a non-null entity
			// counts as success, and do_success is sent without obj so handleMessage removes the
			// row at selection.
			CommentEntity entity2 = commentList.get(selection);
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token", accessToken.getToken());
			paramsMap.put("cid", entity2.getId()); // 评论ID
			String result = HttpUtils.doPost(mainActivity,
					"https://api.weibo.com/2/comments/destroy.json",
					paramsMap);
			if (StringUtil.isNotBlank(result)) {
				Gson gson = new Gson();
				CommentEntity resultEntity = gson.fromJson(result,
						CommentEntity.class);
				if (resultEntity != null) {
					handler.sendEmptyMessage(do_success);
				} else {
					handler.sendEmptyMessage(do_error);
				}
			} else {
				handler.sendEmptyMessage(do_error);
			}
			break;
		default:
			break;
		}
	}

	private void initStatus() {
		try {
			final Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			// Example: after a refresh max_id is 0, so the URL has page=1&max_id=0 and returns the
			// newest 20. With max_id 5000 it has page=1&max_id=4999, which skips the comment
			// already shown last. page reaches the URL only while max_id is 0.
			final String url = "https://api.weibo.com/2/comments/by_me.json?access_token="
					+ accessToken.getToken()
					+ "&count=20&page="
					+ (max_id > 0 ? 1 : page)
					+ "&max_id=" + (max_id > 0 ? max_id - 1 : 0);
			final GsonRequest<CommentsInfo> larGsonRequest = new GsonRequest<CommentsInfo>(
					url, CommentsInfo.class, null,
					new Response.Listener<CommentsInfo>() {
						@Override
						public void onResponse(CommentsInfo response) {
							if (response != null) {
								// When loading more, the new page is appended to commentList. On a
								// pull refresh it replaces commentList and is written to
								// CommentBymeTable.
								if (isLoadMore) {
									moreList = response.getComments();
									commentList.addAll(moreList);
									handler.sendEmptyMessage(load_more);
								} else {
									commentList = response.getComments();
									CommentBymeTable commentBymeTable = new CommentBymeTable(
											mainActivity);
									commentBymeTable.saveAll(commentList);
									handler.sendEmptyMessage(init_status);
								}
							}
						}
					}, new Response.ErrorListener() {
						// On a failed request, the loading flag, the refresh indicator and the
						// footer are all reset so that a new load can start.
						@Override
						public void onErrorResponse(VolleyError error) {
							isLoading = false;
							mPullToRefreshAttacher.setRefreshComplete();
							loadMoreView.setVisibility(View.GONE);
						}
					});
			// 把任务添加到队列中去，就可以自动的执行任务了
			mainActivity.getRequestQueue().add(larGsonRequest);
		} catch (Exception e) {
			// The catch may run on whatever thread called initStatus, so the attacher is finished
			// through runOnUiThread.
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
	public void onPause() {
		super.onPause();
		mPullToRefreshAttacher.setRefreshComplete();
	};

	@Override
	public void onRefreshStarted(View view) {
		// Resetting these three values makes initStatus fetch the newest page and replace both the
		// list and the cache.
		isLoadMore = false;
		page = 1;
		max_id = 0;
		UICore.eventTask(this, mainActivity, refresh_status, null, false);
	}

	/**
	 * Pauses image loading while the list is being dragged or flung, and resumes it at rest. Once
	 * the list is at rest with the footer visible, it starts loading the next page.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mImageLoader.unlock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mImageLoader.lock();
				break;
			}
			if (adapter == null) {
				return;
			}
			// 计算最后可见条目的索引
			int lastIndex = adapter.getCount() + 1;
			// 是否滚动到底部
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == lastIndex && !isLoading) {
				// Paging is driven by max_id, which is taken from the id of the last
				// comment currently in the list.
				page++;
				isLoadMore = true;
				isLoading = true;
				loadMoreView.setVisibility(View.VISIBLE);
				UICore.eventTask(CommentByMeFragment.this, mainActivity,
						refresh_status, null, false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;// 计算最后一个可见条目索引
		}
	};

	public void chooseAction(String[] choices) {
		// The light-themed wrapper styles the dialog. -1 means no item starts selected. A click
		// closes the dialog and passes the item index to doSelectChooseEvent.
		Context dialogContext = new ContextThemeWrapper(mainActivity,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doSelectChooseEvent(which);
					}
				});
		builder.create().show();
	}

	/**
	 * which is an index into the commentOp entries shown by chooseAction: 0 replies, 1 asks to
	 * confirm a delete, and 2 opens the comment's status.
	 */
	public void doSelectChooseEvent(int which) {
		CommentEntity entity = commentList.get(selection);
		if (entity != null) {
			switch (which) {
			case 0:
				if (entity != null) {
					try {
						Intent intent = new Intent(mainActivity,
								ReplyCommentActivity.class);
						intent.putExtra("id", Long.parseLong(entity.getStatus()
								.getId()));
						intent.putExtra("cid",
								Long.parseLong(entity.getId()));
						intent.putExtra(
								"content",
								"回复 " + entity.getUser().getScreen_name() + ":"
										+ entity.getText());
						// ReplyCommentActivity returns the new comment to onActivityResult under
						// relay_comment_request.
						startActivityForResult(intent, relay_comment_request);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// If the user confirms, the choice comes back through sysMesPositiveButtonEvent
				// with destroy_comment.
				showChoseMes("确定要删除该评论吗？", destroy_comment);
				break;
			case 2:
				Intent intent = new Intent(mainActivity,
						StatusDetailActivity.class);
				intent.putExtra("id", Long.parseLong(entity.getStatus().getId()));
				mainActivity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 系统提示框确认按钮的点击事件
	 * 
	 * @param what
	 *            提示对应的事件
	 */
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		// Only a confirmed delete starts the destroy request; other confirmation codes are
		// ignored.
		if (what == destroy_comment)
			UICore.eventTask(this, mainActivity, destroy_comment, null, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reply screen returns the created comment as a Serializable extra, and it is inserted
		// at the top of the list.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == relay_comment_request) {
			CommentEntity entity = (CommentEntity) data
					.getSerializableExtra("comment");
			if (entity != null) {
				commentList.add(0, entity);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
