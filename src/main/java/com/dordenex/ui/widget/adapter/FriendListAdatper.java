/*
 * Backs a list of Weibo users whose row button follows or unfollows that user, may put a new
 * follow into one of the locally stored groups, and lets deleteFollower remove a fan. A click
 * stores the row's user in selectedItem and queues a task code through AsyncTaskUtil. execute then
 * posts to the Weibo API and reports back through handler, and handleMessage updates selectedItem
 * or the list and refreshes the view. The follow result and the chosen group pass between these
 * steps through the shared fields following, selectGroupPosition and selectedItem, which each new
 * click or dialog choice overwrites.
 */
package com.dordenex.ui.widget.adapter;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.List;

/**
 * 关注好友列表Adatper
 *
 */
public class FriendListAdatper extends BaseAdapter implements Handler.Callback,
		BasicUIEvent {

	/**
	 * Held by reference, not copied, so rows removed after a fan deletion also disappear from the
	 * caller's list.
	 */
	private List<UserEntity> list = null;

	/**
	 * Built on the constructing thread's looper with this adapter as its callback. execute posts
	 * its results here, so list changes and notifyDataSetChanged run on that thread.
	 */
	private Handler handler;

	private BasicActivity activity;

	/**
	 * Task and message codes: execute and handleMessage switch on the same values, and the task
	 * code queued for a click comes back here as obj-bearing work.
	 */
	private final int do_error = 0x10011;

	private final int followe = 0x10012;

	private final int cancel_followe = 0x10013;

	private final int delete_followers = 0x10015;

	/**
	 * The user the latest action concerns. It is set before a task is queued and read later by
	 * groupsAddMember and by handleMessage on success.
	 */
	private UserEntity selectedItem;

	/**
	 * Parallel to choices by index, so dialog choice i names groups.get(i).
	 */
	private List<UserGroupEntity> groups;

	private final int groups_add_member = 0x19;

	/** 互相关注列表用户关注状态 **/
	private boolean following;

	/** 选择分组时选中的Item下标 **/
	private int selectGroupPosition = -1;

	/** 分组List数据 **/
	private String[] choices = null;

	/** 外层可以传List **/
	public FriendListAdatper(BasicActivity context, List<UserEntity> list) {
		this.activity = context;
		this.list = list;
		this.handler = new Handler(this);
		// Loaded once here; without any groups the follow button skips the group dialog.
		setGroups();
	}

	/**
	 * 关注用户的时候 如果你有自建的分组 那么关注的时候还可以选择分组
	 *
	 * 加载用户分组
	 */
	public void setGroups() {
		try {
			UserGroupTable ugt = new UserGroupTable(activity);
			this.groups = ugt.get();
			// If the table is empty or the read throws, choices stays null and every follow goes
			// straight to the API. For example, groups named "A" and "B" give choices {"A", "B"}.
			if (groups != null && !groups.isEmpty()) {
				choices = new String[groups.size()];
				for (int i = 0; i < groups.size(); i++) {
					choices[i] = groups.get(i).getName();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.activity).inflate(
					R.layout.friendlist_item, parent, false);
			holder = new ViewHoler();
			holder.btn = (Button) convertView.findViewById(R.id.friend_button);
			holder.ivAvatar = (StatusImageView) convertView
					.findViewById(R.id.friend_image);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.friend_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoler) convertView.getTag();
		}

		final UserEntity entity = this.list.get(position);
		if (entity != null) {
			try {
				// 微博昵称
				holder.tvName.setText(entity.getScreen_name());
				// With screen name "Ann" and remark "work" the row shows "Ann(work)"; a blank
				// remark leaves just the name.
				if (StringUtil.isNotBlank(entity.getRemark())) {
					final String name = entity.getScreen_name() + "("
							+ entity.getRemark() + ")";
					holder.tvName.setText(name);
				} else {
					holder.tvName.setText(entity.getScreen_name());
				}

				final int verified_type = entity.getVerified_type();
				Drawable avatarDrawable = null;
				// Verified users get a badge by type, and type -1 gets none. Unverified users get
				// one only for type 220 or 200. Any other case passes null, which clears a badge
				// left on a recycled row.
				if (entity.isVerified()) {
					if (verified_type != -1) {
						if (verified_type == 0) {
							// 微博个人认证(橙v)
							avatarDrawable = this.activity.getResources()
									.getDrawable(R.drawable.avatar_vip);
						} else if (verified_type == 10) {
							// 微女郎
							avatarDrawable = this.activity.getResources()
									.getDrawable(R.drawable.avatar_vgirl);
						} else {
							// 企业认证
							avatarDrawable = this.activity.getResources()
									.getDrawable(R.drawable.avatar_enterprise_vip);
						}
					}
				} else {
					// 达人
					if (verified_type == 220 || verified_type == 200) {
						avatarDrawable = this.activity.getResources()
								.getDrawable(R.drawable.avatar_grassroot);
					}
				}

				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null,
						null, avatarDrawable, null);
				holder.tvName.setCompoundDrawablePadding(5);

				// Falls back to profile_url when avatar_large is blank.
				String mAvatar = null;
				if (StringUtil.isNotBlank(entity.getAvatar_large())) {
					mAvatar = entity.getAvatar_large();
				} else {
					mAvatar = entity.getProfile_url();
				}
				ImageDownloader.getInstance().displayUserAvatar(
						this.activity, mAvatar, holder.ivAvatar, 80);
				if (entity.isFollowing()) {
					holder.btn.setText(this.activity
							.getString(R.string.cancel_follow));
				} else {
					holder.btn.setText(this.activity
							.getString(R.string.follow));
				}
				// The listener captures this row's entity, so a recycled view gets a new listener
				// bound to its current user.
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FriendListAdatper.this.selectedItem = entity;
						// The group dialog appears only when following and at least one group
						// exists; unfollowing never asks for a group.
						if (choices != null && choices.length > 0
								&& !entity.isFollowing()) {
							// 关注的时候选择分组
							doSelectGroupAction(entity);
						} else {
							if (entity.isFollowing()) {
								// 取消关注
								AsyncTaskUtil.addTask(
										FriendListAdatper.this,
										FriendListAdatper.this.activity,
										cancel_followe, entity.getId(), true);
							} else {
								// 直接关注
								AsyncTaskUtil.addTask(
										FriendListAdatper.this,
										FriendListAdatper.this.activity,
										followe, entity.getId(), true);
							}
						}
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * 删除粉丝 只有 相互关注列表才有删除粉丝功能
	 * 
	 * @param position
	 */
	public void deleteFollower(int position) {
		try {
			// An out-of-range position throws inside the try and is only printed, so nothing is
			// queued.
			selectedItem = list.get(position);
			if (selectedItem != null) {
				AsyncTaskUtil.addTask(FriendListAdatper.this, activity,
						delete_followers, selectedItem.getId(), true);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute(final int mes, Object obj) {
		final Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(activity);
		switch (mes) {
		case followe:
			final HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token", accessToken.getToken());
			// obj is the user id passed when the task was queued.
			paramsMap.put("uid", obj.toString());
			String result = null;
			try {
				result = HttpUtils.doPost(
						"https://api.weibo.com/2/friendships/create.json",
						paramsMap, null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// An exception leaves result null, so a failed request and a blank reply both send
			// do_error. The group step is queued only after a successful follow, so a user is
			// added to a group only once the follow has gone through.
			if (StringUtil.isNotBlank(result)) {
				following = true;
				// 添加到分组
				AsyncTaskUtil.addTask(FriendListAdatper.this, activity,
						groups_add_member, null, false);
				// handleMessage copies following into selectedItem.
				handler.sendEmptyMessage(followe);
			} else {
				handler.sendEmptyMessage(do_error);
			}

			break;
		case cancel_followe:
			final HashMap<String, String> paramsMap1 = new HashMap<String, String>();
			paramsMap1.put("access_token", accessToken.getToken());
			paramsMap1.put("uid", obj.toString());
			String result1 = null;
			try {
				result1 = HttpUtils.doPost(
						"https://api.weibo.com/2/friendships/destroy.json",
						paramsMap1, null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (StringUtil.isNotBlank(result1)) {
				following = false;
				// Unfollow reuses the followe message; the direction travels in following, which
				// was just set to false.
				handler.sendEmptyMessage(followe);
			} else {
				handler.sendEmptyMessage(do_error);
			}
			break;
		case groups_add_member:
			// 添加到分组
			groupsAddMember();
			break;
		case delete_followers:
			final HashMap<String, String> pMap = new HashMap<String, String>();
			pMap.put("access_token", accessToken.getToken());
			pMap.put("uid", obj.toString());
			String result2 = null;
			try {
				result2 = HttpUtils
						.doPost("https://api.weibo.com/2/friendships/followers/destroy.json",
								pMap, null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (StringUtil.isNotBlank(result2)) {
				// The deleted id rides in msg.obj, so handleMessage removes the row by id.
				handler.sendMessage(handler.obtainMessage(delete_followers, obj));
			} else {
				handler.sendEmptyMessage(do_error);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加到关注的用户到某个分组
	 *
	 */
	private void groupsAddMember() {
		try {
			final Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(activity);
			// Acts only when a group was picked in the dialog and that index still fits groups;
			// otherwise no request is made. The response is not read.
			if (selectGroupPosition != -1 && groups.size() > selectGroupPosition) {
				String groupId = groups.get(selectGroupPosition).getIdstr();
				if (StringUtil.isNotBlank(groupId)) {
					final HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("access_token", accessToken.getToken());
					paramsMap.put("uid", selectedItem.getId());
					paramsMap.put("list_id", groupId);
					HttpUtils
							.doPost("https://api.weibo.com/2/friendships/groups/members/add.json",
									paramsMap, null);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the three row views found once per inflated row, reused through the view tag.
	 */
	static public class ViewHoler {
		StatusImageView ivAvatar;

		TextView tvName;

		Button btn;
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case do_error:
				activity.showMsg(activity.getString(R.string.op_error));
				break;
			case followe:
				// Applies the value in following to the clicked user, so a successful unfollow
				// lands here too.
				selectedItem.setFollowing(following);
				this.notifyDataSetChanged();
				activity.showMsg(activity.getString(R.string.op_success));
				break;
			case delete_followers:
				// Removes the row whose id was sent, not the last one tapped.
				for (int i = 0; i < this.list.size(); i++) {
					final UserEntity item = this.list.get(i);
					if (item != null && msg.obj != null && msg.obj.equals(item.getId())) {
						this.list.remove(i);
						break;
					}
				}
				this.notifyDataSetChanged();
				activity.showMsg(activity.getString(R.string.op_success));
				break;
			default:
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// this plain Handler.
		return false;
	}

	/**
	 * 当用户关注时如果还有分组可以选择
	 *
	 * @param entity
	 */
	private void doSelectGroupAction(final UserEntity entity) {
		// The dialog preselects selectGroupPosition. That value stays set after a confirm, so the
		// next follow starts from the last group chosen. Cancel resets it to -1 and queues
		// nothing.
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.select_group))
				.setSingleChoiceItems(
						choices,
						selectGroupPosition,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Tapping an item only records the choice; nothing is sent until
								// the positive button.
								selectGroupPosition = which;
							}
						})
				.setPositiveButton(
						activity.getString(R.string.confirm_yes),
						new DialogInterface.OnClickListener() {
							// Confirm queues the follow even if no item is checked;
							// groupsAddMember then finds -1 and skips the group step.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 直接关注
								AsyncTaskUtil.addTask(FriendListAdatper.this,
										FriendListAdatper.this.activity,
										followe, entity.getId(), true);
							}
						})
				.setNegativeButton(
						activity.getString(R.string.confirm_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								selectGroupPosition = -1;
							}
						}).create().show();
	}
}
