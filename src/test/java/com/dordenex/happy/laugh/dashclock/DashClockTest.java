/*
 * Checks each of the three DashClock extensions end to end. With unread counts 3, 4 and 5 saved in
 * AppContext, it builds each extension as a Robolectric service and captures what it publishes
 * through a fake host. It then checks the status text and click intent, opens the intent's
 * activity and waits until that screen's list has rows. update() must run before the asserts,
 * because it installs the host the extension publishes to.
 */
package com.dordenex.happy.laugh.dashclock;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dordenex.happy.laugh.AppTestCase;
import com.dordenex.happy.laugh.CommentNoticeActivity;
import com.dordenex.happy.laugh.FriendFollowerActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.utils.AppContext;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The DashClock extensions: each publishes its unread count and opens its screen on a tap.
 */
public class DashClockTest extends AppTestCase {

	/** What DashClock receives when the extension updates, as its host would take it. */
	private static ExtensionData update(DashClockExtension extension) throws Exception {
		// A one-slot array lets the anonymous host hand the captured data back; it stays null, and
		// update() returns null, if the extension never calls publishUpdate.
		final ExtensionData[] published = new ExtensionData[1];
		// The extension publishes through its private mHost field, so the fake host is put there
		// by reflection; if the class has no such field, getDeclaredField throws
		// NoSuchFieldException.
		Field host = DashClockExtension.class.getDeclaredField("mHost");
		host.setAccessible(true);
		host.set(extension, new IExtensionHost.Stub() {
			public void publishUpdate(ExtensionData data) {
				published[0] = data;
			}

			// The watch and screen-on calls are accepted and ignored, since only the published
			// data matters to the test.
			public void addWatchContentUris(String[] uris) {
			}

			public void setUpdateWhenScreenOn(boolean on) {
			}

			public void removeAllWatchContentUris() {
			}
		});
		// Each extension is cast to its own class before onUpdateData is called; any class other
		// than the first two falls to the DashClockFollower cast and throws ClassCastException.
		if (extension instanceof DashClockComment)
			((DashClockComment) extension).onUpdateData(DashClockExtension.UPDATE_REASON_INITIAL);
		else if (extension instanceof DashClockCmtMention)
			((DashClockCmtMention) extension).onUpdateData(DashClockExtension.UPDATE_REASON_INITIAL);
		else
			((DashClockFollower) extension).onUpdateData(DashClockExtension.UPDATE_REASON_INITIAL);
		return published[0];
	}

	@Test
	public void eachExtensionPublishesItsCountAndOpensItsScreen() throws Exception {
		// The counts differ, so the extension at index i must show 3 + i, which catches an
		// extension that reads another one's count.
		AppContext.getInstance().setCommentCount(ctx, 3);
		AppContext.getInstance().setMenttionCmtCount(ctx, 4);
		AppContext.getInstance().setFollowerCount(ctx, 5);
		Class<?>[] extensions = {DashClockComment.class, DashClockCmtMention.class, DashClockFollower.class};
		Class<?>[] screens = {CommentNoticeActivity.class, CommentNoticeActivity.class, FriendFollowerActivity.class};
		// The notice id each extension's click intent must carry, in the same order as extensions
		// and screens.
		int[] noticeIds = {1048850, 1048849, 1048852};
		long sid = store().post(1001, "for the extensions", 0).id;
		// A comment from user 1002 on that status which also names @alice, giving the
		// comment-notice screens a row to list.
		store().addComment(1002, sid, "@alice to me and about me", 0);
		for (int i = 0; i < extensions.length; i++) {
			// Both comment-notice screens, at indexes 0 and 1, list into R.id.home_listview; the
			// follower screen at index 2 uses R.id.fragment_listview.
			final int listId = i < 2 ? R.id.home_listview : R.id.fragment_listview;
			// The raw Class casts let one loop pass each class to buildService and buildActivity
			// whatever its type parameter.
			DashClockExtension extension = (DashClockExtension) Robolectric.buildService((Class) extensions[i]).create().get();
			ExtensionData data = update(extension);
			assertEquals(String.valueOf(3 + i), data.status());
			assertEquals(screens[i].getName(), data.clickIntent().getComponent().getClassName());
			assertEquals(noticeIds[i], data.clickIntent().getIntExtra("noticeId", 0));
			final android.support.v4.app.FragmentActivity screen = (android.support.v4.app.FragmentActivity)
					Robolectric.buildActivity((Class) screens[i], data.clickIntent()).setup().get();
			// Passes once any fragment of the opened screen has a ListView whose adapter holds at
			// least one row; fragments that have no view yet are skipped.
			waitFor("the list of " + screens[i].getSimpleName(), () -> {
				for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
					View list = f.getView() == null ? null : f.getView().findViewById(listId);
					if (list != null && ((ListView) list).getAdapter() != null && ((ListView) list).getAdapter().getCount() > 0)
						return true;
				}
				return false;
			});
		}
	}
}
