/*
 * Shows the comments that mention the account whose access token is stored, using the Weibo API,
 * in a list with pull-to-refresh and scroll-to-bottom paging. Work codes go through
 * UICore.eventTask to execute, which reads the local CommentMentionsTable cache or queues a Volley
 * request. Results come back as Handler messages, and handleMessage updates the list. commentList,
 * max_id, page, isLoadMore and isLoading are shared by these paths: a refresh replaces and
 * re-caches the list, and a load-more appends to it and moves max_id to the last loaded id.
 * Tapping a row stores its index in selection and opens a dialog whose choice starts a reply or
 * opens the original post.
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
import com.dordenex.happy.laugh.db.CommentMentionsTable;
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

/**
 * Implements three callbacks: execute for work codes, handleMessage for results and
 * onRefreshStarted for the pull gesture; the same int constants serve as both work codes and
 * message codes.
 */
public class CommentMentionMeFragment extends SherlockFragment implements
		BasicUIEvent, Handler.Callback, PullToRefreshAttacher.OnRefreshListener  {
	private MainActivity mainActivity;
	private Handler handler;
	/**
	 * Codes shared by execute and handleMessage; init_status and refresh_status appear in both
	 * switches, so every code must stay distinct from the others.
	 */
	private final int init_status = 0x00010010;
	private final int load_more = 0x00010011;
	/** 操作成功 */
	private final int do_success = 0x00010012;
	/** 操作失败 */
	private final int do_error = 0x00010013;
	/** 回复评论 */
	private final int reply_comment = 0x00010014;
	private final int refresh_status = 0x00010015;
	/**
	 * Request code passed to startActivityForResult when the reply screen is opened.
	 */
	private final int relay_comment_request = 1234;
	private final int clear_unread_count = 0x00010016;
	private final int refresh_comment = 0x00010017;
	private View view;
	private List<CommentEntity> commentList;
	private List<CommentEntity> moreList;
	private ListView listView;
	private EditText commentEdit;
	private SharedPreferencesUtil spUtil;
	/**
	 * Page number for the mentions request; it is only sent while max_id is 0 (see initStatus).
	 */
	private int page = 1;
	/**
	 * Id parsed from the last entry of commentList; 0 means the request starts from the newest
	 * comments.
	 */
	private long max_id;
	private boolean isLoadMore;
	private String[] commentOp;
	private CommentsListAdapter adapter;
	private ImageLoader mImageLoader;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Set when a load-more starts and cleared on its result or on error, so reaching the bottom
	 * again cannot queue a second request.
	 */
	private boolean isLoading;
	/**
	 * Exclusive index past the last visible row, footer included, updated on every scroll.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Index into commentList of the row last tapped; the dialog actions and the removal branch of
	 * do_success read it later.
	 */
	private int selection;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getSherlockActivity();
		spUtil = new SharedPreferencesUtil(mainActivity);
		handler = new Handler(this);
		//选择事件项
		commentOp = mainActivity.getResources().getStringArray(R.array.comment_op);
		// Starts with the cached mentions; the init_status branch of execute decides between
		// showing them and starting a network refresh.
		UICore.eventTask(this, mainActivity, init_status, null, true);	
	}
	@Override
	public void onResume() {
		super.onResume();
		//获取下拉刷新控件
		mPullToRefreshAttacher = mainActivity.getmPullToRefreshAttacher();
		// Re-attaches the list to the activity's pull-to-refresh control on each resume, then
		// rebinds whatever commentList holds.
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
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The footer sits at position commentList.size(), so taps on it are ignored.
					if (position >= commentList.size()) {
						return;
					}
					selection = position;
					chooseAction(commentOp);//弹出选择项
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Footer row shown only while a load-more runs; it makes the ListView one row longer than
		// the adapter.
		loadMoreView = (CustomAnimationView) inflater.inflate(R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);		
		return view;
	}
	private void showCommentData(){
		mPullToRefreshAttacher.setRefreshComplete();
		loadMoreView.setVisibility(View.GONE);
		if(commentList != null && !commentList.isEmpty()){
			// The last entry's id becomes max_id for the next load-more; a non-numeric id makes
			// parseLong throw NumberFormatException.
			max_id = Long.parseLong(commentList.get(commentList.size()-1).getId());
			// A new adapter is built and set on every call, so the list is rebound from
			// commentList each time.
			adapter = new CommentsListAdapter(mainActivity,
					mainActivity.getRequestQueue(),
					commentList, listView);
			if (spUtil.getListViewanimationPreference()) {
				SwingBottomInAnimationAdapter bottomAdapter = new SwingBottomInAnimationAdapter(adapter);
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
				// The automatic refresh runs only while AppContext.LOADMENTION_COMMENT is false
				// and the preference is on, and setting the flag stops it from repeating.
				if(!AppContext.LOADMENTION_COMMENT && spUtil.getRefreshMentionCmtPreference()){
					AppContext.LOADMENTION_COMMENT = true;
					mPullToRefreshAttacher.setRefreshStart(listView);
				}
				break;
			case load_more:
				isLoading = false;
				loadMoreView.setVisibility(View.GONE);
				if(adapter != null){
					adapter.setValues(commentList);
					// Moves max_id to the last comment now in the list, so the next page continues
					// below it.
					max_id = Long.parseLong(commentList.get(commentList.size()-1).getId());
				}
				break;
			case do_success:
				mainActivity.showMsg("操作成功", false, AppMsg.STYLE_INFO);
				CommentEntity entity = (CommentEntity) msg.obj;
				// A message carrying an entity prepends the posted reply; one without an entity
				// removes the row at selection.
				if(entity != null){
					commentList.add(0, entity);
					adapter.notifyDataSetChanged();
				}else{
					commentList.remove(selection);
					adapter.notifyDataSetChanged();
				}
				break;
			case do_error:
				mainActivity.showMsg("操作失败", false, AppMsg.STYLE_INFO);
				break;

			case refresh_status:
				showCommentData();
				UICore.eventTask(this, mainActivity, clear_unread_count, null, false);
				break;
			// Sent from execute when the cache is empty, to start the refresh indicator on the
			// list.
			case refresh_comment:
				mPullToRefreshAttacher.setRefreshStart(listView);
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false lets Handler run its own handleMessage as well, which does nothing
		// because Handler is not subclassed here.
		return false;
	}
	@Override
	public void execute(int mes, Object obj) {
		final String api_url = "https://api.weibo.com/2/comments/reply.json";
		switch (mes) {
		case init_status:
			// Reads the locally saved mentions; a null or empty result posts refresh_comment
			// instead of showing data.
			CommentMentionsTable dbTable = new CommentMentionsTable(mainActivity);
			commentList = dbTable.get();
			if(commentList == null || commentList.isEmpty()){
				handler.sendEmptyMessage(refresh_comment);
			}else{
				handler.sendEmptyMessage(init_status);
			}
			break;
			
		case reply_comment:
			//回复评论
			CommentEntity cmtEntity = commentList.get(selection);
			if(cmtEntity != null){
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("access_token", accessToken.getToken());
				paramsMap.put("id", cmtEntity.getStatus().getId());
				paramsMap.put("cid", cmtEntity.getId());
				paramsMap.put("comment", commentEdit.getText().toString().trim());
				paramsMap.put("without_mention", "0");
				
				String result = HttpUtils.doPost(mainActivity, api_url, paramsMap);
				if(StringUtil.isNotBlank(result)){
					Gson gson = new Gson();
					CommentEntity resultEntity =  gson.fromJson(result,
							CommentEntity.class);
					if (resultEntity != null) {
						Message message = Message.obtain(handler, do_success,resultEntity);
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(do_error);
					}
				}else{
					handler.sendEmptyMessage(do_error);
				}
			}
			break;
		case refresh_status:
			initStatus();
			break;
			
		case clear_unread_count:
			AppContext.clearUnreadCount(mainActivity, 1048849);	
			break;
		default:
			break;
		}
	}
	private void initStatus() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			// A pull refresh resets this request to page 1 with max_id 0. A load-more sends page 1
			// and the id of the last loaded comment less one, as max_id is inclusive.
			final String api_url = "https://api.weibo.com/2/comments/mentions.json?access_token="+ accessToken.getToken() + "&count=20" + "&page=" + (max_id > 0 ? 1 : page) +"&max_id="+(max_id > 0 ? max_id - 1 : 0);
			// Asks for 20 comments per call and parses the JSON body into CommentsInfo.
			GsonRequest<CommentsInfo> jsonRequest = new GsonRequest<CommentsInfo>(api_url, 
					CommentsInfo.class, null, 
					new Response.Listener<CommentsInfo>() {
						@Override
						public void onResponse(CommentsInfo response) {
							if (response != null) {
								// isLoadMore chooses between appending a page and replacing the
								// whole list; only a replacement is passed to saveAll, so only
								// that path writes to the cache.
								if(isLoadMore){
									moreList = response.getComments();
									commentList.addAll(moreList);
									handler.sendEmptyMessage(load_more);
								}else{
									commentList = response.getComments();
									CommentMentionsTable dbTable = new CommentMentionsTable(mainActivity);
									dbTable.saveAll(commentList);
									handler.sendEmptyMessage(init_status);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Clears the loading state so the next scroll to the bottom can retry.
							isLoading = false;
							loadMoreView.setVisibility(View.GONE);
							mPullToRefreshAttacher.setRefreshComplete();
						}
					});
			mainActivity.getRequestQueue().add(jsonRequest);
		} catch (final Exception e) {
			/** 设置进度条不可见 */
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
		// Stops any running refresh indicator so it is not left spinning while the fragment is
		// paused.
		mPullToRefreshAttacher.setRefreshComplete();
	}
	private CustomAnimationView loadMoreView = null;
	private void refresh(){
		// A pull refresh resets paging, so initStatus takes the replace branch and queries from
		// the newest comment.
		isLoadMore = false;
		page = 1;
		max_id = 0;
		UICore.eventTask(this, mainActivity, refresh_status, null, false);
	}
	@Override
	public void onRefreshStarted(View view) {
		refresh();		
	}
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Image loading is paused while the list moves and resumed when it stops.
				mImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mImageLoader.unlock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mImageLoader.lock();
				break;
			default:
				break;
			}

			if (adapter == null) {
				return;
			}
			// The footer adds one row beyond the adapter's count: with 20 comments the footer is
			// row 20, and visibleLastIndex reaches 21 only once the footer is on screen.
			int itemsLastIndex = adapter.getCount() + 1;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex == itemsLastIndex &&!isLoading) {
				//当前页数加1
				page++;
				isLoadMore = true;
				isLoading = true;
				// The footer serves as the loading indicator until load_more or the error listener
				// hides it.
				loadMoreView.setVisibility(View.VISIBLE);
				UICore.eventTask(CommentMentionMeFragment.this, mainActivity, refresh_status, null, false);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	};
	public void chooseAction(String[] choices){
		// The dialog uses a light theme wrapper, whatever the activity theme is.
		final Context dialogContext = new ContextThemeWrapper( mainActivity, android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		// No item is preselected (-1); a tap dismisses the dialog and acts at once.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSelectChooseEvent(which);
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void doSelectChooseEvent(int which) {
		Intent intent = null;
		// which is the index into comment_op, so case 0 and case 1 must follow the order of that
		// string array.
		CommentEntity cmtEntity = commentList.get(selection);
		if(cmtEntity != null){
			switch (which) {
			case 0:
				// 回复评论
				if(cmtEntity != null){
					try {
						intent = new Intent(mainActivity, ReplyCommentActivity.class);
						// Ids are passed as longs; a non-numeric id is caught below, and then the
						// reply screen does not open.
						intent.putExtra("id", Long.parseLong(cmtEntity.getStatus().getId()));
						intent.putExtra("cid", Long.parseLong(cmtEntity.getId()));
						intent.putExtra("content", "回复 "+cmtEntity.getUser().getScreen_name()+":"+cmtEntity.getText());
						startActivityForResult(intent, relay_comment_request);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// 查看原微博			
				intent = new Intent(mainActivity, StatusDetailActivity.class);
				// Opens the post that the comment belongs to, identified by its status id.
				intent.putExtra("id", Long.parseLong(cmtEntity.getStatus().getId()));
				mainActivity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
}
