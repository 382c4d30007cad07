package com.dordenex.happy.laugh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.happy.laugh.ui.fragment.HomeFragment;
import com.dordenex.happy.laugh.ui.fragment.OAuthFragment;
import com.dordenex.ui.widget.PullToRefreshAttacher;
import com.dordenex.ui.widget.adapter.UserSwitchAdapter;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.StatusUtils;
import com.dordenex.utils.Utils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the home timeline with its group filter, the account switcher, the compose
 * button, a menu to the other top-level screens, and the unread badge.
 */
public class MainActivity extends BasicActivity {
	private final int get_groups = 1;
	public CoordinatorLayout mCoordinatorLayout;
	public HomeFragment mHomeFragment;
	private BadgeView mBadge;
	private RequestQueue requestQueue;

	/** Unread counts (noticeId, count) and likes (id) changed elsewhere. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("like_action".equals(intent.getAction())) {
				mHomeFragment.updateLikeStatus(intent.getStringExtra("id"));
				return;
			}
			AppContext app = AppContext.getInstance();
			int count = app.getStatusCount(context) + app.getCommentCount(context) + app.getMentionCount(context)
					+ app.getMenttionCmtCount(context) + app.getFollowerCount(context) + app.getDmCount(context);
			mBadge.setText(String.valueOf(count));
			if (count > 0)
				mBadge.show();
			else
				mBadge.hide();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_main;
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		if (mHomeFragment == null) {
			mHomeFragment = HomeFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, mHomeFragment, HomeFragment.class.getName()).commit();
		}
		findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, NewActivity.class));
			}
		});
		mBadge = new BadgeView(this, mToolbar);
		IntentFilter filter = new IntentFilter("receiver_action");
		filter.addAction("like_action");
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		startService(new Intent(this, NewUnReadService.class));
	}

	/** The older comment, favourite and timeline tabs' request queue and pull-to-refresh. */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);
		return requestQueue;
	}

	public PullToRefreshAttacher getmPullToRefreshAttacher() {
		return PullToRefreshAttacher.get(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (requestQueue != null)
			requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/** One entry per screen that has no other way in. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_group) {
			AsyncTaskUtil.addTask(this, this, get_groups, null, true);
		} else if (id == R.id.menu_profile) {
			Utils.goToUserInfo(this, Long.parseLong(AppContext.getInstance().getUid()), null, null);
		} else if (id == R.id.menu_switch_user) {
			showUserSwitch();
		} else if (id == R.id.menu_notice) {
			startActivity(new Intent(this, NotificationActivity.class));
		} else if (id == R.id.menu_search) {
			startActivity(new Intent(this, SearchActivity.class));
		} else if (id == R.id.menu_hot) {
			startActivity(new Intent(this, HotActivity.class));
		} else if (id == R.id.menu_favorites) {
			startActivity(new Intent(this, FavoriteListActivity.class));
		} else if (id == R.id.menu_near) {
			startActivity(new Intent(this, NearTimelineActivity.class));
		} else if (id == R.id.menu_drafts) {
			startActivity(new Intent(this, DraftActivity.class));
		} else if (id == R.id.menu_theme) {
			startActivity(new Intent(this, ChooseThemeActivity.class));
		} else if (id == R.id.menu_setting) {
			startActivity(new Intent(this, SettingActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void execute(int mes, Object obj) {
		List<UserGroupEntity> groups = StatusUtils.getUserGroup(this, null);
		if (groups != null)
			new UserGroupTable(this).saveAll(groups);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showGroups();
			}
		});
	}

	/** The group filter: all, mutual follows, then each of the user's groups. */
	private void showGroups() {
		final List<UserGroupEntity> groups = new UserGroupTable(this).get();
		String[] names = new String[groups.size() + 2];
		names[0] = getString(R.string.group_all);
		names[1] = getString(R.string.group_bilateral);
		for (int i = 0; i < groups.size(); i++)
			names[i + 2] = groups.get(i).getName();
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHomeFragment.group(which == 0 ? "-1" : which == 1 ? "-2" : groups.get(which - 2).getIdstr());
			}
		}).show();
	}

	/** The other saved accounts, then a row to the accounts screen. */
	private void showUserSwitch() {
		final List<UserEntity> users = new ArrayList<UserEntity>();
		for (UserEntity user : new UserTable(this).getALL()) {
			if (!user.getId().equals(AppContext.getInstance().getUid()))
				users.add(user);
		}
		UserEntity accounts = new UserEntity();
		accounts.setScreen_name(getString(R.string.choose_user));
		users.add(accounts);
		new AlertDialog.Builder(this).setAdapter(new UserSwitchAdapter(this, users), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == users.size() - 1)
					startActivity(new Intent(MainActivity.this, OAuthActivity.class));
				else
					OAuthFragment.switchUser(MainActivity.this, users.get(which).getId());
			}
		}).show();
	}
}
