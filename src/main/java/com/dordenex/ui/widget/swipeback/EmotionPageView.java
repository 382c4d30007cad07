/*
 * Shows a scrollable grid of emotion images, seven per row, and reports which one the user taps.
 * The constructor keeps the given list, inflates the panel layout and attaches an inner adapter.
 * The adapter reads that same list each time it counts or binds, loads each image from the app's
 * assets by the item's value, and on a tap passes the item's key to whatever listener is set at
 * that moment.
 */
package com.dordenex.ui.widget.swipeback;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.Emotion;

import java.util.ArrayList;
import java.util.List;

public class EmotionPageView extends FrameLayout {
	private AssetManager assetManager;
	private RecyclerView mRecyclerView;
	private List<Emotion> emotionList;
	private OnEmotionItemClick mOnEmotionItemClick;

	/**
	 * The list is held by reference, not copied, so later changes the caller makes to it show up
	 * the next time the grid binds.
	 */
	public EmotionPageView(Context context, ArrayList<Emotion> list) {
		super(context);
		this.emotionList = list;
		assetManager = getContext().getAssets();
		initView(context);
	}

	public void setOnEmotionItemClick(OnEmotionItemClick on) {
		mOnEmotionItemClick = on;
	}

	/**
	 * The inflated layout must contain a RecyclerView with id emotionView_grid; the grid manager
	 * spans seven columns and scrolls vertically.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.emotion_popupwindow, this,
				true);

		mRecyclerView = (RecyclerView) findViewById(R.id.emotionView_grid);
		RecyclerView.LayoutManager manager = new GridLayoutManager(
				getContext(), 7);
		((GridLayoutManager) manager).setOrientation(GridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setAdapter(new EmotionGridAdapter());

	}

	private class EmotionGridAdapter extends
			RecyclerView.Adapter<DraweeViewHolder> {

		@Override
		public DraweeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.row_staggered2, viewGroup, false);
			DraweeViewHolder mDraweeViewHolder = new DraweeViewHolder(v);
			return mDraweeViewHolder;
		}

		@Override
		public void onBindViewHolder(final DraweeViewHolder holder, final int position) {
			String name = emotionList.get(position).getValue();
			holder.imageView.setImageURI(Uri.parse("asset:///" + name));
			holder.itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after construction still
					// applies; the key comes from the holder's current adapter position, not from
					// the position captured at bind.
					if (mOnEmotionItemClick != null)
						mOnEmotionItemClick.onItemClick(emotionList.get(
								holder.getAdapterPosition()).getKey());
				}
			});
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return emotionList.size();
		}

	}

	public interface OnEmotionItemClick {
		public void onItemClick(String key);

	}

	/**
	 * The row layout must contain a SimpleDraweeView with id imageView1, which the adapter fills
	 * for each cell.
	 */
	static class DraweeViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView imageView;

		public DraweeViewHolder(View v) {
			super(v);
			imageView = (SimpleDraweeView) v.findViewById(R.id.imageView1);
		}
	}
}
