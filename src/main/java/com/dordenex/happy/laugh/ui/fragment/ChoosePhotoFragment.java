/*
 * Shows images from the device's media store in a grid and lets the user pick up to nine,
 * returning the picks to the hosting activity. onActivityCreated queues the load_photo_path task;
 * execute queries the images into photoItems and posts to handler, whose handleMessage then builds
 * the grid adapter. Picks live in selectedItems, seeded from the "multi_photos" argument, matched
 * to grid items by path, mirrored in the action bar title as count/9, and sent back under the same
 * key when the confirm menu item is tapped.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dordenex.happy.laugh.ChoosePhotoActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.ui.widget.adapter.PhotoGridAdapter;
import com.dordenex.utils.AsyncTaskUtil;
import com.dordenex.utils.BasicUIEvent;
import com.dordenex.utils.PhotoItem;
import com.dordenex.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 相册文件夹选择图片模块
 */
public class ChoosePhotoFragment extends BasicFragment implements Handler.Callback, BasicUIEvent{
	private final int load_photo_path = 0x10010;
	private final int menu_confirm = 0x10011;
	private GridView mGridView;
	private ChoosePhotoActivity mainActivity;
	private Handler handler;
	/**
	 * Filled by execute before handleMessage builds the adapter from it.
	 */
	private ArrayList<PhotoItem> photoItems;
	/**
	 * Current picks; stays null until the first tap when no arguments were given.
	 */
	private ArrayList<PhotoItem> selectedItems;
	private PhotoGridAdapter mAdapter;
	
	public static ChoosePhotoFragment newInstance(Bundle args){
		ChoosePhotoFragment fragment = new ChoosePhotoFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is needed because the title, result and finish calls require the
		// ChoosePhotoActivity host.
		mainActivity = (ChoosePhotoActivity)getActivity();
		handler = new Handler(this);
		if(getArguments()!=null){
			selectedItems = getArguments().getParcelableArrayList("multi_photos");
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AsyncTaskUtil.addTask(this, mainActivity, load_photo_path, null, true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mainActivity!=null){
			MenuItem menu_item_done = menu
					.add(Menu.NONE, menu_confirm, Menu.NONE, getString(R.string.confirm_ok));
			menu_item_done.setIcon(
					Utils.getDrawableByAttr(mainActivity, R.attr.item_done))
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_choose_photo_layout, container, false);
		
		mGridView = (GridView) rootView.findViewById(R.id.pick_image_grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int index,
					long paramLong) {
				if(selectedItems == null)
					selectedItems = new ArrayList<PhotoItem>();
				PhotoItem item = (PhotoItem) mAdapter.getItem(index);
				// Selection is stored as 1 or 0 on the item; deselecting also removes the matching
				// entry from selectedItems by path, since entries seeded from arguments are
				// different objects from grid items.
				if(item.isSelected()==1){
					item.setSelected(0);
					Iterator<PhotoItem> iterator = selectedItems.iterator();
					while(iterator.hasNext()){
						PhotoItem pi = iterator.next();
						if(pi.getPhotoPath().equals(item.getPhotoPath())){
							// Removing through the list while iterating works only because the
							// loop breaks right after.
							selectedItems.remove(pi);
							break;
						}
					}
				}else{
					// At nine picks, taps on unselected images are ignored, leaving the title and
					// grid unchanged.
					if(selectedItems.size() >= 9)
						return;
					item.setSelected(1);
					selectedItems.add(item);
				}
				mainActivity.getSupportActionBar().setTitle(
						selectedItems.size() + "/9");
				mAdapter.notifyDataSetChanged();
			}
		});
		// Shows the count passed in the arguments at start; with no prior picks the title is left
		// untouched.
		if(selectedItems!=null && selectedItems.size()>0){
			mainActivity.getSupportActionBar().setTitle(
					selectedItems.size() + "/9");
		}
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == menu_confirm){
			Intent intent = mainActivity.getIntent();
			// Sends back selectedItems, which is null if nothing was passed in and nothing was
			// tapped.
			intent.putExtra("multi_photos", selectedItems);
			mainActivity.setResult(Activity.RESULT_OK, intent);
			mainActivity.finish();
		}
		return false;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case load_photo_path:
				// Built only here, once execute has filled photoItems.
				mAdapter = new PhotoGridAdapter(mainActivity, photoItems);
				mGridView.setAdapter(mAdapter);
				break;
		}
		return super.handleMessage(msg);
	}
	
	private ArrayList<PhotoItem> getPhotoPaths(){
		ArrayList<PhotoItem> latestImagePaths = null;
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		final String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		final String key_DATA = MediaStore.Images.Media.DATA;
		
		ContentResolver mContentResolver = mainActivity.getContentResolver();
		
		// Asks only for the file path column of jpg, jpeg or png images, newest first.
		Cursor cursor = mContentResolver.query(mImageUri, new String[] {key_DATA}, // Which columns to return
				key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "+
		key_MIME_TYPE + "=?",
				new String[] {"image/jpg", "image/jpeg", "image/png"},
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// If the resolver returns no cursor the method returns null rather than an empty list.
		if (cursor != null) {
			// Read data from cursor
			latestImagePaths = new ArrayList<PhotoItem>();
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				PhotoItem item = new PhotoItem(path, 0);
				// Each row is marked selected when its path matches a prior pick, so earlier
				// choices show as checked.
				if(selectedItems!=null){
					Iterator<PhotoItem> iterator = selectedItems.iterator();
					while(iterator.hasNext()){
						PhotoItem pi = iterator.next();
						if(item.getPhotoPath().equals(pi.getPhotoPath())){
							item.setSelected(1);
							break;
						}
					}
				}
				latestImagePaths.add(item);
			}
			cursor.close();
		}
	   return latestImagePaths;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes){
		case load_photo_path:
			photoItems = getPhotoPaths();
			handler.sendEmptyMessage(load_photo_path);
			break;
		}
	}

}
