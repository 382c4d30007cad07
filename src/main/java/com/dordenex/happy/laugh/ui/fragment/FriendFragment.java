/*
 * Shows small avatar grids of the signed-in user's followers and friends, eight of each, and opens
 * the full list in FriendFollowerActivity on a tap. onCreate reads the user id from UserTable and
 * queues work code 0; execute runs initUsers, which makes two blocking GET requests one after the
 * other, parses each with Gson and posts init_follower or init_friend to handler. handleMessage
 * then turns each user list into an array of large-avatar URLs for a StaggeredAdapter. Type 1 in
 * the intent opens followers and type 2 opens friends, both for the same uid.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.dordenex.happy.laugh.FriendFollowerActivity;
import com.dordenex.happy.laugh.MainActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserListInfo;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.ui.widget.StaggeredGridView;
import com.dordenex.ui.widget.staggeredgrid.StaggeredAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.UICore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.List;

/**
 * 好友，粉丝Fragment
 *
 */
public class FriendFragment extends SherlockFragment implements BasicUIEvent, Handler.Callback {
	
	private MainActivity mainActivity;
	/**
	 * Message codes posted by initUsers, one for each grid.
	 */
	private final int init_follower = 65552, init_friend = 65553;
	private Handler handler;
	private List<UserEntity> follwerList, friendList;
	private StaggeredGridView gridView1, gridView2;
	/**
	 * The current user's id, sent with every request and intent; it stays 0 when the UserTable
	 * read or the parse fails.
	 */
	private long uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getSherlockActivity();
		handler = new Handler(this);
		try {
			UserTable ut = new UserTable(mainActivity);
			// A null stored user or a non-numeric id throws here and is caught, leaving uid at 0.
			uid = Long.parseLong(ut.get().getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Code 0 is the only work code execute handles; it loads both lists.
		UICore.eventTask(this, mainActivity, 0, null, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_friend, null);
		// 粉丝列表
		gridView1 = (StaggeredGridView) view.findViewById(R.id.staggeredGridView1);
		// 关注好友列表
		gridView2 = (StaggeredGridView) view.findViewById(R.id.staggeredGridView2);
		TextView friendTv = (TextView) view.findViewById(R.id.tv_friend);
		friendTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity, FriendFollowerActivity.class);
				intent.putExtra("uid", uid);
				// type 2 opens the friends list, matching what the friend grid's tap sends.
				intent.putExtra("type", 2);
				mainActivity.startActivity(intent);
			}
		});
		TextView followerTv = (TextView) view.findViewById(R.id.tv_follower);
		followerTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity, FriendFollowerActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("type", 1);
				mainActivity.startActivity(intent);
			}
		});
		return view;
	}
		
	@Override
	public boolean handleMessage(Message msg) {
		try {
			 switch (msg.what) {
			case init_follower:
				// A null or empty follower list leaves the grid without an adapter; otherwise the
				// URLs keep the order the API returned.
				if (null != follwerList && !follwerList.isEmpty()) {
						String[] urls = new String[follwerList.size()];
					    for (int i = 0; i < follwerList.size(); i++) {
					        urls[i] = follwerList.get(i).getAvatar_large();
					    }
					    // The same dimension serves as the gap between items and as the side
					    // padding, so the outer edges match the inner gaps.
					    final int margin = getResources().getDimensionPixelSize(R.dimen.staggered_margin);
					    gridView1.setItemMargin(margin); // set the GridView margin
					    gridView1.setPadding(margin, 0, margin, 0); // have the margin on the sides as well 
						StaggeredAdapter adapter = new StaggeredAdapter(mainActivity, R.id.imageView1, urls);
					    gridView1.setAdapter(adapter);
					    adapter.notifyDataSetChanged();
					    // Any cell opens the full follower list; the tapped position is not passed
					    // on.
					    gridView1.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
							public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
								Intent intent = new Intent(mainActivity, FriendFollowerActivity.class);
								intent.putExtra("uid", uid);
								intent.putExtra("type", 1);
								mainActivity.startActivity(intent);
							}
					    });
				}
				break;
				
			case init_friend:
				// Same steps as the follower grid, applied to the friend list and gridView2.
				if (null != friendList && !friendList.isEmpty()) {
					String[] urls = new String[friendList.size()];
				    for (int i = 0; i < friendList.size(); i++) {
				        urls[i] = friendList.get(i).getAvatar_large();
				    }
				    final int margin = getResources().getDimensionPixelSize(R.dimen.staggered_margin);
				    gridView2.setItemMargin(margin); // set the GridView margin
				    gridView2.setPadding(margin, 0, margin, 0); // have the margin on the sides as well 
					StaggeredAdapter adapter = new StaggeredAdapter(mainActivity, R.id.imageView1, urls);
				    gridView2.setAdapter(adapter);
				    adapter.notifyDataSetChanged();
				    gridView2.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
						public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
							Intent intent = new Intent(mainActivity, FriendFollowerActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("type", 2);
							mainActivity.startActivity(intent);
						}
				    });
				}
				break;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Runs the work queued by UICore.eventTask; results reach the views only through handler
	 * messages.
	 */
	public void execute(int mes, Object obj) {
		switch (mes) {
		case 0:
			initUsers();
			break;
		}

	}

	/**
	 * Followers are fetched first and posted as soon as they parse, so that grid can fill while
	 * the friends request is still running. Both requests share one try block, so an exception in
	 * the first skips the second.
	 */
	private void initUsers() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mainActivity);
			// count=8 caps each grid at eight users.
			String result2 = HttpUtils.doGet("https://api.weibo.com/2/friendships/followers.json?access_token=" + accessToken.getToken() + "&uid=" + uid +"&count=8");
			// A blank response skips that grid's message, and its grid stays empty.
			if (StringUtil.isNotBlank(result2)) {
				Gson gson = new Gson();
				UserListInfo info = gson.fromJson(result2, UserListInfo.class);
				if (null != info) {
					follwerList = info.getUsers();
					handler.sendEmptyMessage(init_follower);
				}
			}
			
			String result = HttpUtils.doGet("https://api.weibo.com/2/friendships/friends.json?access_token=" + accessToken.getToken() + "&uid=" + uid +"&count=8");
			if (StringUtil.isNotBlank(result)) {
				Gson gson = new Gson();
				UserListInfo info = gson.fromJson(result, UserListInfo.class);
				if (null != info) {
					friendList = info.getUsers();
					handler.sendEmptyMessage(init_friend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
