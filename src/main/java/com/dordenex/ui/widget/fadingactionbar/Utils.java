/*
 * Reads the default display's height in pixels through the window manager obtained from the given
 * context.
 */
package com.dordenex.ui.widget.fadingactionbar;

import android.content.Context;
import android.view.WindowManager;

public class Utils {

	public static int getDisplayHeight(Context context) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		return height;
	}
}
