package com.dordenex.ui.widget.staggeredgrid;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dordenex.happy.laugh.R;
import com.dordenex.ui.widget.ScaleImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Image URLs for a StaggeredGridView: each row (R.layout.row_staggered2) loads its URL into the
 * ScaleImageView with the given id, which then takes the image's aspect ratio.
 */
public class StaggeredAdapter extends ArrayAdapter<String> {

	private final int mImageViewId;

	public StaggeredAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, 0, objects);
		mImageViewId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_staggered2, parent, false);
		}
		final ScaleImageView imageView = (ScaleImageView) convertView.findViewById(mImageViewId);
		imageView.setController(Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse(getItem(position)))
				.setOldController(imageView.getController())
				.setControllerListener(new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
						if (imageInfo != null && imageInfo.getHeight() > 0) {
							imageView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
						}
					}
				})
				.build());
		return convertView;
	}
}
