/*
 * Lets the signed-in user view, reorder and create Weibo friend groups while a local
 * UserGroupTable copy follows the server. Groups cached in the table are shown first, then a
 * refresh_group task fetches the server list, saves it and posts it to the handler, which rebuilds
 * the adapter. Dragging a row swaps entries in the adapter's list; on release a group_order task
 * posts the ids in their new order and saves that order locally if the server replies with result
 * true. The add action opens a dialog whose checked fields become the params of a group_add task,
 * all server work running through AsyncTaskUtil into execute.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.GroupManagerActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupInfo;
import com.dordenex.ui.widget.DividerItemDecoration;
import com.dordenex.ui.widget.HotFixRecyclerView;
import com.dordenex.ui.widget.adapter.UserGroupListAdatper;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GroupManagerFragment extends BasicFragment implements
		Handler.Callback , BasicUIEvent {

	private GroupManagerActivity mainActivity;

	private Handler handler;
	private HotFixRecyclerView listView;
	private UserGroupListAdatper adapter;
	/**
	 * Latest known groups: loaded from the table in onCreate, then replaced by lists posted to
	 * refresh_group.
	 */
	private List<UserGroupEntity> groups;

	/**
	 * menu_add is the options-menu item id; the others are task codes for execute, and
	 * refresh_group also tags handler messages.
	 */
	private final int menu_add = 65552;
	private final int refresh_group = 65553;
	private final int group_order = 65554;
	private final int group_add = 65555;
	private final int group_update = 65558;

	public static GroupManagerFragment newInstance() {
		GroupManagerFragment fragment = new GroupManagerFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (GroupManagerActivity) getActivity();
		spUtil = new SharedPreferencesUtil(mainActivity);
		handler = new Handler(this);

		// A failed table read leaves groups null, so no adapter is built until the server list
		// arrives.
		try {
			UserGroupTable ugt = new UserGroupTable(mainActivity);
			groups = ugt.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 可以加载菜单
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recyclerview,
				container, false);
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.ptr_layout);
		// Pull-to-refresh is switched off; the server list is fetched once, from
		// onActivityCreated.
		refreshLayout.setEnabled(false);

		listView = (HotFixRecyclerView) rootView
				.findViewById(R.id.status_recyclerview);
		listView.setDrawingCacheEnabled(true);
		listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		listView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
		listView.setHasFixedSize(true);
		listView.setScrollbarFadingEnabled(true);
		// 使用linearlayoutManager
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				mainActivity);
		listView.addItemDecoration(new DividerItemDecoration(mainActivity,
				1));
		listView.setLayoutManager(mLayoutManager);

		// Cached groups appear before the network reply; with none, the list stays empty until
		// handleMessage sets an adapter.
		if (groups != null && !groups.isEmpty()) {
			adapter = new UserGroupListAdatper(mainActivity, groups);
			listView.setAdapter(adapter);
		}
		// Dragging a row reorders the groups; the new order goes to the server on release.
		new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
				// Called for each step of a drag, so moving row 0 to row 2 is two swaps, 0 with 1
				// then 1 with 2, leaving the dragged group at index 2.
				Collections.swap(adapter.getAll(), from.getAdapterPosition(), to.getAdapterPosition());
				adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				super.clearView(recyclerView, viewHolder);
				// Rebinds all rows once the drag ends, then sends the whole current order, even
				// when the row ended where it started.
				adapter.notifyDataSetChanged();
				AsyncTaskUtil.addTask(GroupManagerFragment.this, GroupManagerFragment.this, group_order, null, false);
			}
		}).attachToRecyclerView(listView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Queues the server refresh after the view exists, because its result is applied to
		// listView.
		AsyncTaskUtil.addTask(this, this, refresh_group, null, true);
	}

	/**
	 * 加载Menu
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (menu != null) {
			// The menu is rebuilt from scratch each time, leaving only the add item.
			menu.clear();
			menu.add(0, menu_add, 0, getString(R.string.add)).setIcon(
					Utils.getDrawableByAttr(mainActivity, R.attr.item_add_group))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	/**
	 * Menu绑定事件方法
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == menu_add) {
			doAddGroupAction(null);
		}
		// Returns false for every item, the add item included.
		return false;
	}

	/**
	 * The params are name, optional description and access_token, built by the dialog. On success
	 * the new group is appended to a copy of the list, which is rewritten to the table.
	 */
	private void add(HashMap<String, String> paramsMap) {
		try {
			// The reply body is parsed as the created group; a blank body or a null parse adds
			// nothing.
			String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/create.json", paramsMap, null);
			if (StringUtil.isNotBlank(result)) {
				Gson gson = new Gson();
				UserGroupEntity groupEntity = gson.fromJson(result,
						UserGroupEntity.class);

				if (groupEntity != null) {
					UserGroupTable ugt = new UserGroupTable(mainActivity);
					List<UserGroupEntity> fresh = new ArrayList<UserGroupEntity>(groups);
					fresh.add(groupEntity);
					ugt.saveAll(fresh);
					// The adapter is rebuilt through the handler so the view and its list are
					// touched on the thread that created them in onCreate.
					handler.obtainMessage(refresh_group, fresh).sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refresh() {
		try {
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(mainActivity);
			// The token is read on each call; a blank reply leaves both the table and the view
			// untouched.
			String responseStr = HttpUtils.doGet("https://api.weibo.com/2/friendships/groups.json?access_token="
					+ accessToken.getToken(), null);
			if (StringUtil.isNotBlank(responseStr)) {
				Gson gson = new Gson();
				UserGroupInfo response = gson.fromJson(responseStr,
						UserGroupInfo.class);
				// 清空之前的数据
				List<UserGroupEntity> fresh = new ArrayList<UserGroupEntity>();
				// 更新本地数据
				UserGroupTable st = new UserGroupTable(mainActivity);
				// A null parse still posts an empty list, which handleMessage stores in groups
				// without replacing the adapter, so the shown rows stay.
				if (response != null) {
					List<UserGroupEntity> list = response.getLists();
					// The server list is written to the table before it is posted.
					st.saveAll(list);
					fresh.addAll(list);
				}
				handler.obtainMessage(refresh_group, fresh).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void groupOrder() {
		try {
			if (adapter != null && adapter.getAll() != null) {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("access_token", AccessTokenKeeper.readAccessToken(
						mainActivity).getToken());
				// Ids are joined with a trailing comma that substring drops, so groups 11, 22 and
				// 33 give "11,22,33"; an empty list makes substring throw, the catch prints it,
				// and nothing is sent.
				String ids = "";
				for (UserGroupEntity entity : adapter.getAll()) {
					ids = ids + entity.getIdstr() + ",";
				}
				ids = ids.substring(0, ids.length() - 1);
				paramsMap.put("list_ids", ids);
				// count is the adapter's item count, sent along with the id list.
				paramsMap.put("count", String.valueOf(adapter.getItemCount()));
				String result = HttpUtils.doPost("https://api.weibo.com/2/friendships/groups/order.json", paramsMap, null);
				// The table takes the new order only when the reply's result field is true;
				// otherwise the order on screen and in the table can differ until the next
				// refresh.
				if (StringUtil.isNotBlank(result)
						&& new JSONObject(result).optBoolean("result")) {
					UserGroupTable st = new UserGroupTable(mainActivity);
					st.saveAll(adapter.getAll());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case refresh_group:
			// Posted lists replace groups; the adapter is rebuilt only when the result has rows.
			if (msg.obj != null) {
				groups = (List<UserGroupEntity>) msg.obj;
			}
			if (groups != null && !groups.isEmpty()) {
				adapter = new UserGroupListAdatper(mainActivity, groups);
				listView.setAdapter(adapter);
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void doAddGroupAction(final UserGroupEntity entity) {
		String text;
		// A non-null entity pre-fills the fields and titles the dialog for editing; the menu
		// passes null to create a group.
		if (entity != null) {
			text = getString(R.string.edit_group);
		} else {
			text = getString(R.string.new_group);
		}
		View customView = LayoutInflater.from(mainActivity).inflate(
				R.layout.updategroup_layout, null);
		final EditText etTitle = (EditText) customView
				.findViewById(R.id.group_title);
		if (entity != null && StringUtil.isNotBlank(entity.getName())) {
			etTitle.setText(entity.getName());
		}
		final EditText etDescription = (EditText) customView
				.findViewById(R.id.item_description);
		if (entity != null && StringUtil.isNotBlank(entity.getDescription())) {
			etDescription.setText(entity.getDescription());
		}
		new AlertDialog.Builder(mainActivity).setTitle(text)
				.setView(customView)
				.setPositiveButton(getString(R.string.confirm_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String groupName = etTitle.getText().toString();
								String groupDescription = etDescription
										.getText().toString();
								if (!StringUtil.isBlank(groupName)) {
									// A name over 16 or a description over 140, as measured by
									// Utils.getStringLength, shows a tip and sends nothing; a
									// blank name closes the dialog without any message.
									if (Utils.getStringLength(groupName) > 16) {
										showMsg(getString(R.string.group_name_tips));
									} else if (Utils
											.getStringLength(groupDescription) > 140) {
										showMsg(getString(R.string.group_description_tips));
									} else {
										HashMap<String, String> paramsMap = new HashMap<String, String>();
										paramsMap.put("name", groupName);
										// A blank description is left out of the params rather
										// than sent empty.
										if (StringUtil
												.isNotBlank(groupDescription)) {
											paramsMap.put("description",
													groupDescription);
										}

										paramsMap.put(
												"access_token",
												AccessTokenKeeper
														.readAccessToken(
																mainActivity)
														.getToken());
										// Editing adds list_id and queues group_update; creating
										// queues group_add with the same params.
										if (entity != null) {
											paramsMap.put("list_id",
													entity.getIdstr());
											AsyncTaskUtil
													.addTask(
															GroupManagerFragment.this,
															GroupManagerFragment.this,
															group_update,
															paramsMap, true);
										} else {
											AsyncTaskUtil.addTask(GroupManagerFragment.this, GroupManagerFragment.this, group_add, paramsMap, true);
										}
									}
								}
							}
						})
				.setNegativeButton(getString(R.string.confirm_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case refresh_group:
			refresh();
			break;
		case group_order:
			groupOrder();
			break;
		case group_add:
			// group_add carries the dialog's param map as obj; without it nothing is posted.
			if (obj != null) {
				HashMap<String, String> paramsMap = (HashMap<String, String>) obj;
				add(paramsMap);
			}
			break;
		default:
			break;
		}
	}

}
