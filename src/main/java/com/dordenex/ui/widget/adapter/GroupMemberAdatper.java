/*
 * Lists the members of one Weibo friend group and gives each row a button that removes that user
 * from the group. A click queues groups_destroy_member with the row's string id. execute posts the
 * removal with the group's listId and, when the reply parses, hands the same id to handler.
 * handleMessage then drops the matching row from the shared list and refreshes. Rows reuse the
 * friend list layout and draw the name, badge and avatar the same way.
 */
package com.dordenex.ui.widget.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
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

public class GroupMemberAdatper extends BaseAdapter implements Handler.Callback, BasicUIEvent {

	/**
	 * Held by reference, so removed members also vanish from the caller's list.
	 */
	private List<UserEntity> list = null;

	private Handler handler;

	private BasicActivity activity;

	private final int do_error = 0x10011;

	/**
	 * Id of the group being shown; it is sent as list_id with every removal.
	 */
	private String listId;

	/**
	 * Serves both as the queued task code and as the success message code.
	 */
	private final int groups_destroy_member = 0x19;

	/** 外层可以传List **/
	public GroupMemberAdatper(BasicActivity context, List<UserEntity> list, String listId) {
		this.activity = context;
		this.list = list;
		this.listId = listId;
		// Results from execute are posted here, so the list is changed on the constructing
		// thread's looper.
		this.handler = new Handler(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.friendlist_item, parent, false);
			holder = new ViewHolder();
			holder.btn = (Button) convertView.findViewById(R.id.friend_button);
			holder.ivAvatar = (StatusImageView) convertView.findViewById(R.id.friend_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.friend_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserEntity entity = this.list.get(position);

		if (entity != null) {
			try {
				// 微博昵称
				holder.tvName.setText(entity.getScreen_name());
				if (StringUtil.isNotBlank(entity.getRemark())) {
					final String name = entity.getScreen_name() + "(" + entity.getRemark() + ")";
					holder.tvName.setText(name);
				} else {
					holder.tvName.setText(entity.getScreen_name());
				}

				final int verified_type = entity.getVerified_type();
				Drawable avatarDrawable = null;
				if (entity.isVerified()) {
					if (verified_type != -1) {
						if (verified_type == 0) {
							// 微博个人认证(橙v)
							avatarDrawable = this.activity.getResources().getDrawable(R.drawable.avatar_vip);
						} else if (verified_type == 10) {
							// 微女郎
							avatarDrawable = this.activity.getResources().getDrawable(R.drawable.avatar_vgirl);
						} else {
							// 企业认证
							avatarDrawable = this.activity.getResources().getDrawable(R.drawable.avatar_enterprise_vip);
						}
					}
				} else {
					// 达人
					if (verified_type == 220 || verified_type == 200) {
						avatarDrawable = this.activity.getResources().getDrawable(R.drawable.avatar_grassroot);
					}
				}

				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, avatarDrawable, null);
				holder.tvName.setCompoundDrawablePadding(5);

				String mAvatar = null;
				if (StringUtil.isNotBlank(entity.getAvatar_large())) {
					mAvatar = entity.getAvatar_large();
				} else {
					mAvatar = entity.getProfile_url();
				}
				ImageDownloader.getInstance().displayUserAvatar(this.activity, mAvatar, holder.ivAvatar, 80);

				// Every row offers removal only; there is no follow state to toggle.
				holder.btn.setText(this.activity.getString(R.string.remove_user));
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// handleMessage drops the row whose id comes back with the reply.
						AsyncTaskUtil.addTask(GroupMemberAdatper.this, activity, groups_destroy_member, entity.getIdstr(),
								true);
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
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
	public void execute(int mes, Object obj) {
		switch (mes) {
		case groups_destroy_member:
			// 从分组中移除用户
			try {
				final Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
				final HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("access_token", accessToken.getToken());
				paramsMap.put("list_id", this.listId);
				// obj is the entity.getIdstr() value captured when the row was clicked.
				paramsMap.put("uid", obj.toString());
				final String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/members/destroy.json",
						paramsMap, null);
				// Success needs a non-blank reply that Gson parses into a non-null
				// UserGroupEntity. A blank reply posts nothing, and a network or parse exception
				// is only printed.
				if (StringUtil.isNotBlank(result)) {
					Gson gson = new Gson();
					final UserGroupEntity entity = gson.fromJson(result, UserGroupEntity.class);
					if (entity != null) {
						// Sending the id instead of a position keeps the match correct even if
						// rows shifted while the request ran.
						handler.sendMessage(handler.obtainMessage(groups_destroy_member, obj));
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case groups_destroy_member:
				// Removes the row whose id was sent. If it is already gone, the list is
				// unchanged and only the view refreshes.
				for (int i = 0; i < this.list.size(); i++) {
					final UserEntity item = this.list.get(i);
					// Compares against getIdstr, the same field the click sent, and removes only
					// the first match.
					if (item != null && msg.obj != null && msg.obj.equals(item.getIdstr())) {
						this.list.remove(i);
						break;
					}
				}
				this.notifyDataSetChanged();
				break;
			case do_error:
				activity.showMsg(activity.getString(R.string.op_error));
				break;
			default:
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler's own handleMessage run too, which does nothing for
		// this plain Handler.
		return false;
	}

	/**
	 * Keeps the avatar, name and button views of one row so recycled rows skip findViewById.
	 */
	static public class ViewHolder {
		StatusImageView ivAvatar;

		TextView tvName;

		Button btn;
	}
}
