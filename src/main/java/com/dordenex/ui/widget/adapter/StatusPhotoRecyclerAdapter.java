/*
 * Fills a RecyclerView photo grid. Each cell loads the photo's bmiddle_pic URL into a
 * StatusImageView. A tap collects every photo's original_pic URL in list order and opens the
 * picture browser at the tapped index, passing the tapped view as well.
 */
package com.dordenex.ui.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.db.entity.StatusPhotoEntity;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of a user's statuses; a tap opens the photo viewer at that photo.
 */
public class StatusPhotoRecyclerAdapter extends RecyclerView.Adapter<StatusPhotoRecyclerAdapter.PhotoViewHolder> {
	private BasicActivity activity;
	private List<StatusPhotoEntity> list;

	public StatusPhotoRecyclerAdapter(BasicActivity activity, List<StatusPhotoEntity> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PhotoViewHolder(LayoutInflater.from(activity).inflate(R.layout.photo_item_layout, parent, false));
	}

	@Override
	public void onBindViewHolder(final PhotoViewHolder holder, int position) {
		// The grid uses the middle-size image, while the browser gets the original images.
		ImageDownloader.getInstance().displayWeiboImage(activity, list.get(position).getBmiddle_pic(), holder.image);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL list is rebuilt on each tap, so it matches the photo list at the moment
				// of the tap.
				ArrayList<String> urls = new ArrayList<String>();
				for (StatusPhotoEntity photo : list)
					urls.add(photo.getOriginal_pic());
				// The index is read from the holder at tap time rather than captured at bind, so
				// it follows inserts and removals made after the bind.
				Utils.goToPicBrowser(activity, urls, holder.getAdapterPosition(), v);
			}
		});
	}

	@Override
	public int getItemCount() {
		// The photo list must be non-null.
		return list.size();
	}

	static class PhotoViewHolder extends RecyclerView.ViewHolder {
		StatusImageView image;

		PhotoViewHolder(View view) {
			super(view);
			image = (StatusImageView) view.findViewById(R.id.photo_item_image);
		}
	}
}
