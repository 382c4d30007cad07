/*
 * Covers start-up and the home timeline under Robolectric: first sign-in, the splash screen's
 * routing, refreshing and paging, the group filter, expired tokens, switching and removing
 * accounts, and the web login. Expected timelines are computed from the stub Store by
 * serverTimeline. They are compared with what the app shows, both cut at the first link, because
 * the app renders links differently from the raw text. Launching, signing in and reading rows go
 * through AppStart helpers.
 */
package com.dordenex.happy.laugh;

import static com.dordenex.happy.laugh.AppStart.firstStart;
import static com.dordenex.happy.laugh.AppStart.launch;
import static com.dordenex.happy.laugh.AppStart.post;
import static com.dordenex.happy.laugh.AppStart.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.dordenex.happy.laugh.db.AccessTokenTable;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.ui.fragment.BasicStatusFragment;
import com.dordenex.utils.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

public class StartTest extends AppTestCase {

	/** The main screen with an empty cache, so the timeline comes from the server. */
	private MainActivity launchMain() {
		new StatusTable(ctx).clearTable();
		return launch(new Intent(ctx, MainActivity.class));
	}

	/** The first statuses of uid's home timeline as the server holds it, up to their first link. */
	private static List<String> serverTimeline(long uid, int count) {
		// Keeps the statuses by uid or by someone uid follows that are public, are uid's own, or
		// belong to a group that has uid as a member. They stay in the store's order, up to count.
		// For example, "hi http…" becomes "hi".
		return store().statuses().stream().filter(s -> (s.uid == uid || store().follows(uid, s.uid))
				&& (s.visible == 0 || s.uid == uid || store().group(s.list_id) != null && store().group(s.list_id).members.contains(uid)))
				.limit(count).map(s -> s.text.split(" http")[0]).collect(Collectors.toList());
	}

	/** The rows' texts up to their first link, which the app shows as a label. */
	private static List<String> shown(MainActivity main) {
		// Cuts each row at its first double space, where the app's link label begins. For example,
		// "hi  label" becomes "hi".
		return rows(main).stream().map(r -> r.split("  ")[0]).collect(Collectors.toList());
	}

	/** The dialog showing, once it is up. */
	private static AlertDialog dialog() {
		// Waits until the latest dialog is a support AlertDialog that is actually showing.
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstStartSignsInAndShowsTheServersTimeline() {
		// Signing out first makes firstStart go through the whole sign-in path.
		AppStart.signOut(ctx);
		MainActivity main = firstStart("alice", "alice123");
		assertEquals("1001", AppContext.getInstance().getUid());
		assertEquals(serverTimeline(1001, 20), shown(main));
	}

	@Test
	public void theUpdateNoteOfANewVersionHidesNoStatus() throws Exception {
		// Storing -1 as the last seen version makes this launch follow the new-version path.
		ctx.getSharedPreferences("update_log", Context.MODE_PRIVATE).edit().putInt("app_version", -1).commit();
		MainActivity main = launchMain();
		assertEquals(serverTimeline(1001, 20), shown(main));
		// the first status's menu is the first status's
		RecyclerView list = main.mHomeFragment.mRecylerView;
		// Position 1, not 0, is bound, and its menu must refer to the server's first status. So
		// the new-version path puts something else at row 0 without hiding any status.
		RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
		list.getAdapter().bindViewHolder(first, 1);
		first.itemView.findViewById(R.id.item_more).performClick();
		// Reads the private currentStatus by reflection, because that field holds the status whose
		// menu was opened.
		Field current = BasicStatusFragment.class.getDeclaredField("currentStatus");
		current.setAccessible(true);
		assertEquals(serverTimeline(1001, 1).get(0), ((StatusEntity) current.get(main.mHomeFragment)).getText().split(" http")[0]);
	}

	@Test
	public void aSavedUnexpiredTokenOpensTheMainScreen() {
		// No intent is given. The saved token alone must route the splash screen to MainActivity.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullToRefreshShowsAStatusPostedMeanwhile() throws Exception {
		MainActivity main = launchMain();
		Store.Status fresh = store().post(1002, "fresh from bob " + System.nanoTime(), 0);
		pullDown(main.findViewById(R.id.ptr_layout));
		// The fresh status must become the exact top row after the pull.
		waitFor("the fresh status on top", () -> rows(main).get(0).equals(fresh.text));
	}

	@Test
	public void scrollingToTheEndLoadsOlderStatuses() {
		// Twenty-five extra statuses make sure the timeline has more than one page of twenty.
		for (int i = 0; i < 25; i++)
			store().post(1003, "carol's status " + i, 0);
		MainActivity main = launchMain();
		assertEquals(serverTimeline(1001, 20), shown(main));
		// Scrolling far past the end triggers the load of the next page.
		main.mHomeFragment.mRecylerView.scrollBy(0, 100000);
		waitFor("the next page", () -> rows(main).size() > 20);
		assertEquals(serverTimeline(1001, 40), shown(main));
	}

	@Test
	public void theGroupFilterShowsThatGroupsTimeline() {
		MainActivity main = launchMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group));
		waitFor("the group list", () -> dialog().getListView() != null);
		ListView groups = dialog().getListView();
		// The group list's item 2 must be "Friends". Choosing it should show only user 1002's
		// public statuses.
		assertEquals("Friends", groups.getAdapter().getItem(2));
		shadowOf(groups).performItemClick(2);
		List<String> bobs = store().statuses().stream().filter(s -> s.uid == 1002 && s.visible == 0)
				.limit(20).map(s -> s.text.split(" http")[0]).collect(Collectors.toList());
		waitFor("bob's statuses only", () -> shown(main).equals(bobs));
	}

	@Test
	public void anExpiredTokenLeadsBackToSignIn() {
		MainActivity main = launchMain();
		store().expireToken(1001);
		// The refresh fails on the expired token, and the dialog's positive button leads back to
		// the splash screen.
		main.mHomeFragment.refresh();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the splash screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent splash = shadowOf(main).getNextStartedActivity();
		// The splash screen gets the isReOauth flag and must send the user on to OAuthActivity.
		assertTrue(splash.getBooleanExtra("isReOauth", false));
		Activity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		assertEquals(OAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchingAccountShowsTheOtherUsersTimeline() {
		signIn("bob");
		// Two accounts are stored, and the cache is cleared in between, so the second account's
		// launch starts from an empty cache.
		new StatusTable(ctx).clearTable();
		signIn("alice");
		MainActivity main = launchMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_switch_user));
		ListView users = dialog().getListView();
		// The switch list's first entry must be the other account, user 1002.
		assertEquals("bob", ((UserEntity) users.getAdapter().getItem(0)).getScreen_name());
		shadowOf(users).performItemClick(0);
		// Launches the intent that the switch started, so the new main screen loads the timeline
		// of user 1002.
		MainActivity bobs = launch(shadowOf(main).getNextStartedActivity());
		assertEquals(serverTimeline(1002, 20), shown(bobs));
	}

	@Test
	public void theAccountsScreenRemovesAnotherAccount() {
		signIn("bob");
		signIn("alice");
		OAuthActivity accounts = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		ListView list = (ListView) accounts.findViewById(R.id.oauth_list);
		int bob = 0;
		// Finds user 1002's row. If that user is missing, the loop runs past the adapter's end and
		// throws.
		while (!((UserEntity) list.getAdapter().getItem(bob)).getId().equals("1002"))
			bob++;
		// Builds the row with getView and taps its friend_button, which on this screen removes the
		// account after confirmation.
		list.getAdapter().getView(bob, null, list).findViewById(R.id.friend_button).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("bob gone", () -> new UserTable(ctx).getALL().stream().noneMatch(u -> u.getId().equals("1002")));
		assertTrue(new UserTable(ctx).getALL().stream().anyMatch(u -> u.getId().equals("1001")));
	}

	@Test
	public void theWebLoginStoresCookiesAndTheWebFeedThenLoads() {
		MainActivity main = launchMain();
		// paging past the API's timeline turns to the web feed, which asks for the web login
		waitFor("the web login prompt", () -> {
			main.mHomeFragment.mRecylerView.scrollBy(0, 100000);
			return ShadowDialog.getLatestDialog() instanceof AlertDialog;
		});
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the web login", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		// Posts the credentials to the stub login endpoint. reply[1] is set as the cookie, and
		// reply[0] is given to the WebView client as the page it starts, which completes the
		// login.
		String[] reply = post("https://m.weibo.cn/login", "username=alice&password=alice123&r=https%3A%2F%2Fm.weibo.cn%2F");
		CookieManager.getInstance().setCookie("https://m.weibo.cn/", reply[1]);
		shadowOf(login.mWebView).getWebViewClient().onPageStarted(login.mWebView, reply[0], null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login must finish with RESULT_OK and must store a SUB= cookie for user 1001.
		assertTrue(new AccessTokenTable(ctx).get("1001").getCookies().startsWith("SUB="));
		// a status older than the API served, which the web feed still has
		Store.Status old = new Store.Status();
		old.id = 1;
		old.uid = 1002;
		old.text = "an old status of bob";
		// A status with id 1 is placed at the front of the store's list.
		store().statuses.add(0, old);
		// Handing the login result back to the main screen resumes paging through the web feed,
		// which must then show the old status.
		shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
		waitFor("the web feed's status", () -> rows(main).contains(old.text));
	}
}
