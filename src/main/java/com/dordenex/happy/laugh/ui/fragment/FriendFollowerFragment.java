/*
 * Shows one user's followers (type 1) or the accounts that user follows (any other type) from the
 * Weibo friendships API, fifty per page, in a list with pull-to-refresh and paging on scroll. Work
 * queued through AsyncTaskUtil reaches execute, which builds the request URL from uid, username or
 * the signed-in id plus next_cursor, parses the reply with Gson and posts a message code to the
 * handler. handleMessage then updates the adapter and the refresh spinner on the thread that
 * created the handler in onCreate. Both sides share list, more, next_cursor, loadMore and
 * isLoding.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.FriendFollowerActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserListInfo;
import com.dordenex.ui.widget.CustomOnScrollListener;
import com.dordenex.ui.widget.adapter.FriendListAdatper;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.ThemeUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.List;

public class FriendFollowerFragment extends BasicFragment implements Handler.Callback,
		CustomOnScrollListener.onLoadListener , BasicUIEvent {

	/**
	 * Whose list is shown; an argument of 0 is replaced by myuid in onCreate.
	 */
	private long uid;
	private String username;
	/**
	 * Signed-in user's id from UserTable; stays 0 if reading or parsing it fails, and a uid
	 * argument of 0 then also stays 0.
	 */
	private long myuid;

	/**
	 * Paging cursor sent as cursor=; 0 asks for the first page, and once a reply sets it back to
	 * 0, loadMore stops requesting pages.
	 */
	private int next_cursor;
	/**
	 * 1 selects followers.json and any other value friends.json; defaults to 1 when the argument
	 * is absent.
	 */
	private int type;

	/**
	 * Sends the next parsed reply to more and the load_more message instead of replacing list;
	 * only refresh sets it back to false.
	 */
	private boolean loadMore;
	/**
	 * Blocks a second page request while one is running; cleared when load_more or do_error is
	 * handled.
	 */
	private boolean isLoding;

	/**
	 * Codes shared by execute and handleMessage; init_friend names both the fetch task and its
	 * success message.
	 */
	private final int init_friend = 65552;
	private final int do_error = 65553;
	private final int load_more = 65556;
	private final int clear_unread_count = 65558;

	private ListView listView;
	private FriendListAdatper adapter;

	/**
	 * Page just fetched by a load-more request, appended to list on the handler thread.
	 */
	private List<UserEntity> more;
	/**
	 * Users shown by the adapter; replaced by each first-page reply and grown in place by
	 * load_more.
	 */
	private List<UserEntity> list;
	private SwipeRefreshLayout mPullToRefreshLayout;

	private FriendFollowerActivity mainActivity;

	private Handler handler;
	private CustomOnScrollListener onScrollListener;

	public static FriendFollowerFragment newInstance(Bundle args) {
		FriendFollowerFragment fragment = new FriendFollowerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (FriendFollowerActivity) getActivity();
		handler = new Handler(this);
		uid = getArguments().getLong("uid", 0);
		type = getArguments().getInt("type", 1);
		username = getArguments().getString("username");

		try {
			UserTable ut = new UserTable(mainActivity);
			// Any failure here, such as a non-numeric id, is only printed, leaving myuid 0 and uid
			// as passed in.
			myuid = Long.parseLong(ut.get().getId());
			if (uid == 0) {
				uid = myuid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_home2, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.fragment_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Position indexes list directly, so this relies on the adapter being built
					// from that same list.
					UserEntity entity = list.get(position);
					if (entity != null) {
						Utils.goToUserInfo(getActivity(),
								Long.parseLong(entity.getId()),
								entity.getScreen_name(),
								entity.getAvatar_large());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try {
					// Removing a follower is offered only on the signed-in user's own follower
					// list; the pressed position goes to the confirm dialog, and returning true
					// keeps the long press from also firing a click.
					if (type == 1 && uid == myuid) {
						showChoseMes(getString(R.string.delete_follower_confirm), arg2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		// The scroll listener calls onload as the list nears its end, which leads to loadMore.
		onScrollListener = new CustomOnScrollListener(mainActivity, listView,
				this);
		listView.setOnScrollListener(onScrollListener);

		mPullToRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.ptr_layout);
		ThemeUtil.setSwipeRefreshStyle(mainActivity, mPullToRefreshLayout);
		mPullToRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refresh();
					}
				});

		return rootView;
	}

	@Override
	public void onload() {
		loadMore();
	}

	private void loadMore() {
		// Example: the first page returns next_cursor 50, so scrolling queues a request with
		// cursor=50; a later reply with next_cursor 0 makes this check fail and paging ends.
		if (!isLoding && next_cursor != 0) {
			isLoding = true;
			loadMore = true;
			AsyncTaskUtil.addTask(this, this, init_friend, null, false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Queues the first-page load once the activity exists, with next_cursor still 0.
		AsyncTaskUtil.addTask(this, this, init_friend, null, true);
	}

	@Override
	public void sysMesPositiveButtonEvent(int what) {
		try {
			// Nothing can be deleted before a first page has built the adapter.
			if (adapter != null) {
				adapter.deleteFollower(what);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
	public void execute(int mes, Object obj) {
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(mainActivity);
		switch (mes) {
		case init_friend:
			try {
				String url;
				// Query choice is uid when set, else screen_name when a username was passed, else
				// myuid; with uid 0, a username and myuid 0, the request goes by screen_name.
				if (type == 1) {
					if (uid != 0) {
						url = "https://api.weibo.com/2/friendships/followers.json?access_token="
								+ accessToken.getToken() + "&uid=" + uid
								+ "&count=50&cursor=" + next_cursor;
					} else if (StringUtil.isNotBlank(username)) {
						url = "https://api.weibo.com/2/friendships/followers.json?access_token="
								+ accessToken.getToken() + "&screen_name="
								+ username + "&count=50&cursor=" + next_cursor;
					} else {
						url = "https://api.weibo.com/2/friendships/followers.json?access_token="
								+ accessToken.getToken() + "&uid=" + myuid
								+ "&count=50&cursor=" + next_cursor;
					}
				} else {
					if (uid != 0) {
						url = "https://api.weibo.com/2/friendships/friends.json?access_token="
								+ accessToken.getToken() + "&uid=" + uid
								+ "&count=50&cursor=" + next_cursor;
					} else if (StringUtil.isNotBlank(username)) {
						url = "https://api.weibo.com/2/friendships/friends.json?access_token="
								+ accessToken.getToken() + "&screen_name="
								+ username + "&count=50&cursor=" + next_cursor;
					} else {
						url = "https://api.weibo.com/2/friendships/friends.json?access_token="
								+ accessToken.getToken() + "&uid=" + myuid
								+ "&count=50&cursor=" + next_cursor;
					}
				}
				String responseStr = HttpUtils.doGet(url, null);
				// A blank body or any exception posts do_error; a body that Gson parses to null
				// posts init_friend without touching list, so the old rows stay.
				if (StringUtil.isNotBlank(responseStr)) {
					Gson gson = new Gson();
					UserListInfo response = gson.fromJson(responseStr,
							UserListInfo.class);
					if (response != null) {
						// The cursor is stored before the message is sent, so the next loadMore
						// reads the new value.
						next_cursor = response.getNext_cursor();
						if (loadMore) {
							more = response.getUsers();
							handler.sendEmptyMessage(load_more);
						} else {
							list = response.getUsers();
							handler.sendEmptyMessage(init_friend);
						}
					} else {
						handler.sendEmptyMessage(init_friend);
					}
				} else {
					handler.sendEmptyMessage(do_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(do_error);
			}
			break;
		case clear_unread_count:
			// 将粉丝数量清空
			AppContext.clearNotication(mainActivity, 1048852);
			AppContext.getInstance().setFollowerCount(mainActivity, 0);
			// 发起广播更新
			sendBrocast(1048852, 0);
			// The unread count for the same notice id is cleared last, after the broadcast with
			// count 0 has gone out.
			AppContext.clearUnreadCount(mainActivity, 1048852);
			break;
		default:
			break;
		}
	}

	/**
	 * Broadcasts receiver_action with the notice id and its new count as extras.
	 */
	private void sendBrocast(int noticeId, int count) {
		Intent intent = new Intent();
		intent.setAction("receiver_action");
		intent.putExtra("noticeId", noticeId);
		intent.putExtra("count", count);
		mainActivity.sendBroadcast(intent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_friend:
				// With an adapter already present, any non-null list, even an empty one, replaces
				// it so a refresh can clear the view; on first load an empty or null list only
				// shows the no-data message.
				if (adapter != null) {
					if (list != null) {
						adapter = new FriendListAdatper(mainActivity, list);
						listView.setAdapter(adapter);
					}
				} else {
					if (list != null && !list.isEmpty()) {
						adapter = new FriendListAdatper(mainActivity, list);
						listView.setAdapter(adapter);
					} else {
						showMsg(getString(R.string.nodata_bysina));
					}
				}

				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.setRefreshing(false);
                }
                //去取消粉丝未读数提醒
                if (type == 1 && uid == myuid) {
                    AsyncTaskUtil.addTask(this, this,
                            clear_unread_count, null, false);
                }
				break;
			case do_error:
				// Resets paging state so the next scroll can try again.
				isLoding = false;
				onScrollListener.setOnLoadComplete();
				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.setRefreshing(false);
				}
				showMsg(getString(R.string.op_error));
				break;
			case load_more:
				isLoding = false;
				// Pages that arrive before any adapter exists are dropped, leaving list as it was.
				if (adapter != null) {
					list.addAll(more);
					adapter.notifyDataSetChanged();
				}
				onScrollListener.setOnLoadComplete();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler go on to its own handleMessage.
		return false;
	}

	private void refresh() {

		// Also reached from the swipe listener, when the spinner is already showing.
		if (!mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshing(true);
		}

		// Resetting cursor and loadMore makes execute request page one and replace list rather
		// than append to it.
		next_cursor = 0;
		loadMore = false;
		AsyncTaskUtil.addTask(this, this, init_friend, null, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// 更新好友分组
			if (requestCode == 111) {
				// Request code 111 with RESULT_OK makes the adapter reload its groups; other
				// results are ignored.
				if (adapter != null) {
					adapter.setGroups();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
