/*
 * Shows the saved drafts in a list and reloads them from DraftTable each time the fragment
 * resumes. refresh schedules an AsyncTaskUtil task with the init_status code. execute reads every
 * draft and posts the list to the handler, whose handleMessage stores it, sets a new DraftAdapter
 * and shows the placeholder text when there are no drafts. Tapping a row opens an editor chosen
 * from the draft's type and long-weibo flag. A long press remembers the row and asks for
 * confirmation, and the positive button deletes that draft and reloads the list.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenex.happy.laugh.DraftActivity;
import com.dordenex.happy.laugh.NewActivity;
import com.dordenex.happy.laugh.NewLongWeiboActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ReplyCommentActivity;
import com.dordenex.happy.laugh.db.DraftTable;
import com.dordenex.happy.laugh.db.entity.DraftEntity;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 草稿箱
 *
 */
public class DraftFragment extends BasicFragment implements Handler.Callback,
		BasicUIEvent {
	private ListView listView;
	private TextView placeholderTextView;

	private DraftActivity mainActivity;
	private List<DraftEntity> statusList;

	private Handler handler;
	/**
	 * Serves both as the task code given to AsyncTaskUtil and as the Message.what that
	 * handleMessage switches on, so execute and handleMessage must use the same value.
	 */
	private final int init_status = 0x00010010;

	/**
	 * Holds the draft picked by the last long press until the confirm dialog's positive button
	 * deletes it; a second long press before confirming replaces it.
	 */
	private DraftEntity entity;

	public static DraftFragment newInstance() {
		DraftFragment fragment = new DraftFragment();
		return fragment;
	}

	public DraftFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a DraftActivity or this cast throws a ClassCastException.
		mainActivity = (DraftActivity) getActivity();
		// Handler(this) delivers posted messages to handleMessage on the thread that created it,
		// here the thread running onCreate.
		handler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_drafts, container,
				false);
		placeholderTextView = (TextView) rootView
				.findViewById(R.id.tv_placeholder);
		listView = (ListView) rootView.findViewById(R.id.fragment_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// statusList is null until the first load arrives; a tap before then throws,
					// and the catch below only prints the error.
					DraftEntity entity = statusList.get(position);
					if (entity != null) {
						// Type 0 drafts open one of the two post editors, picked by isLongWeibo;
						// every other type value opens ReplyCommentActivity, and each target
						// receives the draft under the "draft" extra.
						if (entity.getType() == 0) {
							if (entity.isLongWeibo()) {
								Intent intent = new Intent(mainActivity,
										NewLongWeiboActivity.class);
								intent.putExtra("draft", (Serializable) statusList
										.get(position));
								startActivity(intent);
							} else {
								Intent intent = new Intent(mainActivity,
										NewActivity.class);
								intent.putExtra("draft", (Serializable) statusList
										.get(position));
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(mainActivity,
									ReplyCommentActivity.class);
							intent.putExtra("draft", (Serializable) statusList.get(position));
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Kept in a field so that sysMesPositiveButtonEvent knows which draft to
					// delete once the dialog is confirmed.
					entity = statusList.get(position);
					if (entity != null) {
						showChoseMes(getString(R.string.delete_draf_confirm), 0);
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true consumes the long press so no ordinary click follows; this also
				// happens when the lookup threw, and only a null row returns false.
				return true;
			}
		});
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up drafts that were changed in an editor opened from
		// this list.
		refresh();
	}

	@Override
	public void sysMesPositiveButtonEvent(int what) {
		super.sysMesPositiveButtonEvent(what);
		DraftTable dt = new DraftTable(mainActivity);
		// The deletion comes first and the reload after it, so the new list no longer holds the
		// removed draft.
		dt.delete(entity);
		AsyncTaskUtil.addTask(this, this, init_status, null, true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case init_status:
				// A fresh adapter is set on each load because each load replaces statusList instead
				// of changing it in place.
				statusList = (List<DraftEntity>) msg.obj;
				DraftAdapter adapter = new DraftAdapter();
				listView.setAdapter(adapter);
				if (statusList.size() == 0) {
					placeholderTextView.setVisibility(View.VISIBLE);
				} else {
					placeholderTextView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler's own handleMessage run too, which a plain Handler
		// leaves empty.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_status:
			DraftTable st = new DraftTable(mainActivity);
			// The new list travels in the message, so handleMessage assigns statusList on the
			// main thread.
			List<DraftEntity> list = st.get();
			handler.obtainMessage(init_status, list).sendToTarget();
			break;
		default:
			break;
		}
	}

	private void refresh() {
		AsyncTaskUtil.addTask(this, this, init_status, null, true);
	}

	public class DraftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 while statusList is still null, before the first load has been delivered.
			return statusList != null && !statusList.isEmpty() ? statusList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return statusList != null && !statusList.isEmpty() ? statusList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows are inflated; a recycled row reuses the views cached in its ViewHolder
			// tag and skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mainActivity).inflate(
						R.layout.draft_listview_item, parent, false);
				holder = new ViewHolder();
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.item_address);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.ivPic = (ImageView) convertView
						.findViewById(R.id.item_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads statusList directly rather than through getItem; a null entry leaves the
			// recycled row showing its old text.
			DraftEntity entity = statusList.get(position);
			if (entity != null) {
				holder.tvContent.setText(entity.getContent());
				if (StringUtil.isNotBlank(entity.getAddress())) {
					holder.tvAddress.setVisibility(View.VISIBLE);
					holder.tvAddress.setTextSize(12);
					holder.tvAddress.setText(entity.getAddress());
				} else {
					holder.tvAddress.setVisibility(View.GONE);
				}
				// The picture is cleared and hidden on every bind, so no row ever shows an image,
				// even a recycled one.
				holder.ivPic.setImageBitmap(null);
				holder.ivPic.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public static class ViewHolder {
		TextView tvAddress;
		TextView tvContent;
		ImageView ivPic;
	}

}
