/*
 * Shows the reposts of one status in a paged RecyclerView. A task queued through AsyncTaskUtil
 * calls execute, which fetches a page of repost_timeline, builds text spans and posts the result
 * to a Handler on the main thread: init_repost replaces the list, load_more appends
 * mMoreRepostList. onload, called by the scroll listener near the list end, raises the page and
 * marks the next request as an append, and a per-item menu opens, copies or reposts the chosen
 * status.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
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
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.RepostStatusesInfo;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.menu.OnMenuItemClickListener;
import com.dordenex.happy.laugh.ui.menu.RepostStatusMenuDialog;
import com.dordenex.ui.widget.CustomRecyclerScrollListener;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.ScrollableHelper;
import com.dordenex.ui.widget.adapter.StatusDetialRepostAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StatusTextUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.List;

public class StatusDetailRepostFragment extends BasicFragment implements Handler.Callback ,BasicFragment.MenuButtonClickListener ,OnMenuItemClickListener,CustomRecyclerScrollListener.onLoadListener ,ScrollableHelper.ScrollableContainer,BasicUIEvent {
	
	private HotFixRecyclerView mRecylerView;
	private CustomRecyclerScrollListener onScrollListener;
	
	private Handler handler;
	/**
	 * Serves both as the task code that execute switches on and as the Handler message code for a
	 * full replacement.
	 */
	private final int init_repost = 0x10010;
	private final int load_more = 0x10011;
	
	/**
	 * Raised by onload before each append request and lowered again when that request gets a blank
	 * response or throws.
	 */
	private int page = 1;
	/**
	 * Blocks overlapping append requests; cleared when an init_repost or load_more message is
	 * handled.
	 */
	private boolean isLoading;
	private boolean isLoadMore;
	
	/**
	 * Status whose menu is open; read by onMenuItemClick.
	 */
	private StatusEntity currentStatus;
	
	private long id;
	/**
	 * Total reposts from the host through setRepostCount; left at 0, any list size disables load
	 * more.
	 */
	private int mRepostCount ;
	
	private List<StatusEntity> mRepostList = new ArrayList<StatusEntity>();
	private List<StatusEntity> mMoreRepostList = new ArrayList<StatusEntity>();
	private StatusDetialRepostAdapter mAdapter;

	public StatusDetailRepostFragment() {
	}

	/**
	 * Only the status id goes into the arguments; onCreate reads it back.
	 */
	public static StatusDetailRepostFragment newInstance(long id){
		Bundle args = new Bundle();
		args.putLong("id", id);
		StatusDetailRepostFragment fragment = new StatusDetailRepostFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Built in onCreate on the main thread, so handleMessage runs there and may touch the list
		// and views.
		this.handler = new Handler(this);
		id = getArguments().getLong("id");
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
		mRecylerView.addOnScrollListener(onScrollListener);
		mRecylerView.addItemDecoration(new DividerItemDecoration(mainActivity,1));
		
		// The adapter is built on mRepostList itself, so changes to that list need
		// notifyDataSetChanged to show.
		mAdapter = new StatusDetialRepostAdapter(getActivity(), mRepostList);
		mAdapter.setMenuButtonClickListener(this);
		mRecylerView.setAdapter(mAdapter);
	}
	
	public void onActivityCreated(@Nullable Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		refresh();
	}
	
	public void setRepostCount(int repostCount){
		this.mRepostCount = repostCount;
	}
	
	//加载数据
	private void refresh() {
		// Resets to a replacing request for page 1.
		isLoadMore = false;
		this.page = 1;
		AsyncTaskUtil.addTask(this,mainActivity,init_repost,null,false);
	}
	
	private void initComments() {
		try {
			// Each request asks for 20 reposts of the status on the current page, with the stored
			// access token.
			String responseStr = HttpUtils.doGet("https://api.weibo.com/2/statuses/repost_timeline.json?access_token=" + AccessTokenKeeper.readAccessToken(mainActivity).getToken() + "&page=" + page + "&count=20&id=" + id, null);
			if(StringUtil.isNotBlank(responseStr)){
				Gson gson = new Gson();
				RepostStatusesInfo response = gson.fromJson(responseStr, RepostStatusesInfo.class);
				if(response != null){
					if(isLoadMore){
						mMoreRepostList.clear();
						List<StatusEntity> repostMore = response.getStatuses();
						// Spans are built before the Handler sees the entities, so the adapter
						// gets ready items.
						for(StatusEntity entity : repostMore){
							StatusTextUtil.setStatusSpanable(entity);
						}
						mMoreRepostList.addAll(repostMore);
						handler.sendEmptyMessage(load_more);
					}else{
						List<StatusEntity> statusList = response.getStatuses();
						for(StatusEntity entity : statusList){
							StatusTextUtil.setStatusSpanable(entity);
						}
						// The parsed list itself is the message object; handleMessage copies it
						// into mRepostList.
						Message message = Message.obtain(handler, init_repost,statusList);
						handler.sendMessage(message);
					}
				}
			}else if(isLoadMore){
				// A blank append response rolls the page back and sends an empty load_more, so the
				// handler still clears isLoading and hides the footer; e.g. a failed page 3
				// returns page to 2 and the next onload asks for 3 again.
				page --;
				mMoreRepostList.clear();
				handler.sendEmptyMessage(load_more);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, a parse error included, takes the same rollback path when appending;
			// a failing first load sends no message.
			if(isLoadMore){
				page --;
				mMoreRepostList.clear();
				handler.sendEmptyMessage(load_more);
			}
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_repost:
			initComments();
			break;
		}
	}
	
	@Override
	public void onMenuButtonClick(View button, int position, long id) {
		// position indexes mRepostList directly because the adapter renders that list.
		StatusEntity status = mRepostList.get(position);
		if(status !=null){
			openStatusMenu(button, status, position);
		}
	}
	
	public void openStatusMenu(View view,StatusEntity status,int position){
		if(view == null || status == null){
			return;
		}
		currentStatus = status;
		RepostStatusMenuDialog dialog ;
		// The menu button anchors the dialog itself; for any other view its item_more child is the
		// anchor.
		if(view instanceof ImageButton){
			 dialog = new RepostStatusMenuDialog(this,currentStatus,view);
		}else{
			View view1 = view.findViewById(R.id.item_more);
			dialog = new RepostStatusMenuDialog(this,currentStatus,view1);
		}
		dialog.show();
	}
	
	
	@Override
	public void onMenuItemClick(MenuItem menuItem) {
		StatusEntity entity = currentStatus;
		switch (menuItem.getItemId()) {
		case R.id.menu_view:
			// Opens the detail screen for the repost itself, passing its id as a long and the
			// entity as an extra.
			Intent intent = new Intent(mainActivity, StatusDetailActivity.class);
			intent.putExtra("id", Long.parseLong(entity.getId()));
			intent.putExtra("status", entity);
			startActivity(intent);
			break;
		case R.id.menu_copy:
       		ClipboardManager cm = (ClipboardManager)mainActivity.getSystemService(mainActivity.CLIPBOARD_SERVICE);
    		cm.setText(entity.getText());
    		showMsg(getString(R.string.copy_to));
			break;
		case R.id.menu_repost:
			if(entity != null){
				Intent forwardIntent = new Intent(mainActivity,NewActivity.class);
				forwardIntent.putExtra("id", Long.parseLong(entity.getId()));//put this status id in intent
				// When the chosen status is itself a repost, its author and text are prefilled
				// after //@ to keep the chain; e.g. user a with text hi gives //@a:hi. Otherwise
				// no content is set.
				if(entity.getRetweeted_status() != null){
					String content = "//@" + entity.getUser().getScreen_name() + ":" + entity.getText();
					forwardIntent.putExtra("content", content);
				}
				startActivity(forwardIntent);
			}
			break;
		}
	}

	@Override
	public void onload() {
		// One append at a time; after page 1 the first scroll request fetches page 2.
		if(!isLoading){
            page ++;
            isLoadMore = true;
            isLoading = true;
			AsyncTaskUtil.addTask(this,mainActivity,init_repost,null,false);
       }
	}
	
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_repost:
			// Load more is set only when msg.obj is present, and stays on while the list is
			// shorter than mRepostCount, e.g. 20 of 45.
			if(msg.obj!=null){
				@SuppressWarnings("unchecked")
				List<StatusEntity> tempRepostList = (List<StatusEntity>) msg.obj;
				mRepostList.clear();
				mRepostList.addAll(tempRepostList);
				if(mRepostList.size() >= mRepostCount){
					onScrollListener.setIsOnLoadEnable(false);
				}else{
					onScrollListener.setIsOnLoadEnable(true);
				}
			}
			isLoading = false;
			mAdapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onScrollListener.setOnLoadComplete();
				}
			},500);//让出UI 500ms
			break;
		case load_more:
			if(mMoreRepostList != null){
				mRepostList.addAll(mMoreRepostList);
				mAdapter.notifyDataSetChanged();
				// The end is found by comparing the total with mRepostCount: after two pages 40 of
				// 45 keeps loading on, while 45 of 45 stops it.
				if(mRepostList.size() >= mRepostCount){
					onScrollListener.setIsOnLoadEnable(false);
				}else{
					onScrollListener.setIsOnLoadEnable(true);
				}
			}
			onScrollListener.setOnLoadComplete();
			isLoading = false;
			// Scrolls to the position the scroll listener reports as last visible.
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
	
}
