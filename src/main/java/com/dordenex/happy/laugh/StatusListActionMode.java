/*
 * A contextual action mode for one long-pressed status in a StatusListAdapter list.
 * onCreateActionMode builds the menu from the entity: delete appears only when the author's id
 * equals ownUid, which is read from UserTable, and the favorite item's label follows isFavorited.
 * onActionItemClicked closes the mode and then dispatches. Forward and comment open activities and
 * copy fills the clipboard, while favorite and delete (the latter after a confirm dialog) run
 * execute through UICore.eventTask. execute posts to the API and, on success, sends a message
 * whose handleMessage updates the entity and adapter. The context is cast to BasicActivity for
 * messages and tasks.
 */
package com.dordenex.happy.laugh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.ui.widget.adapter.StatusListAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.dordenex.utils.AppMsg;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.UICore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长按列表项上下文操作类
 */
public class StatusListActionMode implements ActionMode.Callback, BasicUIEvent,
		Handler.Callback {

	private Context context;
	private StatusEntity entity;
	private final int menu_favorite = 0x00010016;
	private final int menu_copy = 0x00010017;
	private final int menu_forward = 0x00010018;
	private final int menu_comment = 0x00010019;
	private Handler handler;
	private final int favorite_status = 0x00010020;
	private final int unfavorite_status = 0x00010021;
	/**
	 * menu_delete also serves as the confirm dialog's what and as the execute and handler code, so
	 * it must stay distinct from the other codes.
	 */
	private final int menu_delete = 0x00010022;
	/**
	 * The current user's id; stays 0 when the UserTable lookup or parse throws.
	 */
	private long ownUid;
	private StatusListAdapter adapter;

	public StatusListActionMode(Context context, StatusEntity entity,
			StatusListAdapter adapter) {
		this.entity = entity;
		this.context = context;
		this.handler = new Handler(this);
		this.adapter = adapter;
		try {
			UserTable ut = new UserTable(context);
			ownUid = Long.parseLong(ut.get().getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		try {
			if (this.entity != null) {
				// Parsed author id against ownUid; a parse failure is caught below and leaves the
				// menu partly built.
				if (Long.parseLong(this.entity.getUser().getId()) == ownUid) {
					menu.add(0, menu_delete, 0, "删除微博")
							.setIcon(R.drawable.sd_btn_delete_white)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				// The same item id is used in both states; execute checks isFavorited to decide
				// whether to create or destroy.
				if (this.entity.isFavorited()) {
					menu.add(0, menu_favorite, 0, "取消收藏")
							.setIcon(R.drawable.sd_btn_fav)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					menu.add(0, menu_favorite, 0, "收藏")
							.setIcon(R.drawable.sd_btn_fav_white)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				menu.add(0, menu_copy, 0, "复制")
						.setIcon(R.drawable.sd_btn_copy_white)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(0, menu_forward, 0, "转发")
						.setIcon(R.drawable.sd_btn_ret_white)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menu.add(0, menu_comment, 0, "评论")
						.setIcon(R.drawable.sd_btn_cmt_white)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true lets the action mode start even when entity is null and the menu is
		// empty.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The mode is finished first, so the bar closes before any action runs; a null entity then
		// ends here.
		mode.finish();
		if (this.entity == null)
			return true;
		switch (item.getItemId()) {
		// 转发微博
		case menu_forward:
			Intent forwardIntent = new Intent(context, NewActivity.class);
			forwardIntent.putExtra("id", Long.parseLong(entity.getId()));
			String sourceContent = null;
			// Prefill only for a status that is itself a repost, continuing the chain: author "a"
			// with text "hi" gives "//@a:hi".
			if (entity.getRetweeted_status() != null) {
				sourceContent = "//@" + entity.getUser().getScreen_name() + ":"
						+ entity.getText();
				forwardIntent.putExtra("content", sourceContent);
			}
			context.startActivity(forwardIntent);
			break;
		// 评论微博
		case menu_comment:
			Intent intent = new Intent(context, ReplyCommentActivity.class);
			intent.putExtra("id", Long.parseLong(entity.getId()));
			context.startActivity(intent);
			break;
		// 复制内容
		case menu_copy:
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(entity.getText());
			((BasicActivity) context).showMsg("已成功复制到粘贴板", true,
					null);
			break;
		// 收藏/取消收藏
		case menu_favorite:
			// The status id goes in as obj, and execute sends obj.toString() as the id parameter.
			UICore.eventTask(this, (BasicActivity) context, favorite_status,
					entity.getId(), true);
			break;
		// 删除微博
		case menu_delete:
			// Deletion waits for the confirm dialog; the request starts only from
			// sysMesPositiveButtonEvent.
			showChoseMes("确定要删除该微博吗？", menu_delete);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case favorite_status:
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token", AccessTokenKeeper
					.readAccessToken(context).getToken());
			paramsMap.put("id", obj.toString());
			String favoriteResult;
			// Both branches count a non-blank favorited_time in the reply as success; the entity's
			// flag changes only later, in handleMessage.
			if (!entity.isFavorited()) {
				favoriteResult = HttpUtils.doPost(context,
						"https://api.weibo.com/2/favorites/create.json",
						paramsMap);
				if (StringUtil.isNotBlank(favoriteResult)) {
					try {
						JSONObject jobj = new JSONObject(favoriteResult);
						String favoriteID = jobj
								.optString("favorited_time");
						if (StringUtil.isNotBlank(favoriteID)) {
							handler.sendEmptyMessage(favorite_status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				favoriteResult = HttpUtils.doPost(context,
						"https://api.weibo.com/2/favorites/destroy.json",
						paramsMap);
				if (StringUtil.isNotBlank(favoriteResult)) {
					try {
						JSONObject jobj = new JSONObject(favoriteResult);
						String favoriteID = jobj
								.optString("favorited_time");
						if (StringUtil.isNotBlank(favoriteID)) {
							handler.sendEmptyMessage(unfavorite_status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case menu_delete:
			HashMap<String, String> deleteMap = new HashMap<String, String>();
			deleteMap.put("access_token", AccessTokenKeeper.readAccessToken(
					context).getToken());
			deleteMap.put("id", this.entity.getId());
			String destroyResult = HttpUtils
					.doPost(context,
							"https://api.weibo.com/2/statuses/destroy.json",
							deleteMap);
			// Success requires a non-blank reply that Gson turns into a non-null StatusEntity.
			if (StringUtil.isNotBlank(destroyResult)) {
				Gson gson = new Gson();
				StatusEntity destroyStatus = gson.fromJson(destroyResult,
						StatusEntity.class);
				if (destroyStatus != null) {
					handler.sendEmptyMessage(menu_delete);
				}
			}
			break;
		}
	}

	/**
	 * 显示CONFIRM系统消息，接口根据不同得到what进行不同操作
	 */
	public void showChoseMes(String message, int what) {
		// The what argument is only passed on to sysMesPositiveButtonEvent when the user confirms;
		// the negative button and cancel do nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.system_info));
		alert.setMessage(message);
		alert.setPositiveButton(context.getString(R.string.confirm_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						sysMesPositiveButtonEvent(what);
					}
				});
		alert.setNegativeButton(context.getString(R.string.confirm_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dia) {
			}
		});
		alert.show();
	}

	public void sysMesPositiveButtonEvent(int what) {
		// Only menu_delete is handled; any other what is ignored.
		switch (what) {
		// 删除微博
		case menu_delete:
			UICore.eventTask(this, (BasicActivity) context, menu_delete, null,
					true);
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the thread that built the handler in the constructor, so list and entity updates
		// happen there.
		switch (msg.what) {
		// 收藏成功
		case favorite_status:
			this.entity.setFavorited(true);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			((BasicActivity) context).showMsg("操作成功", true,
					AppMsg.STYLE_INFO);
			break;
		// 取消收藏成功
		case unfavorite_status:
			this.entity.setFavorited(false);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			((BasicActivity) context).showMsg("操作成功", true,
					AppMsg.STYLE_INFO);
			break;
		case menu_delete:
			// Removes the status by object rather than by position, then redraws the list.
			adapter.remove(this.entity);
			adapter.notifyDataSetChanged();
			break;
		}
		return false;
	}
}
