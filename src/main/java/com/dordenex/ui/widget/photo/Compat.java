package com.dordenex.ui.widget.photo;

import android.view.View;

/**
 * Compatibility utility methods.
 */
public class Compat {
	/**
	 * Integer division gives 16 ms, a bit under a real 60 fps frame.
	 */
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	/**
	 * Posts the runnable with a delay of one frame at sixty frames per second.
	 */

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}

}
