/*
 * Shared base for status-list fragments: it opens a per-status menu, turns menu choices into
 * views, clipboard copies, reposts, comments, favorites, deletes and shares, and keeps statusList
 * and its adapter in step with the results. Slow work is queued through AsyncTaskUtil into
 * execute, which calls the service and posts an outcome message to handler; handleMessage then
 * updates the list, notifies the adapter and shows a message. currentStatus, set by openMenu, is
 * the status that every later menu action, confirmation and share step works on, so openMenu must
 * run before those. adapter is never assigned here, so a subclass must set it before results
 * arrive.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.StatusDetailActivity;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.menu.OnMenuItemClickListener;
import com.dordenex.happy.laugh.ui.menu.StatusMenuDialog;
import com.dordenex.ui.widget.ShareDialog;
import com.dordenex.ui.widget.adapter.WeiboRecyclerAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.utils.permission.PermissionListener;
import com.dordenex.utils.permission.PermissionUtils;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基类微博列表操作接口类
 * 
 * @see BasicFragment
 */
public class BasicStatusFragment extends BasicFragment implements Handler.Callback,
		BasicFragment.MenuButtonClickListener, OnMenuItemClickListener, BasicUIEvent{
	/**
	 * Message and task codes shared by execute, handleMessage and the confirmation dialog;
	 * menu_delete and menu_share serve both as task codes and as handler messages.
	 */
	protected final int delete_status = 0x10012;
	protected final int do_error = 0x10013;
	protected final int delete_error = 0x10026;
	protected final int favorite_status = 0x10020;
	protected final int unfavorite_status = 0x10021;
	protected final int menu_delete = 0x10022;
	protected final int menu_share = 0x10023;
	/**
	 * Rows shown by adapter; handleMessage removes deleted or unfavorited entries from it by
	 * equals.
	 */
	protected List<StatusEntity> statusList = new ArrayList<StatusEntity>();
	/**
	 * Status whose menu is open; set in openMenu and read by the later menu, confirmation and
	 * share steps.
	 */
	protected StatusEntity currentStatus;
	protected WeiboRecyclerAdapter adapter;
	protected Handler handler;
	protected SharedPreferencesUtil spUtil;
	private PermissionUtils mPermissionUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so its messages are processed on the thread running onCreate, letting
		// execute hand results back for UI updates.
		handler = new Handler(this);
		spUtil = SharedPreferencesUtil.newInstance(getActivity());
		//初始化权限申请
		mPermissionUtils = new PermissionUtils(getActivity());
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			// Each case handles an outcome posted by execute; any exception is only printed, and
			// the message still reaches super.handleMessage unless a case returned false first.
			switch (msg.what) {
			case delete_status:
				statusList.remove(currentStatus);
				adapter.notifyDataSetChanged();
				break;
			case do_error:
			case delete_error:
				((BasicActivity) getActivity()).destroyDialog();
				showMsg(getString(R.string.op_error));
				break;
			case favorite_status:
				StatusEntity favStatus = (StatusEntity) msg.obj;
				if(favStatus != null){
					favStatus.setFavorited(true);
					adapter.notifyDataSetChanged();
					showMsg(getString(R.string.op_success));
					break;
				}
				// A null status means there is nothing to mark, so the message is reported as not
				// handled and super is skipped.
				return false;
			case unfavorite_status:
				StatusEntity unfavStatus = (StatusEntity) msg.obj;
				if(unfavStatus != null){
					unfavStatus.setFavorited(false);
					// Only the favorites list drops the row, since an unfavorited status no longer
					// belongs there; other lists just refresh the favorite state.
					if(this instanceof FavoriteListFragment)
						if(statusList.contains(unfavStatus))
							statusList.remove(unfavStatus);
					adapter.notifyDataSetChanged();
					showMsg(getString(R.string.op_success));
					break;
				}
				return false;
			case menu_delete:
				StatusEntity deletedStatus = (StatusEntity) msg.obj;
				if(deletedStatus != null){
					// The status is removed only if it is still listed, but success is reported
					// either way because the server already accepted the delete.
					if(statusList.contains(deletedStatus)){
						statusList.remove(deletedStatus);
						adapter.notifyDataSetChanged();
					}
					showMsg(getString(R.string.op_success));
					break;
				}
				return false;
			case menu_share:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				// saveFile is filled by execute for share type 4; without it the chooser sends
				// only the subject and text.
				if(saveFile!=null){
					Uri uri = Uri.fromFile(saveFile);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.smooth_share));
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.handleMessage(msg);
	}

	public void openMenu(View statusView, final StatusEntity status) {
		if (status != null && statusView != null){
			currentStatus = status;
			StatusMenuDialog dialog = null;
			
			// An ImageButton is the menu button itself and anchors the dialog; otherwise the row
			// view is searched for its item_more view to use as the anchor.
			if(statusView instanceof ImageButton)
				dialog = new StatusMenuDialog(this, currentStatus, statusView);
			else{
				View moreView = statusView.findViewById(R.id.item_more);
				dialog = new StatusMenuDialog(this, currentStatus, moreView);
			}
			dialog.show();
		}
	}

	@Override
	public void onMenuButtonClick(View statusView, int position, long id) {
		// position indexes statusList directly, so it must match the adapter's order.
		StatusEntity status = statusList.get(position);
		if(status != null)
			openMenu(statusView, status);
	}
	
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		switch(what){
		case menu_delete:
			// Runs after the user confirms the delete prompt shown from onMenuItemClick, deleting
			// currentStatus as it is at that moment.
			AsyncTaskUtil.addTask(this, mainActivity, menu_delete, currentStatus, true);
			break;
		}
	};

	/**
	 * 点击菜单的事件
	 * 
	 */
	@Override
	public void onMenuItemClick(MenuItem item) {
		StatusEntity statusEntity = currentStatus;
		switch (item.getItemId()) {
		case R.id.menu_view:
			Intent statusDetilIntent = new Intent(getActivity(),
					StatusDetailActivity.class);
			// Opens the retweeted original, not the status itself, passing its id parsed to a long
			// plus the entity.
			statusDetilIntent.putExtra("id",
					Long.parseLong(statusEntity.getRetweeted_status().getId()));
			statusDetilIntent.putExtra("status",
					statusEntity.getRetweeted_status());
			startActivity(statusDetilIntent);
			break;
		case R.id.menu_copy:
			ClipboardManager cm = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(statusEntity.getText());
			((BasicActivity) getActivity()).showMsg(getString(R.string.copy_to));
			break;
		case R.id.menu_delete:
			// Deleting goes through a confirmation; the actual request starts in
			// sysMesPositiveButtonEvent with the same code.
			showChoseMes(getString(R.string.delete_status_confirm), menu_delete);
			break;
		case R.id.menu_share:
			if(currentStatus != null){
				// The share sheet opens only after storage write permission is granted, since the
				// share path may write an image file; a denial does nothing.
				mPermissionUtils.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						final ShareDialog shareDialog = new ShareDialog(
								getActivity());
						shareDialog
								.setOnItemClickListener(new ShareDialog.BottomSheetDialogOnItemClickListener() {
									@Override
									public void onItemClick(int position) {
										if (position == 5) {
											String weiboUrl = "http://m.weibo.cn/"
													+ currentStatus.getUser()
															.getId()
													+ "/"
													+ currentStatus.getId();
											ClipboardManager cm = (ClipboardManager) getActivity()
													.getSystemService(
															Context.CLIPBOARD_SERVICE);
											cm.setText(weiboUrl);
											((BasicActivity) getActivity())
													.showMsg(getString(R.string.copy_to));
										} else {
											AsyncTaskUtil.addTask(BasicStatusFragment.this,
													menu_share, position, true);
										}
									}
								});
						shareDialog.show();
					}
				
					@Override
					public void onPermissionDenied(ArrayList<String> denyPermission) {}
			    })
					.setDeniedMessage(R.string.permission_camera_Denied)
					.setGotoSettingButtonText(R.string.fragment_setting)
					.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
			}
			
			break;
		case R.id.menu_repost:
			Intent forwardIntent = new Intent(getActivity(), NewActivity.class);
			// 转发
			forwardIntent.putExtra("id", Long.parseLong(statusEntity.getId()));
			// For a repost, the current text is prefilled after //@name: so the new repost keeps
			// the chain.
			if (statusEntity.getRetweeted_status() != null) {
				// 如果有转发的微博,则附上转发的微博信息
				String content = "//@"
						+ statusEntity.getUser().getScreen_name() + ":"
						+ statusEntity.getText();
				forwardIntent.putExtra("content", content);
			}
			startActivity(forwardIntent);
			break;
		case R.id.menu_comment:
			Intent intent = new Intent(getActivity(),
					ReplyCommentActivity.class);// 评论、回复功能合二为一
			intent.putExtra("id", Long.parseLong(statusEntity.getId()));
			intent.putExtra("username", statusEntity.getUser().getScreen_name());
			// As with reposting, a repost's author and text are prefilled, here as @name:text.
			if (statusEntity.getRetweeted_status() != null) {
				// 如果有转发的微博,则附上转发的微博信息
				intent.putExtra(
						"content",
						"@"
								+ statusEntity.getUser().getScreen_name()
								+ ":"
								+ statusEntity.getText());
			}
			startActivity(intent);
			break;
		case R.id.menu_favorite:
			// Favorite and unfavorite start the same task with the menu's status; execute picks
			// the direction from its isFavorited().
			AsyncTaskUtil.addTask(this, mainActivity, favorite_status, statusEntity, true);
			break;
		case R.id.menu_unfavorite:
			AsyncTaskUtil.addTask(this, mainActivity, favorite_status, statusEntity, true);
			break;
		}
	}
	
	/**
	 * Set by execute for share type 4 and read when handleMessage builds the send intent.
	 */
	protected File saveFile;
	private String shareText;

	@Override
	public void execute(int mes, Object obj) {
		switch (mes){
		case favorite_status:
			try {
				StatusEntity status = (StatusEntity) obj;
				if(status != null){
					// The request direction is the opposite of the current state: a favorited
					// status is unfavorited, otherwise favorited, and the reply message code
					// follows that direction.
					boolean isFav = true;
					if(status.isFavorited())isFav = false;
					boolean isSuccess = StatusUtils.favorite(mainActivity, 
							status.getId(), isFav, null);
					// A failed call sends nothing, so the list stays as it was and no message is
					// shown.
					if(isSuccess){
						if(isFav){
							Message msg = Message.obtain(handler, favorite_status,
									status);
							handler.sendMessage(msg);
						}else{
							Message msg = Message.obtain(handler, unfavorite_status,
									status);
							handler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case menu_delete:
			try {
				StatusEntity status = (StatusEntity) obj;
				if(status != null){
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap
							.put("access_token", AccessTokenKeeper
									.readAccessToken(mainActivity).getToken());
					paramsMap.put("id", status.getId());
					String result = HttpUtils.doPost("https://api.weibo.com/2/statuses/destroy.json", paramsMap,
							null);
					// Any non-blank response that parses into a StatusEntity counts as a
					// successful delete; a refused or failed request comes back blank.
					if (StringUtil.isNotBlank(result)) {
						Gson gson = new Gson();
						StatusEntity entityResult = gson
								.fromJson(result, StatusEntity.class);
						// If Gson yields null no message is sent; a malformed body throws instead
						// and the catch reports delete_error.
						if (entityResult != null) {
							Message msg = Message.obtain(handler, menu_delete,
									status);
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(delete_error);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(delete_error);
			}
			break;
		case menu_share:
			try{
				// Cleared first so a file from an earlier share is never attached to this one.
				saveFile = null;
				if(obj!=null){
					int objtype = (Integer)obj;
					// Type 4 builds text and an optional file and hands them to handleMessage for
					// the system chooser; any other type goes straight to shareToWeixin with that
					// type.
					if (objtype == 4){
						BasicActivity activity = (BasicActivity)getActivity();
						Object[] shareResult = Utils.shareToOther(activity,
								currentStatus);
						shareText = (String) shareResult[0];
						if(shareResult[1]!=null)
							saveFile = (File) shareResult[1];
						handler.sendEmptyMessage(menu_share);
					}else{
						Utils.shareToWeixin((BasicActivity)getActivity(), currentStatus, objtype);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the permission helper created in onCreate.
		super.onDestroy();
		//注销权限申请
		mPermissionUtils.onDestory();
	}

}
