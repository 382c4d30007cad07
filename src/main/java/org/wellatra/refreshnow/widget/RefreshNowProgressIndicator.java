package org.wellatra.refreshnow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin bar that a refreshable view shows while it refreshes.
 */
public class RefreshNowProgressIndicator extends ProgressBar {

	public RefreshNowProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
	}
}
