/*
 * DashClock extension that publishes the number of new comment mentions read from AppContext, and
 * hides itself when that number is zero or less. Its status shows the bare number, the expanded
 * title uses a plural string, and tapping it opens CommentNoticeActivity with a noticeId extra.
 */
package com.dordenex.happy.laugh.dashclock;

import android.content.Intent;
import android.content.res.Resources;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.dordenex.happy.laugh.CommentNoticeActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.utils.AppContext;

/**
 * 微博提醒插件
 * 
 */
public class DashClockCmtMention extends DashClockExtension {

	@Override
	protected void onUpdateData(int arg0) {
		try {
		    ExtensionData data = new ExtensionData();
		    int count = AppContext.getInstance().getMenttionCmtCount(this);
		    Resources res = getResources();

		    data.visible(count > 0)
		       .icon(R.drawable.noti_comment)
		       .status(Integer.toString(count))
		       .expandedTitle(res.getQuantityString(
		                R.plurals.N_new_cmtmentions,
		                count, count));

		    Intent resultIntent = new Intent(this, CommentNoticeActivity.class);
		    resultIntent.putExtra("noticeId", 1048849);
		    data.clickIntent(resultIntent);

		    // Publish the extension data update.
		    publishUpdate(data);
		} catch (Exception e) {
			// Any exception during the update is logged, and nothing is published for this call.
			e.printStackTrace();
		}
	}
}
