/*
 * Lists nearby places found by LocationUtil and returns the tapped place's coordinates and address
 * to ChooseLocationActivity as its result. Loading begins when onActivityCreated starts the list's
 * pull-to-refresh, whose start callback creates a LocationUtil bound to this fragment's Handler
 * and starts locating. Progress comes back through handleMessage: one message code asks
 * LocationUtil for places, and another carries a JSON string that is parsed into locationArray and
 * shown through LocationAdapter. The menu's single item finishes the activity with RESULT_OK and
 * its own intent, with no place written into it.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.ChooseLocationActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.LocationEntity;
import com.dordenex.happy.laugh.db.LocationsInfo;
import com.dordenex.utils.LocationUtil;
import com.dordenex.utils.StringUtil;
import com.dordenex.utils.Utils;

import java.util.List;

import org.wellatra.refreshnow.widget.OnRefreshListener;
import org.wellatra.refreshnow.widget.RefreshMode;
import org.wellatra.refreshnow.widget.RefreshNowListView;
import org.wellatra.refreshnow.widget.RefreshNowProgressIndicator;

public class ChooseLocationFragment extends BasicFragment implements Handler.Callback {
	private RefreshNowListView listView;
	private LocationUtil locationUtil;
	private ChooseLocationActivity mainActivity;
	/**
	 * Set only when a places message with a payload arrives; LocationAdapter and the row click
	 * both read it, so both depend on that message having come first.
	 */
	private List<LocationEntity> locationArray;
	private Handler handler;
	private Menu menu;
	private final int delte_location = 65552;

	public ChooseLocationFragment() {
	}

	public static ChooseLocationFragment newInstance() {
		ChooseLocationFragment fragment = new ChooseLocationFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Messages from LocationUtil reach handleMessage on the thread that created this handler.
		handler = new Handler(this);
		mainActivity = (ChooseLocationActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, null);
		listView = (RefreshNowListView) rootView.findViewById(R.id.home_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					LocationEntity entity = locationArray.get(position);
					if (entity != null) {
						// Extras are written onto the intent that started the activity, and that
						// intent is returned as the result; lat comes from the entity's Y and lon
						// from its X.
						Intent intent = mainActivity.getIntent();
						intent.putExtra("lat", entity.getY());
						intent.putExtra("lon", entity.getX());
						intent.putExtra("address", entity.getAddr());
						mainActivity.setResult(Activity.RESULT_OK, intent);
						mainActivity.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		RefreshNowProgressIndicator indicateor = (RefreshNowProgressIndicator) rootView.findViewById(android.R.id.progress);
		listView.setRefreshIndicatorView(indicateor);
		listView.setRefreshMode(RefreshMode.START);
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefreshStart(RefreshMode mode) {
				// Each refresh creates a new LocationUtil, and onDestroy stops only the latest
				// one.
				locationUtil = new LocationUtil(mainActivity, handler);
				locationUtil.startLocate();
			}

			@Override
			public void onRefreshComplete() {
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.startRefresh();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		this.menu = menu;
		setMenu();
	}

	private void setMenu() {
		if (menu != null) {
			// Clearing first keeps repeated onPrepareOptionsMenu calls from adding the item more
			// than once.
			menu.clear();
		}
		MenuItem menuItem = menu.add(Menu.NONE, delte_location, 0, "删除位置");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case delte_location:
				// Returns RESULT_OK with the activity's intent, without writing lat, lon or
				// address extras into it.
				mainActivity.setResult(Activity.RESULT_OK, mainActivity.getIntent());
				mainActivity.finish();
				break;

			default:
				break;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationUtil.stopLocate();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 16781329:
				// First stage: this code only triggers the place request, and the list keeps
				// refreshing until the places message arrives.
				locationUtil.startRequestPoi();
				break;
			case 16781332:
				// The refresh indicator stops even when the message has no payload, and any
				// earlier list then stays in place.
				if (listView.isRefreshing()) {
					listView.setRefreshComplete();
				}
				if (msg.obj != null) {
					Gson gson = new Gson();
					// msg.obj is read as JSON text for LocationsInfo, and getP supplies the place
					// list.
					LocationsInfo localInfo = gson.fromJson(msg.obj.toString(), LocationsInfo.class);
					locationArray = localInfo.getP();
					LocationAdapter adapter = new LocationAdapter();
					// A new adapter is built for each result, and a stored preference chooses
					// between the animated helper in Utils and a plain setAdapter.
					if (spUtil.getListViewanimationPreference()) {
						Utils.setListAdapter(mainActivity, listView, adapter);
					} else {
						listView.setAdapter(adapter);
					}
				}
				break;
		}
		// Returning false lets the Handler pass the message on to its own handleMessage as well.
		return false;
	}

	public class LocationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locationArray.size();
		}

		@Override
		public Object getItem(int position) {
			return locationArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mainActivity).inflate(R.layout.location_listitem, null);
				holder.tvAddress = (TextView) convertView.findViewById(R.id.address);
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.tvTel = (TextView) convertView.findViewById(R.id.tel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LocationEntity entity = locationArray.get(position);
			if (entity != null) {
				// A blank name clears the recycled row's name text.
				if (StringUtil.isNotBlank(entity.getName())) {
					holder.tvName.setText(entity.getName());
				} else {
					holder.tvName.setText("");
				}
				// Telephone and address views are hidden rather than blanked when empty, so a
				// recycled row never shows an earlier place's value.
				if (StringUtil.isNotBlank(entity.getTel())) {
					holder.tvTel.setVisibility(View.VISIBLE);
					holder.tvTel.setText(entity.getTel());
				} else {
					holder.tvTel.setVisibility(View.GONE);
				}
				if (StringUtil.isNotBlank(entity.getAddr())) {
					holder.tvAddress.setVisibility(View.VISIBLE);
					holder.tvAddress.setText(entity.getAddr());
				} else {
					holder.tvAddress.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	public class ViewHolder {
		TextView tvName;
		TextView tvTel;
		TextView tvAddress;
	}
}
