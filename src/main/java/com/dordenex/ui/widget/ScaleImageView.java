package com.dordenex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image cell of a staggered grid: as wide as its column and as high as its image's aspect ratio
 * asks (square until the image is known). A drawee view, so a row can also load a URI into it.
 */
public class ScaleImageView extends SimpleDraweeView {

	public ScaleImageView(Context context) {
		super(context);
		setAspectRatio(1f);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAspectRatio(1f);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null && bm.getHeight() > 0) {
			setAspectRatio((float) bm.getWidth() / bm.getHeight());
		}
		super.setImageBitmap(bm);
	}
}
