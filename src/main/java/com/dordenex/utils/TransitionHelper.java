package com.dordenex.utils;

import android.os.Build;
import android.widget.ImageView;

/**
 * Material transitions: shared elements from Lollipop on, and the like button's pop.
 */
public class TransitionHelper {
	public static boolean canUseMaterialAnimation() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static void clickLikeTransition(ImageView view) {
		view.setScaleX(0.6f);
		view.setScaleY(0.6f);
		view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
	}
}
