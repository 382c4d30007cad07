/*
 * Lists UserEntity accounts for switching. Each row shows an avatar and a name with an optional
 * remark and a verification badge, and row views are reused through a holder stored in the tag.
 */
package com.dordenex.ui.widget.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.StringUtil;

import java.util.List;

public class UserSwitchAdapter extends BaseAdapter {

	private BasicActivity context;
	private List<UserEntity> objects;

	public UserSwitchAdapter(BasicActivity context, List<UserEntity> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friendlist_item_switchuser, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (StatusImageView) convertView
					.findViewById(R.id.friend_image);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.friend_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserEntity entity = objects.get(position);
		if (entity != null) {
			try {
				holder.tvName.setText(entity.getScreen_name());
				// A non-blank remark is appended in parentheses to the screen name; otherwise only
				// the screen name is shown.
				if (StringUtil.isNotBlank(entity.getRemark())) {
					String name = entity.getScreen_name() + "("
							+ entity.getRemark() + ")";
					holder.tvName.setText(name);
				} else {
					holder.tvName.setText(entity.getScreen_name());
				}
				Drawable verifiedDrawable = null;
				// A verified user gets avatar_vip for type 0, avatar_vgirl for 10, and
				// avatar_enterprise_vip for any other type except -1, so type 3 gives the
				// enterprise badge. An unverified user gets avatar_grassroot only for type 200 or
				// 220, and otherwise no badge.
				int verified_type = entity.getVerified_type();
				if (entity.isVerified()) {
					if (verified_type != -1) {
						if (verified_type == 0) {
							verifiedDrawable = context.getResources()
									.getDrawable(R.drawable.avatar_vip);
						} else if (verified_type == 10) {
							verifiedDrawable = context.getResources()
									.getDrawable(R.drawable.avatar_vgirl);
						} else {
							verifiedDrawable = context.getResources()
									.getDrawable(
											R.drawable.avatar_enterprise_vip);
						}
					}
				} else {
					if (verified_type == 220 || verified_type == 200) {
						verifiedDrawable = context.getResources().getDrawable(
								R.drawable.avatar_grassroot);
					}
				}
				// The drawable is set on every bind, null included, which clears any badge left on
				// a recycled row.
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null,
						null, verifiedDrawable, null);
				holder.tvName.setCompoundDrawablePadding(5);
				// The entry whose screen name equals the choose_user string shows the settings
				// icon instead of a downloaded avatar.
				if (entity.getScreen_name().equals(
						context.getString(R.string.choose_user))) {
					holder.ivAvatar.setImageResource(R.drawable.ic_setting_dark);
				} else {
					holder.ivAvatar.setVisibility(View.VISIBLE);
					// The large avatar URL is preferred, with profile_url used when it is blank;
					// 80 is passed to displayUserAvatar along with the view.
					String mAvatar = StringUtil.isNotBlank(entity
							.getAvatar_large()) ? entity.getAvatar_large()
							: entity.getProfile_url();
					ImageDownloader.getInstance().displayUserAvatar(context,
							mAvatar, holder.ivAvatar, 80);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		StatusImageView ivAvatar;
		TextView tvName;
	}
}
