/*
 * Drives NotificationActivity and MainActivity's unread poller against the Store, seeding statuses
 * and comments with unique text and then searching the rendered view tree for that text. Helpers
 * find a pager page by its fragment type and search views depth-first for text or a badge. Before
 * each pull-to-refresh they wait for the page's own loading to end, and they tap a row to pick an
 * item from its comment menu. The tests cover the tabs' lists and their second list switch, paging
 * with no repeats, deleting and replying from a row, and unread counts reaching the notification
 * and badge and then being cleared.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicStatusFragment;
import com.dordenex.happy.laugh.ui.fragment.CommentFragment;
import com.dordenex.happy.laugh.ui.fragment.DmFragment;
import com.dordenex.happy.laugh.ui.fragment.MentionsFragment;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.SharedPreferencesUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/**
 * The notification centre: comments to and by me, mentions, deleting and replying from a row,
 * unread polling with its notification and badge, and the direct-message tab.
 */
public class NotificationTest extends AppTestCase {

	/**
	 * The nanosecond suffix makes each seeded text distinct from anything already in the Store, so
	 * a contains-match in find hits only this test's item.
	 */
	private static String unique(String s) {
		return s + " " + System.nanoTime();
	}

	/**
	 * setup() runs the activity through create, start and resume, so its fragments and views exist
	 * when this returns.
	 */
	private NotificationActivity open(int noticeId) {
		return Robolectric.buildActivity(NotificationActivity.class,
				new Intent(ctx, NotificationActivity.class).putExtra("noticeId", noticeId)).setup().get();
	}

	/** The view of the pager's page 0 (comments), 1 (mentions) or 2 (direct messages). */
	private static View page(NotificationActivity a, int index) {
		// The index selects the fragment type, so only 0, 1 and 2 are valid. The page is null
		// until a fragment of that type is attached.
		Class<?> type = new Class<?>[]{CommentFragment.class, MentionsFragment.class, DmFragment.class}[index];
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		return null;
	}

	/** The text view under root whose text contains text, or null. */
	private static TextView find(View root, String text) {
		// Searches pre-order: a matching TextView is returned before its children are looked at,
		// and among children the first in index order that yields a match wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Waits for the screen's own loads (cache, an automatic refresh), which reset the paging. */
	private static void settle(View page) {
		SwipeRefreshLayout ptr = (SwipeRefreshLayout) page.findViewById(R.id.ptr_layout);
		// Both conditions must hold: at least a second has passed and the indicator is off. A
		// refresh the screen starts just after opening is therefore not mistaken for a finished
		// one.
		long settled = System.currentTimeMillis() + 1000;
		waitFor("the screen's own loads", () -> System.currentTimeMillis() > settled && !ptr.isRefreshing());
	}

	/** Pulls the page's list down, as a user does to load what is new on the server. */
	private static void pull(View page) throws Exception {
		// Settling first keeps a load the screen started itself from finishing after the pull and
		// replacing what the pull fetched.
		settle(page);
		pullDown(page.findViewById(R.id.ptr_layout));
	}

	/** Taps the list row showing text and picks the comment menu's item (shown as a list dialog). */
	private void pick(View page, String text, int itemId) {
		// Written before the click; the rest of this method reads the menu back as the latest
		// AlertDialog's list.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_overflow_key", "1").commit();
		View row = find(page, text);
		// Climbs from the matching text view to the RecyclerView's direct child, the row whose
		// click opens the menu. The text must already be on screen, or row is null.
		while (!(row.getParent() instanceof RecyclerView))
			row = (View) row.getParent();
		row.performClick();
		// Inflated only to read the title of itemId from the same menu resource, so the dialog
		// entry is matched by its title and not by its position.
		PopupMenu menu = new PopupMenu(ctx, row);
		menu.inflate(R.menu.action_comment);
		String title = menu.getMenu().findItem(itemId).getTitle().toString();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Clicks every entry whose title equals the wanted one; the menu's titles are taken to be
		// distinct.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(list.getAdapter().getItem(i)))
				list.performItemClick(null, i, i);
	}

	/** A saved theme colour, so the first screen of a run doesn't relaunch itself to apply it. */
	@Before
	public void themeChosen() {
		// Both the theme colour and the FAB colour are saved as default_color.
		SharedPreferencesUtil.newInstance(ctx).setThemeColorPreferance(ctx.getResources().getColor(R.color.default_color));
		SharedPreferencesUtil.newInstance(ctx).setFabColorPreferance(ctx.getResources().getColor(R.color.default_color));
	}

	/**
	 * Uses the same depth-first search as find and returns the first BadgeView in the tree.
	 */
	private static BadgeView badge(View root) {
		if (root instanceof BadgeView)
			return (BadgeView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				BadgeView b = badge(((ViewGroup) root).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	public void newCommentsRaiseCountNotificationAndBadgeUntilTheTabOpens() {
		long sid = store().post(1001, unique("status"), 0).id;
		store().addComment(1003, sid, unique("news"), 0);
		// The Store's "cmt" count for the user after the new comment; the later wait treats a
		// missing key as cleared.
		int unread = store().unread(1001).get("cmt");
		// Zeroed locally so the later equality shows that the poller copied the server's number.
		AppContext.getInstance().setCommentCount(ctx, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records started services, so the test builds the poller from the
		// recorded intent and runs one start command itself.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(NewUnReadService.class.getName(), service.getComponent().getClassName());
		NewUnReadService poller = Robolectric.buildService(NewUnReadService.class, service).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) poller.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(nm).getNotification(1048850) != null);
		assertEquals(unread, AppContext.getInstance().getCommentCount(ctx));
		AppContext app = AppContext.getInstance();
		BadgeView badge = badge(main.getWindow().getDecorView());
		// The badge text must equal the sum of all six locally stored counts; only the comment
		// count was set by this test.
		waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(String.valueOf(
				app.getStatusCount(ctx) + unread + app.getMentionCount(ctx) + app.getMenttionCmtCount(ctx) + app.getFollowerCount(ctx) + app.getDmCount(ctx))));

		// The menu item only records an intent; building NotificationActivity from it is what
		// should zero the local count, remove the server's "cmt" key and cancel the notification.
		shadowOf(main).clickMenuItem(R.id.menu_notice);
		Intent tab = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(NotificationActivity.class, tab).setup();
		waitFor("the count cleared", () -> app.getCommentCount(ctx) == 0 && !store().unread(1001).containsKey("cmt"));
		assertNull(shadowOf(nm).getNotification(1048850));
	}

	@Test
	public void commentsToMeShowAndByMeListsMine() throws Exception {
		long sid = store().post(1001, unique("my status"), 0).id;
		String toMe = unique("bob comments");
		String mine = unique("alice comments");
		store().addComment(1002, sid, toMe, 0);
		store().addComment(1001, sid, mine, 0);
		NotificationActivity a = open(0);
		// Page 0 first lists comments made by others, so the user's own comment must be absent.
		// The spinner switch changes the list, and a second pull loads it.
		pull(page(a, 0));
		waitFor("the comment to me", () -> find(page(a, 0), toMe) != null);
		assertNull(find(page(a, 0), mine));
		page(a, 0).findViewById(R.id.spinner_type_layout2).performClick();
		pull(page(a, 0));
		waitFor("my comment", () -> find(page(a, 0), mine) != null);
	}

	@Test
	public void mentionsShowInStatusesAndComments() throws Exception {
		String status = unique("@alice look at this");
		long sid = store().post(1002, status, 0).id;
		String comment = unique("@alice and this");
		store().addComment(1003, sid, comment, 0);
		NotificationActivity a = open(1048851);
		pull(page(a, 1));
		waitFor("the mention in a status", () -> find(page(a, 1), status) != null);
		page(a, 1).findViewById(R.id.spinner_type_layout2).performClick();
		pull(page(a, 1));
		waitFor("the mention in a comment", () -> find(page(a, 1), comment) != null);
	}

	/** The statuses that the mentions tab holds. */
	@SuppressWarnings("unchecked")
	private static List<StatusEntity> mentioned(MentionsFragment tab) {
		try {
			// statusList is declared on BasicStatusFragment, so the field is looked up there;
			// getDeclaredField on MentionsFragment would not find it. The tab's live list is
			// returned.
			Field field = BasicStatusFragment.class.getDeclaredField("statusList");
			field.setAccessible(true);
			return (List<StatusEntity>) field.get(tab);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void loadingMoreMentionsRepeatsNone() throws Exception {
		// Twenty-one mentions are posted, one more than the first page of 20 the test waits for,
		// so onload must fetch a second page. The assertion then requires every id in the combined
		// list to be distinct.
		for (int i = 0; i < 21; i++)
			store().post(1002, unique("@alice mention " + i), 0);
		NotificationActivity a = open(1048851);
		pull(page(a, 1));
		// Settling after the pull lets the pull's own refresh end before the list size is read.
		settle(page(a, 1));
		MentionsFragment tab = (MentionsFragment) a.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MentionsFragment).findFirst().get();
		waitFor("the first page", () -> mentioned(tab).size() == 20);
		tab.onload();
		waitFor("the next page", () -> mentioned(tab).size() > 20);
		assertEquals(mentioned(tab).size(), mentioned(tab).stream().map(StatusEntity::getId).distinct().count());
	}

	@Test
	public void deleteMyComment() throws Exception {
		long sid = store().post(1002, unique("bob's status"), 0).id;
		String mine = unique("to be deleted");
		long cid = store().addComment(1001, sid, mine, 0).id;
		NotificationActivity a = open(0);
		// Waits until page 0 has its view, because page() returns null until the fragment is
		// attached.
		waitFor("the list", () -> page(a, 0).findViewById(R.id.spinner_type_layout2) != null);
		page(a, 0).findViewById(R.id.spinner_type_layout2).performClick();
		pull(page(a, 0));
		waitFor("my comment", () -> find(page(a, 0), mine) != null);
		pull(page(a, 0)); // the list is replaced while the delete runs
		// The delete item opens a confirmation; its positive button triggers the delete. The test
		// then waits for the comment to leave the server and then the list.
		pick(page(a, 0), mine, R.id.menu_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the comment gone from the server", () -> store().comment(cid) == null);
		waitFor("the comment gone from the list", () -> find(page(a, 0), mine) == null);
	}

	@Test
	public void deleteMyCommentFromMentions() throws Exception {
		long sid = store().post(1002, unique("bob's status"), 0).id;
		String mine = unique("@alice note to self");
		long cid = store().addComment(1001, sid, mine, 0).id;
		NotificationActivity a = open(1048851);
		pull(page(a, 1));
		// The spinner switches the mentions tab from statuses to comments; another pull loads that
		// list.
		page(a, 1).findViewById(R.id.spinner_type_layout2).performClick();
		pull(page(a, 1));
		waitFor("my comment", () -> find(page(a, 1), mine) != null);
		pick(page(a, 1), mine, R.id.menu_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the comment gone from the server", () -> store().comment(cid) == null);
		waitFor("the comment gone from the list", () -> find(page(a, 1), mine) == null);
	}

	@Test
	public void replyFromARowOpensTheReplyScreen() throws Exception {
		long sid = store().post(1001, unique("status"), 0).id;
		String toMe = unique("reply to this");
		Store.Comment c = store().addComment(1004, sid, toMe, 0);
		NotificationActivity a = open(1048850);
		pull(page(a, 0));
		waitFor("the comment", () -> find(page(a, 0), toMe) != null);
		pick(page(a, 0), toMe, R.id.menu_reply);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReplyCommentActivity.class.getName(), next.getComponent().getClassName());
		// The reply screen receives the comment's id as "cid" and its status's id as "id".
		assertEquals(c.id, next.getLongExtra("cid", 0));
		assertEquals(sid, next.getLongExtra("id", 0));
	}

	@Test
	public void directMessageTabOpensTheWebAndClearsItsCount() {
		// A count of 2 is set before opening, so the wait shows that opening the direct-message
		// tab resets it to zero.
		AppContext.getInstance().setDmCount(ctx, 2);
		NotificationActivity a = open(1048854);
		assertNotNull(find(page(a, 2), ctx.getString(R.string.dm_on_web)));
		waitFor("the count cleared", () -> AppContext.getInstance().getDmCount(ctx) == 0);
		// The refresh button on this tab starts a view intent for a web address and does not
		// reload a list.
		a.findViewById(R.id.refresh_action_button).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals("http://m.weibo.cn", web.getDataString());
	}
}
