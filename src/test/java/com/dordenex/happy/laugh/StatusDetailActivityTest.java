/*
 * Robolectric tests that seed statuses, comments, reposts and likes in the stub server's Store,
 * reach StatusDetailActivity by clicking a row on the home timeline, and check what the screen
 * shows and what it changes on the server. open empties the local status cache so the timeline
 * comes from the Store, then clicks each row's card until the started Intent carries the wanted
 * "id" extra, and builds the detail activity from that Intent. row, list, tab and rowText read
 * lists by binding adapter rows directly, and scrollToEnd gives a RecyclerView a size so that
 * scrolling reaches the end and asks for the next page. Results that arrive asynchronously are
 * polled with waitFor rather than asserted at once.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.AccessTokenTable;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/**
 * Reading a status, opened from its row on the home timeline: StatusDetailActivity, its comment and
 * repost tabs, the hot comments screen, like, favourite, delete, share and the links in the text.
 */
public class StatusDetailActivityTest extends AppTestCase {

	/**
	 * Server-side user ids used as authors, commenters and likers; the like and favourite checks
	 * are made against ALICE.
	 */
	private static final long ALICE = 1001, BOB = 1002, CAROL = 1003, DAVE = 1004;

	/**
	 * Set by open so that homeVotes can scan the same home list later in the test.
	 */
	private MainActivity main;

	/** Opens the status from its row on the home timeline, as a user does. */
	private StatusDetailActivity open(long id) {
		// With the cache empty the home timeline is loaded from the Store, so statuses posted
		// earlier in the test are on it.
		new StatusTable(ctx).clearTable();
		main = AppStart.launch(new Intent(ctx, MainActivity.class));
		RecyclerView rows = main.mHomeFragment.mRecylerView;
		// Rows without a status_item_content view are skipped; each click's Intent is taken off
		// the queue at once, so the next getNextStartedActivity belongs to the next row.
		for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
			View card = row(rows, i).findViewById(R.id.status_item_content);
			if (card == null) continue;
			card.performClick();
			Intent detail = shadowOf(main).getNextStartedActivity();
			// getLongExtra falls back to 0 when the Intent has no "id".
			if (detail.getLongExtra("id", 0) == id)
				return Robolectric.buildActivity(StatusDetailActivity.class, detail).setup().get();
		}
		// Reached when no row opens the status, for example when it is not on the loaded page.
		throw new AssertionError("no row for status " + id);
	}

	private static View row(RecyclerView rv, int position) {
		// A fresh holder is created and bound for the position instead of finding an attached one,
		// so this works for rows that were never laid out; the returned view is not attached to
		// the list.
		RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(position));
		rv.getAdapter().bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static RecyclerView list(Fragment fragment) {
		// Each of these list fragments keeps its RecyclerView under the id scroll.
		return (RecyclerView) fragment.getView().findViewById(R.id.scroll);
	}

	private static Fragment tab(StatusDetailActivity activity, int position) {
		// Relies on the fragment manager listing the tab fragments in tab order: 0 for comments, 1
		// for reposts.
		return activity.getSupportFragmentManager().getFragments().get(position);
	}

	private static String rowText(RecyclerView rv, int position) {
		return ((TextView) row(rv, position).findViewById(R.id.item_statuscontent)).getText().toString();
	}

	/** Scrolls the list to its end, as a user does to load more. */
	private static void scrollToEnd(RecyclerView rv) {
		// Without measure and layout the RecyclerView has no height and scrollBy does nothing; the
		// 480 by 800 viewport makes the huge offset clamp to the end of the content.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		rv.scrollBy(0, 1000000);
	}

	@Test
	public void showsTextAuthorPicturesCountsAndPlace() {
		// A last argument of 0 makes an original post; the reposts test passes the source status
		// id there instead.
		Store.Status s = store().post(BOB, "Lunch by the river", 0);
		s.pics.add("lunch1");
		s.pics.add("lunch2");
		s.geo = new double[]{31.2397, 121.4998};
		store().addComment(CAROL, s.id, "Looks good", 0);
		s.likers.add(CAROL);
		StatusDetailActivity activity = open(s.id);

		assertEquals("bob", ((TextView) activity.findViewById(R.id.item_username)).getText().toString());
		assertEquals("Lunch by the river", ((TextView) activity.findViewById(R.id.item_statuscontent)).getText().toString());
		android.view.ViewGroup grid = (android.view.ViewGroup) activity.findViewById(R.id.mutil_pic_gridlayout);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Two pictures fill grid children 0 and 1, so child 2 must stay gone.
		assertEquals(View.VISIBLE, grid.getChildAt(1).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(2).getVisibility());
		// One liker, CAROL, gives a count of 1.
		assertEquals("1", ((TextView) activity.findViewById(R.id.detail_vote)).getText().toString());
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.indicator);
		// The comments tab title carries the comment count after a space.
		assertEquals(activity.getString(R.string.comment_large) + " 1", tabs.getTabAt(0).getText().toString());
		final TextView place = (TextView) activity.findViewById(R.id.status_item_locate_view);
		// The place name is filled in later than the rest, so it is polled rather than asserted.
		waitFor("the place name", () -> place.getText().toString().equals("The Bund, Shanghai"));
	}

	@Test
	public void commentsTabListsTheServersCommentsAndLoadsMore() {
		Store.Status s = store().post(BOB, "Many comments", 0);
		for (int i = 1; i <= 30; i++) store().addComment(CAROL, s.id, "comment " + i, 0);
		StatusDetailActivity activity = open(s.id);
		final RecyclerView rv = list(tab(activity, 0));
		// 6 hot comments, the "more hot comments" row, the newest 20 and the footer
		waitFor("the first page", () -> rv.getAdapter().getItemCount() == 28);
		// Position 7 is the first ordinary comment after the six hot rows and the more row; newest
		// first, that is comment 30.
		assertEquals("comment 30", rowText(rv, 7));
		scrollToEnd(rv);
		// 28 plus the remaining 10 comments gives 38.
		waitFor("the second page", () -> rv.getAdapter().getItemCount() == 38);
		// The oldest comment lands at 36, just before the footer at 37.
		assertEquals("comment 1", rowText(rv, 36));
	}

	@Test
	public void repostsTabListsTheServersRepostsAndLoadsMore() {
		Store.Status s = store().post(BOB, "Pass it on", 0);
		for (int i = 1; i <= 25; i++) store().post(DAVE, "repost " + i, s.id);
		StatusDetailActivity activity = open(s.id);
		((TabLayout) activity.findViewById(R.id.indicator)).getTabAt(1).select();
		final RecyclerView rv = list(tab(activity, 1));
		// 20 reposts on the first page plus the footer make 21.
		waitFor("the first page", () -> rv.getAdapter().getItemCount() == 21);
		assertEquals("repost 25", rowText(rv, 0));
		scrollToEnd(rv);
		// All 25 reposts plus the footer make 26, so the oldest is at 24.
		waitFor("the second page", () -> rv.getAdapter().getItemCount() == 26);
		assertEquals("repost 1", rowText(rv, 24));
	}

	@Test
	public void hotCommentsScreenListsThemMostLikedFirst() {
		Store.Status s = store().post(BOB, "Hot topic", 0);
		store().addComment(CAROL, s.id, "plain", 0);
		store().addComment(ALICE, s.id, "liked", 0).likers.add(BOB);
		StatusDetailActivity activity = open(s.id);
		final RecyclerView rv = list(tab(activity, 0));
		// With two comments the list has 6 rows, and the more-hot-comments row sits at position 2,
		// after the two hot rows.
		waitFor("the comments", () -> rv.getAdapter().getItemCount() == 6);
		assertEquals(activity.getString(R.string.more_hot_comment), ((TextView) row(rv, 2)).getText().toString());
		row(rv, 2).performClick();
		Intent hot = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotCommentActivity.class.getName(), hot.getComponent().getClassName());

		HotCommentActivity hotActivity = Robolectric.buildActivity(HotCommentActivity.class, hot).setup().get();
		final RecyclerView hotList = list(hotActivity.getSupportFragmentManager().getFragments().get(0));
		// Three rows: the two comments, ordered by likes, and one more row.
		waitFor("the hot comments", () -> hotList.getAdapter().getItemCount() == 3);
		assertEquals("liked", rowText(hotList, 0));
		assertEquals("plain", rowText(hotList, 1));
	}

	@Test
	public void likeAndUnlikeChangeTheServersCountAndTellTheTimeline() {
		// Stores a cookie the Store issued for ALICE as the signed-in account and refreshes
		// AccessTokenKeeper from it, so the like is sent as ALICE.
		new AccessTokenTable(ctx).updateCookies(String.valueOf(ALICE), store().issueCookie(ALICE), "test agent");
		AccessTokenKeeper.refreshAccessToken(ctx);
		final Store.Status s = store().post(BOB, "Like me", 0);
		StatusDetailActivity activity = open(s.id);
		Application app = activity.getApplication();

		// Tapping the empty heart while the status is not liked sends a like.
		activity.findViewById(R.id.detail_vote_icon_empty).performClick();
		waitFor("the like", () -> s.likers.contains(ALICE));
		// lastLike returns the newest "like_action" broadcast that has a like extra, so this
		// passes only once the like's own broadcast has been sent.
		waitFor("the like broadcast", () -> lastLike(app) != null && lastLike(app).getBooleanExtra("like", false));
		assertEquals(1, lastLike(app).getIntExtra("count", -1));
		assertEquals("1", ((TextView) activity.findViewById(R.id.detail_vote)).getText().toString());
		// The home row's count is expected to follow the broadcast, without reloading the
		// timeline.
		waitFor("the home row's count", () -> homeVotes(s.id).equals("1"));

		// While liked, tapping the count itself sends the unlike.
		activity.findViewById(R.id.detail_vote).performClick();
		waitFor("the unlike", () -> !s.likers.contains(ALICE));
		waitFor("the unlike broadcast", () -> !lastLike(app).getBooleanExtra("like", true));
		assertEquals(0, lastLike(app).getIntExtra("count", -1));
		// A count of 0 shows as empty text on the home row, not as "0".
		waitFor("the home row's count", () -> homeVotes(s.id).isEmpty());
	}

	/** The like count on the home row of status id. */
	private String homeVotes(long id) {
		// The same scan as open: each card is clicked to learn its status id from the started
		// Intent, then the matching row is bound again to read item_vote.
		RecyclerView rows = main.mHomeFragment.mRecylerView;
		for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
			View card = row(rows, i).findViewById(R.id.status_item_content);
			if (card == null) continue;
			card.performClick();
			if (shadowOf(main).getNextStartedActivity().getLongExtra("id", 0) == id)
				return ((TextView) row(rows, i).findViewById(R.id.item_vote)).getText().toString();
		}
		throw new AssertionError("no row for status " + id);
	}

	/**
	 * Broadcasts without a like extra are ignored; null when none has been sent yet.
	 */
	private static Intent lastLike(Application app) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("like_action".equals(i.getAction()) && i.hasExtra("like")) last = i;
		return last;
	}

	@Test
	public void favouriteAndUnfavouriteChangeTheServersFavourites() {
		final Store.Status s = store().post(BOB, "Keep this", 0);
		final StatusDetailActivity activity = open(s.id);
		// Clicking the item through the shadow runs the activity's menu handling, as a tap would.
		shadowOf(activity).clickMenuItem(R.id.menu_favorite);
		waitFor("the favourite", () -> store().favourite(ALICE, s.id) != null);
		waitFor("the unfavourite item", () -> activity.mToolbar.getMenu().findItem(R.id.menu_unfavorite).isVisible());
		// The status is BOB's, so no delete item is offered.
		assertFalse(activity.mToolbar.getMenu().findItem(R.id.menu_delete).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_unfavorite);
		waitFor("the unfavourite", () -> store().favourite(ALICE, s.id) == null);
	}

	@Test
	public void deletingOwnStatusRemovesItFromTheServerAndClosesTheScreen() {
		final Store.Status s = store().post(ALICE, "Oops", 0);
		final StatusDetailActivity activity = open(s.id);
		// The delete item appears only for the author's own status; it is awaited before being
		// clicked.
		waitFor("the delete item", () -> activity.mToolbar.getMenu().findItem(R.id.menu_delete).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		waitFor("the delete", () -> store().status(s.id) == null);
		// activity::isFinishing serves as the condition, so the wait ends once the screen finishes
		// itself.
		waitFor("the screen to close", activity::isFinishing);
	}

	@Test
	public void deletingOwnStatusFromItsHomeRowMenuRemovesItFromTheServerAndTheList() {
		final Store.Status s = store().post(ALICE, "Gone soon", 0);
		// Same setup as open, but the detail screen is never opened.
		new StatusTable(ctx).clearTable();
		main = AppStart.launch(new Intent(ctx, MainActivity.class));
		// The newest status, just posted, is the first row.
		assertEquals("Gone soon", AppStart.rows(main).get(0));
		RecyclerView rows = main.mHomeFragment.mRecylerView;
		// Finds the first attached holder that has an item_more button, skipping rows without one.
		int first = 0;
		while (rows.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.item_more) == null) first++;
		rows.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.item_more).performClick();
		// The popup menu's choice is simulated by calling the fragment's listener with a
		// RoboMenuItem.
		main.mHomeFragment.onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button of the confirmation dialog above sends the delete.
		waitFor("the delete", () -> store().status(s.id) == null);
		waitFor("the row to go", () -> !AppStart.rows(main).contains("Gone soon"));
	}

	@Test
	public void shareOffersTheText() {
		Store.Status s = store().post(BOB, "Worth sharing", 0);
		final StatusDetailActivity activity = open(s.id);
		// Storage permission is granted before sharing, so no permission request interrupts it.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		// share_more in the share dialog leads to the system share sheet.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_more).performClick();
		// A one-element array lets the lambda keep the Intent it read.
		final Intent[] chooser = new Intent[1];
		// Each poll takes an Intent off the queue, so Intents that are not the chooser are dropped
		// until it arrives.
		waitFor("the share sheet", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
		// The chooser carries the ACTION_SEND Intent in EXTRA_INTENT.
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Worth sharing"));
	}

	@Test
	public void topicMentionAndLinkInTheTextOpenTheirScreens() {
		// A mention, a topic between # marks and a URL, each of which should become one clickable
		// span.
		Store.Status s = store().post(BOB, "Ask @carol about #Books# at http://m.weibo.cn/p/food", 0);
		StatusDetailActivity activity = open(s.id);
		TextView text = (TextView) activity.findViewById(R.id.item_statuscontent);
		Spanned spanned = (Spanned) text.getText();
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(3, links.length);
		// getSpans gives no text order, so the spans are sorted by start: mention, topic, link.
		java.util.Arrays.sort(links, (x, y) -> spanned.getSpanStart(x) - spanned.getSpanStart(y));
		Intent[] opened = new Intent[3];
		for (int i = 0; i < 3; i++) {
			// Each click starts one activity, and its Intent is taken off the queue straight away.
			links[i].onClick(text);
			opened[i] = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("com.dordenex.happy.laugh.UserProfileActivity", opened[0].getComponent().getClassName());
		assertEquals("carol", opened[0].getStringExtra("username"));
		assertEquals(SearchTopicActivity.class.getName(), opened[1].getComponent().getClassName());
		// The topic reaches the search screen without its # marks.
		assertEquals("Books", opened[1].getStringExtra("q"));
		Intent web = opened[2];
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.weibo.cn/p/food", web.getDataString());
	}
}
