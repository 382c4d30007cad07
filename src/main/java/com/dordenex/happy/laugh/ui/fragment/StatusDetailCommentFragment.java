/*
 * Shows the comments of one status in a paged RecyclerView. A task queued through AsyncTaskUtil
 * calls execute, which fetches the hot comments first and then the latest comments, and posts the
 * parsed list to a Handler that copies it into the adapter's list on the main thread. When the
 * list nears its end, onload raises the page so the next response goes into mMoreCommentList and a
 * load_more message appends it. A broadcast receiver puts comments the user just posted at the
 * top, and a per-item menu offers reply and copy.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.happy.laugh.db.entity.CommentsInfo;
import com.dordenex.happy.laugh.ui.menu.OnMenuItemClickListener;
import com.dordenex.happy.laugh.ui.menu.StatusCommentMenuDialog;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.ScrollableHelper;
import com.dordenex.ui.widget.adapter.StatusDetialCommentAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own Handler callback, task callback, adapter menu listener, menu-item
 * listener and scroll load listener, so all paging state lives in the fields below.
 */
public class StatusDetailCommentFragment extends BasicFragment implements Handler.Callback ,BasicFragment.MenuButtonClickListener ,OnMenuItemClickListener,CustomRecyclerScrollListener.onLoadListener ,ScrollableHelper.ScrollableContainer,BasicUIEvent {
	
	private HotFixRecyclerView mRecylerView;
	private CustomRecyclerScrollListener onScrollListener;
	
	private Handler handler;
	/**
	 * Message code for a full list replacement; it is also the task code passed to AsyncTaskUtil
	 * that execute switches on.
	 */
	private final int init_comments = 0x10010;
	private final int load_more = 0x10011;
	
	/**
	 * Page of the latest-comments endpoint; onload raises it before each append request and
	 * onLoadMoreFailed lowers it again.
	 */
	private int page = 1;
	/**
	 * Blocks overlapping load-more requests until a handled message or a failure clears it.
	 */
	private boolean isLoading;
	/**
	 * Tells initComments whether the response is appended as a page or replaces the list.
	 */
	private boolean isLoadMore;
	
	/**
	 * Set by openCommentMenu and read when a menu item is chosen.
	 */
	private CommentEntity currentComment;
	
	private long id;
	/**
	 * Total comment count from the host; compared with the list size to decide whether more pages
	 * exist, and raised by one for each new comment that arrives by broadcast.
	 */
	private int mCommentCount ;
	private boolean mIsHotComment;//是否是热门评论
	/**
	 * Set once the hot request has finished, which switches every later initComments call,
	 * load-more ones included, to the latest-comments URL.
	 */
	private boolean mHotCommentEnd ;
	private boolean mHotOnly;//只显示热门评论(HotCommentActivity)
	
	private CommentSuccessReceiver mReceiver;
	
	/**
	 * Collects the hot comments, the marker row and the first latest page, and is handed to the
	 * Handler as the message object.
	 */
	private List<CommentEntity> mTempCommentList = new ArrayList<CommentEntity>();//类中某特性的临时缓存数据
	
	private List<CommentEntity> mCommentList = new ArrayList<CommentEntity>();
	/**
	 * Holds only the most recent load-more page; cleared before each fill and appended by the
	 * load_more message.
	 */
	private List<CommentEntity> mMoreCommentList = new ArrayList<CommentEntity>();
	private StatusDetialCommentAdapter mAdapter;

	public StatusDetailCommentFragment() {
		// Starting in hot mode makes the first initComments request use the hot_timeline URL.
		mIsHotComment = true;//默认是热门评论
	}

	/**
	 * Puts only the status id in the arguments, so onCreate reads the absent hot flag as false and
	 * the fragment runs the full hot-then-latest flow.
	 */
	public static StatusDetailCommentFragment newInstance(long id){
		Bundle args = new Bundle();
		args.putLong("id", id);
		StatusDetailCommentFragment fragment = new StatusDetailCommentFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Built in onCreate on the main thread, so handleMessage and posted runnables run there
		// and may touch views and lists.
		this.handler = new Handler(this);
		id = getArguments().getLong("id");
		mHotOnly = getArguments().getBoolean("hot");
		
		mReceiver = new CommentSuccessReceiver();
		IntentFilter filter = new IntentFilter("comment_success");
		if(!mHotOnly)//新评论只加到详情页的列表
			getActivity().registerReceiver(mReceiver, filter);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recyclerview_notrefresh, container,false);
		
		initListView(view);
		
		return view;
	}


	private void initListView(View view) {
		mRecylerView = (HotFixRecyclerView)view.findViewById(R.id.scroll);
		
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mainActivity);
		mRecylerView.setLayoutManager(mLayoutManager);
		//滚动监听
		onScrollListener = new CustomRecyclerScrollListener(mRecylerView,this);
		// The listener calls onload when the list nears its end and owns the loading footer that
		// setOnLoadComplete hides.
		mRecylerView.addOnScrollListener(onScrollListener);
		mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity,1));
		
		// The adapter is built on mCommentList itself, so every clear, add or insert on that list
		// needs notifyDataSetChanged to show.
		mAdapter = new StatusDetialCommentAdapter(getActivity(), mCommentList);
		mAdapter.setId(id);
		mAdapter.setMenuButtonClickListener(this);
		mRecylerView.setAdapter(mAdapter);
	}
	
	/**
	 * Must be set before the first response is handled; left at 0, any list size passes the size
	 * >= count test and load more stays disabled.
	 */
	public void setCommentCount(int commentCount){
		this.mCommentCount = commentCount;
	}
	
	public void onActivityCreated(@Nullable Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		refresh();
	}
	
	//加载评论数据
	private void refresh() {
		// Resets paging so the response replaces the list and the latest endpoint starts from page
		// 1.
		isLoadMore = false;
		this.page = 1;
		AsyncTaskUtil.addTask(this,mainActivity,init_comments,null,false);
	}
	
	private void initComments() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
			// The hot request always asks for page 1 with 6 items, whatever the current page.
			String url = "http://api.weibo.cn/2/comments/hot_timeline?id="+id+"&page=1&count=6";
			if(mHotCommentEnd){//热门评论加载完后,显示最新评论
				mIsHotComment = false;
				url = "https://api.weibo.com/2/comments/show.json?access_token=" + accessToken.getToken() + "&id=" + id + "&page=" + page + "&count=20";
			}
			String responseStr = HttpUtils.doGet(url, null);
			if(StringUtil.isNotBlank(responseStr)){
				Gson gson = new Gson();
				CommentsInfo response = gson.fromJson(responseStr, CommentsInfo.class);
				if(response != null){
					// Checked before mIsHotComment, so once paging starts every response is
					// appended as a page.
					if(isLoadMore){//加载更多评论
						mMoreCommentList.clear();
						List<CommentEntity> commentMore = response.getComments();
						if(commentMore != null){
							// Short URLs are resolved and spans built before the list reaches the
							// Handler, so the adapter gets ready entities.
							StatusTextUtil.convertCommentShortUrls(mainActivity, commentMore);
							for(CommentEntity entity : commentMore){
								StatusTextUtil.setCommemntSpanable(entity);
							}
							mMoreCommentList.addAll(commentMore);
						}
						handler.sendEmptyMessage(load_more);
					}else if(mIsHotComment){//首先加载热门评论
						List<CommentEntity> commentList = StatusUtils.getCommentEntityByHot(responseStr);
						if(commentList != null){
							mTempCommentList.addAll(commentList);
						}
						// Hot-only mode shows just the hot list and returns here with
						// mHotCommentEnd still false, so later requests keep using the hot URL.
						if(mHotOnly){
							handler.sendMessage(Message.obtain(handler, init_comments, mTempCommentList));
							return;
						}
						// A blank entity flagged moreHotComment follows the hot items as a
						// separator row; none is added when there are no hot comments, and it
						// counts toward the size tested against mCommentCount.
						if(!mTempCommentList.isEmpty()){
							CommentEntity commentEntity = new CommentEntity();
							commentEntity.setMoreHotComment(true);
							mTempCommentList.add(commentEntity);
						}
						// The recursive call sends the latest-comments request in the same task;
						// it clears mIsHotComment, so the hot branch cannot run again.
						mHotCommentEnd = true;
						initComments();
					}else{//初始化评论
						List<CommentEntity> commentList = response.getComments();
						if(commentList != null){
							StatusTextUtil.convertCommentShortUrls(mainActivity, commentList);
							for(CommentEntity entity : commentList){
								StatusTextUtil.setCommemntSpanable(entity);
							}
							mTempCommentList.addAll(commentList);
						}
						Message message = Message.obtain(handler, init_comments,mTempCommentList);
						handler.sendMessage(message);
					}
				}else if(isLoadMore){
					onLoadMoreFailed();
				}
			}else if(isLoadMore){
				onLoadMoreFailed();
			}
		}catch(Exception e){
			e.printStackTrace();
			if(isLoadMore){
				onLoadMoreFailed();
			}
		}
	}

	/**
	 * Runs through the Handler so the rollback happens on the main thread; e.g. a failed page 2
	 * returns page to 1, and the next onload asks for page 2 again.
	 */
	private void onLoadMoreFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				page--;
				isLoading = false;
				onScrollListener.setOnLoadComplete();
			}
		});
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_comments:
			initComments();
			break;
		}
	}
	
	@Override
	public void onMenuButtonClick(View button, int position, long id) {
		// position comes from the adapter and indexes mCommentList directly, since the adapter
		// renders that list.
		CommentEntity status = mCommentList.get(position);
		if(status !=null){
			openCommentMenu(button, status, position);
		}
	}
	
	public void openCommentMenu(View view,CommentEntity status,int position){
		if(view == null || status == null){
			return;
		}
		currentComment = status;
		StatusCommentMenuDialog dialog ;
		// The menu button anchors the dialog itself; for any other view its item_more child is the
		// anchor.
		if(view instanceof ImageButton){
			 dialog = new StatusCommentMenuDialog(this,view);
		}else{
			View view1 = view.findViewById(R.id.item_more);
			dialog = new StatusCommentMenuDialog(this,view1);
		}
		dialog.show();
	}
	
	
	@Override
	public void onMenuItemClick(MenuItem menuItem) {
		CommentEntity entity = currentComment;
		switch (menuItem.getItemId()) {
		case R.id.menu_reply:
			if(entity != null){
				try {
					Intent intent = new Intent(mainActivity, ReplyCommentActivity.class);
					// Both ids are strings on the entity; a parse error or a missing status or
					// user is caught and logged, and no reply screen opens.
					intent.putExtra("id", Long.parseLong(entity.getStatus().getId()));
					intent.putExtra("cid", Long.parseLong(entity.getId()));
					intent.putExtra("username", entity.getUser().getScreen_name());
					intent.putExtra("content", "@"+entity.getUser().getScreen_name()+":"+entity.getText());
					startActivity(intent);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.menu_copy:
       		ClipboardManager cm = (ClipboardManager)mainActivity.getSystemService(mainActivity.CLIPBOARD_SERVICE);
    		cm.setText(entity.getText());
    		showMsg(getString(R.string.copy_to));
			break;
		}
	}

	@Override
	public void onload() {
		// Only one append can be pending; after the first latest page (page 1) the first scroll
		// request fetches page 2.
		if(!isLoading){
            page ++;
            isLoadMore = true;
            isLoading = true;
			AsyncTaskUtil.addTask(this,mainActivity,init_comments,null,false);
       }
	}
	
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_comments:
			if(msg.obj!=null){
				@SuppressWarnings("unchecked")
				List<CommentEntity> tempCommentList = (List<CommentEntity>) msg.obj;
				mCommentList.clear();
				mCommentList.addAll(tempCommentList);
			}
			mAdapter.notifyDataSetChanged();
			// The footer is hidden 500 ms later through a new Handler on the main looper, after
			// the list has redrawn.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onScrollListener.setOnLoadComplete();//隐藏正在加载数据的view
				}
			},500);
			isLoading = false;
			// Example: with mCommentCount 30 and 6 hot rows, one marker and 20 latest rows, 27 <
			// 30 keeps load more enabled.
			if (mCommentList.size() >= mCommentCount) {
				onScrollListener.setIsOnLoadEnable(false);
            }else{
            	onScrollListener.setIsOnLoadEnable(true);
            }
			break;
		case load_more:
			if(mMoreCommentList != null){
				mCommentList.addAll(mMoreCommentList);//加载数据
				mAdapter.notifyDataSetChanged();
				// Unlike the first load, this ignores mCommentCount: a page of 12 comments
				// disables further loading, while with mIsHotComment still true it stays enabled.
				if(mIsHotComment || mMoreCommentList.size() >= 15){//数据不到15条时视为最后一页
					onScrollListener.setIsOnLoadEnable(true);
				}else{
					onScrollListener.setIsOnLoadEnable(false);
				}
			}
			onScrollListener.setOnLoadComplete();
			isLoading = false;
			mRecylerView.scrollToPosition(onScrollListener.getLastVisibleItemPosition(mRecylerView));
			break;
		}
		// The message is then passed on to the base fragment's handleMessage, whose result is
		// returned.
		return super.handleMessage(msg);
	}

	@Override
	public View getScrollableView() {
		return mRecylerView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// In hot-only mode the receiver was never registered; unregistering it then throws
			// IllegalArgumentException, which the catch absorbs.
			if(mReceiver != null && getActivity() != null){
				getActivity().unregisterReceiver(mReceiver);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inner, non-static class so it can read id and change the enclosing fragment's list and
	 * adapter; onReceive runs on the main thread because it was registered without a Handler.
	 */
	public class CommentSuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				Serializable serializable = intent.getSerializableExtra("comment");
				if(serializable != null){
					CommentEntity commentEntity = (CommentEntity) serializable;
					// The status id is a string, so the numeric id is converted to compare; e.g.
					// id 4012 matches only "4012", and comments on other statuses are ignored.
					if(commentEntity.getStatus() != null && String.valueOf(id).equals(commentEntity.getStatus().getId())){//添加新评论
						StatusTextUtil.setCommemntSpanable(commentEntity);
						// The new comment goes to index 0, above the hot rows; the count and the
						// tab label then rise by one, and the cast needs the host to be a
						// StatusDetailActivity.
						mCommentList.add(0, commentEntity);
						mAdapter.notifyDataSetChanged();
						mCommentCount++;
						((StatusDetailActivity)getActivity()).setCommentCountOnTab(mCommentCount);
					}
				}
			}
		}
		
	}

}
