/*
 * Backs a ListView of stored OAuth accounts, one row per UserEntity showing an avatar, a name with
 * a verification badge, a check box and a delete button. getView reuses rows through a ViewHoler
 * kept in the row's tag. The account whose id equals AppContext's uid is shown checked, with no
 * delete button. Tapping delete opens a confirm dialog; on yes, the entity is removed from the
 * shared list, its data is cleared through UserTable, and notifyDataSetChanged makes getCount and
 * getView see the shorter list.
 */
package com.dordenex.ui.widget.adapter;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StringUtil;

import java.util.List;

/**
 * OAuth用户列表 
 */
public class OAuthUserListAdatper extends BaseAdapter{
	
	private BasicActivity activity;
	/**
	 * Shared with the caller; showDeleteConfirm removes entries from it in place.
	 */
	private List<UserEntity> list;
	
	public OAuthUserListAdatper(BasicActivity activity,List<UserEntity> list){
		this.activity = activity;
		this.list = list;
	}
	
	public int getCount(){
		return list.size();
	}
	
	public Object getItem(int position){
		 return list.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHoler holder;
		// A new row is inflated and its views are looked up once; recycled rows take the holder
		// back from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.friendlist_item_oauth,parent, false);
			holder = new ViewHoler();
			holder.btn = (ImageButton) convertView.findViewById(R.id.friend_button);
			holder.ivAvatar = (StatusImageView) convertView.findViewById(R.id.friend_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.friend_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.friend_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoler) convertView.getTag();
        }
	    //单用户查勾不显示
        if(list.size()==1){
        	// With a single account the check box is hidden, otherwise it is shown. It is reset on
        	// every bind because rows are recycled.
        	holder.check.setVisibility(View.GONE);
        }else{
        	holder.check.setVisibility(View.VISIBLE);
        }
		
		final UserEntity entity = list.get(position);
		if(entity != null){
			try {
				//判断当前用户
				String cid = entity.getId();
				// The current account is matched by id against AppContext's uid. It is checked and
				// has no delete button, and every other row gets an unchecked box and a visible
				// delete button.
				if (cid.equals(AppContext.getInstance().getUid())) {
					holder.check.setChecked(true);
					holder.btn.setVisibility(View.GONE);
				} else {
					holder.check.setChecked(false);
					holder.btn.setVisibility(View.VISIBLE);
				}

				holder.tvName.setText(entity.getScreen_name());
				//附注
				if (StringUtil.isNotBlank(entity.getRemark())) {
					// A non-blank remark is appended in parentheses, so name "abc" with remark "x"
					// shows "abc(x)".
					String username = entity.getScreen_name() + "(" + entity.getRemark() + ")";
					holder.tvName.setText(username);
				} else {
					holder.tvName.setText(entity.getScreen_name());
				}

				//会员
				Drawable drawable = null;
				// Badge rules for verified users: none for type -1, the VIP badge for 0, the girl
				// badge for 10, and the enterprise badge for any other type. Unverified users get
				// the grassroot badge only for 200 or 220.
				int vtype = entity.getVerified_type();
				if(entity.isVerified()){
					if(vtype ==-1){ //普通用户
						
					}else if(vtype ==0){ //个人认证
						drawable = activity.getResources().getDrawable(R.drawable.avatar_vip);
					}else if(vtype == 10){ //姑娘
						drawable = activity.getResources().getDrawable(R.drawable.avatar_vgirl);
					}else { //企业认证
						drawable = activity.getResources().getDrawable(R.drawable.avatar_enterprise_vip);
					}
				}else {
					if (vtype == 220 || vtype == 200) //达人
						drawable = activity.getResources().getDrawable(R.drawable.avatar_grassroot);
				}
				// A null drawable clears any badge left over from a recycled row.
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,drawable, null);
				holder.tvName.setCompoundDrawablePadding(5);
				
				String avatar;
				// The large avatar is used when it is present, otherwise the profile URL is used.
				if(StringUtil.isNotBlank(entity.getAvatar_large())){
					avatar = entity.getAvatar_large();
				}else{
					avatar = entity.getProfile_url();
				}
				ImageDownloader.getInstance().displayUserAvatar(activity,avatar,holder.ivAvatar,80);
				
				holder.btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDeleteConfirm(entity);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	/**
	 * 删除用户 confirm窗口
	 */
	private void showDeleteConfirm(final UserEntity entity) {
		new AlertDialog.Builder(activity)
		.setMessage(activity.getString(R.string.delete_user_confirm))
		.setPositiveButton(activity.getString(R.string.confirm_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The entity is removed from memory first, then its stored data is cleared
						// by id, then the list is refreshed.
						list.remove(entity);
						//删除数据库用户数据
						UserTable ut = new UserTable(activity);
						ut.clearTable(entity.getId());
						//刷新列表
						notifyDataSetChanged();
					}
				})
		.setNegativeButton(activity.getString(R.string.confirm_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).create().show();
	}

	/**
	 * Holder kept in each row's tag so that recycled rows skip findViewById.
	 */
	public static class ViewHoler{
		ImageButton btn;
		CheckBox check;
		StatusImageView ivAvatar;
		TextView tvName;
	}
	
}
