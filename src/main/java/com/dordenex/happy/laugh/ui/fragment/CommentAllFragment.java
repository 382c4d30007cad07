/*
 * Shows the signed-in user's Weibo comment timeline in a list, starting from the copy cached in
 * CommentAllTable and fetching fresh pages through the Volley request queue. execute does the
 * database and HTTP work and reports back through Message codes that handleMessage applies to the
 * views. Pull-to-refresh replaces the list and rewrites the cache, while scrolling to the footer
 * appends older comments using max_id. Tapping a row records selection and opens a dialog whose
 * choices reply to the comment, delete it or open its status. listView and loadMoreView come from
 * onCreateView and the attacher from onResume, so showCommentData depends on both having run.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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

public class CommentAllFragment extends SherlockFragment implements
		BasicUIEvent, Handler.Callback, PullToRefreshAttacher.OnRefreshListener
{
	private Handler handler;
	private SharedPreferencesUtil spUtil;
	// 与微博的交互操作
	private String[] commentOp;
	/**
	 * The list the adapter shows: a full refresh replaces it, load-more appends to it, and replies
	 * and deletes edit it in place.
	 */
	private List<CommentEntity> commentList;
	private MainActivity mainActivity;
	// 列表加载分页数目
	private int page = 1;
	private List<CommentEntity> moreList;
	/**
	 * Id of the last loaded comment, parsed from its string id; 0 marks a full refresh and is
	 * reset by onRefreshStarted.
	 */
	private long max_id;
	private EditText commentEdit;

	// 状态初始化和重新加载
	private final int init_status = 0x10010;
	// 加载更多列表
	private final int load_more = 0x10011;

	/**
	 * Chooses in onResponse between appending (true, set by the footer scroll) and replacing the
	 * list (false, set by pull-to-refresh).
	 */
	private boolean isLoadMore;
	/**
	 * Index of the row last tapped; the dialog actions, the delete request and the removal on
	 * success all read commentList at this index.
	 */
	private int selection;
	private final int do_success = 0x10012;
	private final int do_error = 0x10013;
	private final int reply_comment = 0x10014;

	// 刷新列表
	private final int refresh_status = 0x10015;

	// 回复评论的请求码
	private final int relay_comment_request = 1234;

	/**
	 * Message codes for execute and handleMessage; they only need to differ from the other codes
	 * above.
	 */
	private final int refresh_comment = 65559;

	private final int destroy_comment = 65560;

	private CustomAnimationView loadMoreView = null;

	// 控制加载更多的变量
	private boolean isLoading;

	private View view;

	private CommentsListAdapter adapter;

	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getSherlockActivity();

		handler = new Handler(this);

		this.commentOp = mainActivity.getResources()
				.getStringArray(R.array.comment_op);

		spUtil = new SharedPreferencesUtil(mainActivity);
		
		// Loads the cached list through the init_status case of execute before any view exists;
		// the view work that follows is sent as a handler message rather than done here.
		UICore.eventTask(this, mainActivity, init_status, null, true);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The attacher comes from MainActivity, so each resume registers this fragment's list with
		// it before showing data.
		mPullToRefreshAttacher = ((MainActivity) mainActivity)
				.getmPullToRefreshAttacher();

		mPullToRefreshAttacher.addRefreshableView(listView, this);

		showCommentData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_home, null);

		listView = (ListView) view.findViewById(R.id.home_listview);
		listView.setOnScrollListener(onScrollListener);
		
		mImageLoader = ImageLoader.getInstance(mainActivity);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				try
				{
					// A position equal to commentList.size() is the load-more footer, which has no
					// comment behind it; with 20 comments the footer is row 20.
					if (arg2 >= commentList.size())
					{
						return;
					}
					selection = arg2;
					chooseAction(commentOp);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// The footer stays hidden until a load-more starts; it also adds one row to the list's
		// item count, which the scroll listener relies on.
		loadMoreView = (CustomAnimationView) inflater.inflate(
				R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);

		return view;
	}


	// 显示评论数据
	private void showCommentData()
	{

		mPullToRefreshAttacher.setRefreshComplete();
		loadMoreView.setVisibility(View.GONE);
		if (commentList != null && !commentList.isEmpty())
		{
			// max_id takes the last entry's id so the next load-more continues after it.
			max_id = Long.parseLong(commentList.get(commentList.size() - 1)
					.getId());
			// A new adapter is built on every call, wrapped in SwingBottomInAnimationAdapter only
			// when the list-animation preference is on.
			adapter = new CommentsListAdapter(mainActivity,
					mainActivity.getRequestQueue(), commentList, listView);
			if (spUtil.getListViewanimationPreference())
			{
				SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(
						adapter);
				animationAdapter.setListView(listView);
				listView.setAdapter(animationAdapter);
			}
			else
			{
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		try
		{
			switch (msg.what)
			{
				case refresh_comment :
					mPullToRefreshAttacher.setRefreshStart(listView);
					break;
				case init_status :
					showCommentData();
					break;
				case load_more :
					isLoading = false;
					loadMoreView.setVisibility(View.GONE);
					if (adapter != null)
					{
						adapter.setValues(commentList);
						max_id = Long.parseLong(commentList.get(
								commentList.size() - 1).getId());
					}
					break;
				case do_success :
					mainActivity.showMsg("操作成功", false, AppMsg.STYLE_INFO);
					CommentEntity entity = (CommentEntity) msg.obj;
					// A non-null object is the reply parsed from comments/reply.json and goes to
					// the top. destroy_comment sends do_success with no object, so null means the
					// selected row was deleted.
					if (entity != null)
					{
						commentList.add(0, entity);
						adapter.notifyDataSetChanged();
					}
					else
					{
						commentList.remove(selection);
						adapter.notifyDataSetChanged();
					}
					break;
				case do_error :
					mainActivity.showMsg("操作失败", false, AppMsg.STYLE_INFO);
					break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj)
	{
		switch (mes)
		{
			// Reads the cache; an empty result shows the refresh indicator instead of an empty
			// list.
			case init_status :
				CommentAllTable st = new CommentAllTable(mainActivity);
				commentList = st.get();
				if (commentList == null || commentList.isEmpty())
				{
					handler.sendEmptyMessage(refresh_comment);
				}
				else
				{
					handler.sendEmptyMessage(init_status);
				}
				break;
			case refresh_status :
				initStatus();
				break;
			case reply_comment :
				// Builds a comments/reply.json POST for the selected comment from its status id,
				// its own id and the trimmed text of commentEdit; a reply that parses is passed on
				// with do_success.
				CommentEntity reply = this.commentList.get(selection);
				if (reply == null)
					return;
				Oauth2AccessToken token = AccessTokenKeeper
						.readAccessToken(mainActivity);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("access_token", token.getToken());
				map.put("id", reply.getStatus().getId());
				map.put("cid", reply.getId());
				map.put("comment", commentEdit.getText().toString().trim());
				map.put("without_mention", "0");
				String params = HttpUtils
						.doPost(
								mainActivity,
								"https://api.weibo.com/2/comments/reply.json",
								map);
				if (StringUtil.isNotBlank(params))
				{
					Gson gson = new Gson();
					CommentEntity res = gson.fromJson(params,
							CommentEntity.class);
					if (res != null)
					{
						Message msg = Message.obtain(handler, do_success, res);
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendEmptyMessage(do_error);
					}
				}
				else
				{
					handler.sendEmptyMessage(do_error);
				}
				break;
			case destroy_comment :
				// Deletes the selected comment by its id. Any non-blank response that parses into
				// an entity counts as success, and do_success carries no object so handleMessage
				// removes the row.
				CommentEntity destroy = this.commentList.get(selection);
				Oauth2AccessToken accessToken = AccessTokenKeeper
						.readAccessToken(mainActivity);
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("access_token", accessToken.getToken());
				map1.put("cid", destroy.getId());
				String params1 = HttpUtils
						.doPost(
								mainActivity,
								"https://api.weibo.com/2/comments/destroy.json",
								map1);
				if (StringUtil.isNotBlank(params1))
				{
					Gson gson1 = new Gson();
					CommentEntity comment = gson1.fromJson(params1,
							CommentEntity.class);
					if (comment != null)
					{
						handler.sendEmptyMessage(do_success);
					}
					else
					{
						handler.sendEmptyMessage(do_error);
					}
				}
				else
				{
					handler.sendEmptyMessage(do_error);
				}
				break;
		}
	}

	// 加载评论数据
	private void initStatus()
	{
		try
		{
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			// A full refresh sends page=1 and max_id=0. A load-more sends page=1 and the oldest
			// loaded id less one (max_id is inclusive), 20 comments per page.
			String url = "https://api.weibo.com/2/comments/timeline.json?access_token="
					+ accessToken.getToken()
					+ "&count=20&page="
					+ page
					+ "&max_id=" + (max_id > 0 ? max_id - 1 : 0);


			// On a full refresh the response replaces commentList and is written to
			// CommentAllTable, whose saveAll clears old rows first, so the cache holds only that
			// first page; appended pages stay in memory only.
			mainActivity.getRequestQueue().add(
					new GsonRequest<CommentsInfo>(url, CommentsInfo.class,
							null, new Response.Listener<CommentsInfo>()
							{
								@Override
								public void onResponse(CommentsInfo response) // 解析成功回调
								{
									if (response != null)
									{
										if (isLoadMore)
										{
											moreList = response.getComments();
											commentList.addAll(moreList);
											handler.sendEmptyMessage(load_more);
										}
										else
										{
											commentList = response
													.getComments();

											CommentAllTable st = new CommentAllTable(
													mainActivity);
											st.saveAll(commentList);
											handler.sendEmptyMessage(init_status);
										}
									}
								}
							}, new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error)
								{
									// Resetting isLoading lets the next scroll to the footer try
									// again, and both loading indicators are stopped.
									isLoading = false;
									loadMoreView.setVisibility(View.GONE);
									mPullToRefreshAttacher.setRefreshComplete();
								}
							})
			);
		}
		catch (Exception e)
		{
			// Building or queuing the request failed, so the refresh indicator is stopped through
			// runOnUiThread, which works whichever thread initStatus runs on.
			mainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mPullToRefreshAttacher.setRefreshComplete();
				}
			});
			e.printStackTrace();
		}
	}

	public void onPause()
	{
		super.onPause();

		// 当Fragment不在显示的时候，停止刷新
		mPullToRefreshAttacher.setRefreshComplete();
	}

	public void onRefreshStarted(View view)
	{
		// A pull starts over: replace rather than append, and have initStatus send max_id=0.
		this.isLoadMore = false;
		this.page = 1;
		this.max_id = 0;
		UICore.eventTask(this, mainActivity, refresh_status, null, false);
	}

	private ListView listView;
	private PullToRefreshAttacher mPullToRefreshAttacher;

	/**
	 * 选择相应的操作
	 */
	public void chooseAction(String[] options)
	{

		// The Theme_Light wrapper styles both the dialog and its rows. Choice -1 leaves no row
		// pre-checked, and the dialog is dismissed before the action runs.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(mainActivity,
				android.R.style.Theme_Light);

		// 获取action数组
		ListAdapter adapter = new ArrayAdapter<String>(wrapper,
				android.R.layout.simple_list_item_1, options);

		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						doSelectChooseEvent(which);
					}
				});
		builder.create().show();
	}

	public void doSelectChooseEvent(int position)
	{
		// position indexes commentOp: 0 opens ReplyCommentActivity, 1 deletes through the
		// destroy_comment case of execute, 2 opens the comment's status.
		CommentEntity timelineentity = commentList.get(selection);
		if (timelineentity == null)
		{
			return;
		}
		switch (position)
		{
			case 0 :
				if (timelineentity != null)
				{
					try
					{
						// Ids are sent as longs, so a non-numeric id throws and is caught here
						// without opening the screen. The new reply comes back in onActivityResult
						// under relay_comment_request.
						Intent intent = new Intent(mainActivity,
								ReplyCommentActivity.class);
						intent.putExtra("id",
								Long.parseLong(timelineentity.getStatus()
										.getId()));
						intent.putExtra("cid",
								Long.parseLong(timelineentity.getId()));
						intent.putExtra(
								"content",
								"回复 "
										+ timelineentity.getUser()
												.getScreen_name() + ":"
										+ timelineentity.getText());
						startActivityForResult(intent,
								relay_comment_request);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			case 1 :
				UICore.eventTask(this, mainActivity, destroy_comment, null,
						true);
				break;
			case 2 :
				Intent intent = new Intent(mainActivity,
						StatusDetailActivity.class);
				intent.putExtra("id", Long.parseLong(timelineentity
						.getStatus().getId()));
				mainActivity.startActivity(intent);
				break;
			default :
				break;
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		private int visibleLastIndex = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// 是否加载图片
			switch (scrollState)
			{
				// ImageLoader is locked while the list flings or follows a finger, and unlocked
				// when it settles.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
					mImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
					mImageLoader.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
					mImageLoader.lock();
					break;
			}
			
			if (adapter == null)
			{
				return;
			}
			// The list holds the data rows plus the footer, so with 20 comments onScroll sets
			// visibleLastIndex to 21 once the footer is on screen, matching adapter.getCount() +
			// 1.
			int itemsLastIndex = adapter.getCount() + 1; // 数据集最后一项的索引
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex)
			{
				// isLoading blocks a second request while one is pending; page stays 1 and max_id
				// alone moves the window.
				if (isLoading == false)
				{
					page = 1;
					isLoadMore = true;
					isLoading = true;
					loadMoreView.setVisibility(View.VISIBLE);
					UICore.eventTask(CommentAllFragment.this, mainActivity,
							refresh_status, null, false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a successful return from ReplyCommentActivity is handled: its serialized comment
		// extra goes to the top of the list.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == relay_comment_request)
			{
				CommentEntity comment = (CommentEntity) intent
						.getSerializableExtra("comment");
				if (comment != null)
				{
					commentList.add(0, comment);
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
