/*
 * Exercises the search, topic, trends, hot, favourites and nearby screens under Robolectric,
 * against the stub Store that each test seeds with statuses, users, likes or favourites before
 * opening a screen. Screens are reached by handing a menu item to the main screen and then
 * building whatever activity that started. The list helpers read rows by creating and binding each
 * adapter position by hand, not by reading laid-out children. Results arrive asynchronously, so
 * most checks wait on a list's contents instead of asserting at once. Tests that hit the web
 * session first store a cookie with webSignIn.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.AccessTokenTable;
import com.dordenex.happy.laugh.db.FavoriteTable;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.ui.fragment.FavoriteListFragment;
import com.dordenex.happy.laugh.ui.fragment.HotWeiboFragment;
import com.dordenex.happy.laugh.ui.fragment.SearchTopicFragment;
import com.dordenex.happy.laugh.ui.fragment.SearchWeiboFragment;
import com.dordenex.happy.laugh.ui.fragment.TrendsDailyFragment;
import com.dordenex.ui.widget.HtmlURLSpan;
import com.dordenex.ui.widget.adapter.StringRecyclerViewAdapter;
import com.dordenex.weibo.utils.AccessTokenKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

/** Search, topics, trends, hot statuses, favourites and nearby statuses, reached from the main screen. */
public class SearchHotFavoriteNearbyTest extends AppTestCase {

	/**
	 * Clears the cached status table so the home timeline is fetched from the server, not shown
	 * from a local copy.
	 */
	private MainActivity launchMain() {
		new StatusTable(ctx).clearTable();
		return AppStart.launch(new Intent(ctx, MainActivity.class));
	}

	/** Opens the screen that the main screen's menu entry starts. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int menuId) {
		// The selection only records a started intent on the shadow; started then builds that
		// screen. The cast is unchecked, so a wrong T fails only where the caller uses the result.
		from.onOptionsItemSelected(new RoboMenuItem(menuId));
		return (T) started(from);
	}

	private static Activity started(Activity from) {
		// Takes the next started intent off the shadow's queue. If the menu item started nothing,
		// next is null and the following line throws a NullPointerException rather than an
		// assertion failure. setup() runs create, start and resume, so the built screen has its
		// views.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The web login's cookie, as LoginActivity stores it. */
	private void webSignIn() {
		// The store issues a cookie for user 1001 and it is written to the token table before the
		// keeper refresh, so the refresh has the new row to read.
		new AccessTokenTable(ctx).updateCookies("1001", store().issueCookie(1001), "test agent");
		AccessTokenKeeper.refreshAccessToken(ctx);
	}

	/** The texts of a list's rows (status texts, or the plain text rows), top to bottom. */
	private static List<String> rows(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Binds every position into a fresh holder instead of reading the RecyclerView's children,
		// so rows that are off screen are included too. A null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			// Status rows keep their text in item_statuscontent and plain string rows keep it in
			// value. A row with neither is skipped, so the result can be shorter than
			// getItemCount.
			View text = holder.itemView.findViewById(R.id.item_statuscontent);
			if (text == null)
				text = holder.itemView.findViewById(R.id.value);
			if (text != null)
				rows.add(((TextView) text).getText().toString());
		}
		return rows;
	}

	private static RecyclerView list(Fragment fragment) {
		// The fragment's view must already exist, or getView() returns null and this throws.
		return (RecyclerView) fragment.getView().findViewById(R.id.status_recyclerview);
	}

	private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		// Returns the first fragment of that type. The cast needs the activity to be a
		// BasicActivity, and the loop fails with an AssertionError when no fragment matches.
		for (Fragment f : ((BasicActivity) activity).getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Pulls a fragment's list down, as a user does, and waits for its spinner to stop. */
	private static void pull(Fragment fragment) throws Exception {
		SwipeRefreshLayout ptr = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.ptr_layout);
		// pull returns only once the spinner has stopped. The failed-reload tests pass just by
		// reaching their end, because a spinner left running makes this wait fail.
		pullDown(ptr);
		waitFor("the spinner stopped", () -> !ptr.isRefreshing());
	}

	private static List<String> topics() {
		// Collects the topics of public statuses (visible == 0): the text between each pair of
		// hashes. For example, "look #herons# now" gives "herons". In "#a#b#" only "a" is found,
		// because the matcher resumes after a match's closing hash.
		return store().statuses().stream().filter(s -> s.visible == 0).flatMap(s -> {
			List<String> t = new ArrayList<String>();
			for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#]+)#").matcher(s.text); m.find(); )
				t.add(m.group(1));
			return t.stream();
		}).collect(Collectors.toList());
	}

	@Test
	public void searchShowsHotWordsThenTheServersMatchingStatusesAndUsers() {
		webSignIn();
		// The nanoTime suffix keeps this text distinct from every earlier status, so finding it in
		// the results proves it came from this query.
		Store.Status fresh = store().post(1002, "carol saw a heron " + System.nanoTime(), 0);
		SearchActivity search = open(launchMain(), R.id.menu_search);
		RecyclerView list = (RecyclerView) search.findViewById(R.id.scroll);
		// no query yet: the hot search words
		waitFor("the hot search words", () -> list.getAdapter() instanceof StringRecyclerViewAdapter);
		// Every hot word shown must be a topic of some public status. An empty list also passes
		// this check.
		assertTrue(topics().containsAll(rows(list)));
		EditText box = (EditText) search.findViewById(R.id.edit_text_search);
		box.setText("carol");
		// Sends the keyboard's search action, which is the path the search box listens on.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the fresh status", () -> rows(list).contains(fresh.text));
		// Every row must contain the query, ignoring case, so the server's filtering is checked as
		// well as the presence of the fresh status.
		assertTrue(rows(list).stream().allMatch(t -> t.toLowerCase().contains("carol")));
		// User matches appear in fixed slots such as search_username1, and the first slot must
		// hold the exact screen name.
		waitFor("carol among the users", () -> search.findViewById(R.id.search_username1) != null
				&& "carol".equals(((TextView) search.findViewById(R.id.search_username1)).getText().toString()));
	}

	@Test
	public void aHotSearchWordIsSearchedWhenTapped() {
		webSignIn();
		SearchActivity search = open(launchMain(), R.id.menu_search);
		RecyclerView list = (RecyclerView) search.findViewById(R.id.scroll);
		waitFor("the hot search words", () -> list.getAdapter() instanceof StringRecyclerViewAdapter);
		String word = rows(list).get(0);
		// Row 0 of the string adapter is created with view type 0 and bound, so that clicking its
		// item view runs the adapter's click handling.
		RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(first, 0);
		first.itemView.performClick();
		// Tapping a word copies it into the search box before the search runs.
		assertEquals(word, ((EditText) search.findViewById(R.id.edit_text_search)).getText().toString());
		// Here the rows must be non-empty and must contain the word case-sensitively, unlike the
		// case-insensitive check in the test above.
		waitFor("statuses with the word", () -> rows(list).size() > 0 && rows(list).stream().allMatch(t -> t.contains(word)));
	}

	@Test
	public void aNewSearchAfterLoadingMoreStartsAtTheFirstPage() {
		webSignIn();
		String egret = "egret" + System.nanoTime(), crane = "crane" + System.nanoTime();
		// Twelve statuses for each word. With the page sizes waited for below, the egret query
		// gives 10 rows on the first page, then 10 + 2 = 12 after onload.
		for (int i = 0; i < 12; i++) {
			store().post(1002, egret + " " + i, 0);
			store().post(1002, crane + " " + i, 0);
		}
		SearchActivity search = open(launchMain(), R.id.menu_search);
		RecyclerView list = (RecyclerView) search.findViewById(R.id.scroll);
		waitFor("the hot search words", () -> list.getAdapter() instanceof StringRecyclerViewAdapter);
		EditText box = (EditText) search.findViewById(R.id.edit_text_search);
		box.setText(egret);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the first page", () -> rows(list).size() == 10);
		// onload asks the search fragment for its next page directly, without scrolling the list.
		fragment(search, SearchWeiboFragment.class).onload();
		waitFor("the second page", () -> rows(list).size() == 12);
		box.setText(crane);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// crane 11 is the last crane status posted. If results come newest first, a request that
		// kept the second page would return only crane 1 and crane 0, so this wait shows that the
		// new query started again at page one.
		waitFor("the newest match", () -> rows(list).contains(crane + " 11"));
	}

	@Test
	public void moreUsersListsEveryMatchingUser() {
		// With nanoTime % 1000 = 37, id is 90370 and users 90370 to 90374 are added. The step of
		// ten keeps each run's five ids inside its own block.
		long id = 90000 + (System.nanoTime() % 1000) * 10;
		String name = "heron" + id;
		for (int i = 0; i < 5; i++) {
			Store.User u = new Store.User();
			u.id = id + i;
			u.screen_name = name + "_" + i;
			store().users.add(u);
		}
		// The search screen is opened directly, with the query in the "q" extra instead of typed
		// into the box.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(ctx, SearchActivity.class).putExtra("q", name)).setup().get();
		// Waits for slot 5's avatar to be visible and for slot 4 to hold a matching name. Tapping
		// slot 5's avatar is what opens the full user list.
		waitFor("the more button", () -> search.findViewById(R.id.search_username5) != null
				&& search.findViewById(R.id.search_useravatar5).getVisibility() == View.VISIBLE
				&& ((TextView) search.findViewById(R.id.search_username4)).getText().toString().startsWith(name));
		search.findViewById(R.id.search_useravatar5).performClick();
		Activity more = started(search);
		assertEquals(SearchMoreUserActivity.class, more.getClass());
		ListView users = (ListView) more.findViewById(R.id.fragment_listview);
		waitFor("five users", () -> users.getAdapter() != null && users.getAdapter().getCount() >= 5);
		List<String> names = new ArrayList<String>();
		// Only UserEntity items are counted, so any other kind of row in the adapter is ignored.
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			Object item = users.getAdapter().getItem(i);
			if (item instanceof UserEntity)
				names.add(((UserEntity) item).getScreen_name());
		}
		// The count must be exactly five, so the more-users list has neither dropped nor repeated
		// any matching user.
		assertEquals(5, names.stream().filter(n -> n.startsWith(name)).count());
	}

	@Test
	public void aTopicLinkInTheTimelineListsTheTopicsStatuses() {
		String topic = "herons" + System.nanoTime();
		Store.Status fresh = store().post(1002, "look #" + topic + "# now", 0);
		MainActivity main = launchMain();
		RecyclerView home = main.mHomeFragment.mRecylerView;
		TextView text = null;
		// Scans rows until the fresh status's text turns up. If it never appears, getItemViewType
		// or binding eventually goes past the adapter's end and throws.
		for (int i = 0; text == null; i++) {
			RecyclerView.ViewHolder holder = home.getAdapter().createViewHolder(home, home.getAdapter().getItemViewType(i));
			home.getAdapter().bindViewHolder(holder, i);
			TextView t = (TextView) holder.itemView.findViewById(R.id.item_statuscontent);
			if (t != null && t.getText().toString().equals(fresh.text))
				text = t;
		}
		Spanned spanned = (Spanned) text.getText();
		// Only the span whose URL contains the topic is clicked. Its onClick is what starts the
		// topic screen on main.
		for (HtmlURLSpan span : spanned.getSpans(0, spanned.length(), HtmlURLSpan.class))
			if (span.getURL().contains(topic))
				span.onClick(text);
		Activity topicScreen = started(main);
		assertEquals(SearchTopicActivity.class, topicScreen.getClass());
		RecyclerView list = (RecyclerView) topicScreen.findViewById(R.id.status_recyclerview);
		// The list must equal exactly the one status, so no status without the topic is included.
		waitFor("the topic's status", () -> rows(list).equals(java.util.Collections.singletonList(fresh.text)));
	}

	@Test
	public void aFailedReloadOfATopicStopsTheSpinner() throws Exception {
		String topic = "egrets" + System.nanoTime();
		store().post(1002, "look #" + topic + "# now", 0);
		Activity topicScreen = Robolectric.buildActivity(SearchTopicActivity.class,
				new Intent(ctx, SearchTopicActivity.class).putExtra("q", topic)).setup().get();
		SearchTopicFragment fragment = fragment(topicScreen, SearchTopicFragment.class);
		waitFor("the topic's status", () -> rows(list(fragment)).size() == 1);
		// Once the server rejects the token of user 1001, the pull's reload fails, and the test
		// passes only if the spinner still stops.
		store().expireToken(1001);
		pull(fragment);
	}

	@Test
	public void dailyTrendsListTheServersTopicsAndOpenOne() {
		HotActivity hot = open(launchMain(), R.id.menu_hot);
		TrendsDailyFragment trends = fragment(hot, TrendsDailyFragment.class);
		waitFor("the trends", () -> !rows(list(trends)).isEmpty());
		List<String> shown = rows(list(trends));
		// Every trend shown must be a topic found in a public status in the store.
		assertTrue(topics().containsAll(shown));
		RecyclerView.ViewHolder first = list(trends).getAdapter().createViewHolder(list(trends), 0);
		list(trends).getAdapter().bindViewHolder(first, 0);
		first.itemView.performClick();
		// Only the intent is checked here: it must name SearchTopicActivity and carry the first
		// trend's text as "q".
		Intent topic = shadowOf(hot).getNextStartedActivity();
		assertEquals(SearchTopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(shown.get(0), topic.getStringExtra("q"));
	}

	@Test
	public void trendsDailyActivityHostsItsFragment() {
		// TrendsDailyActivity is built on its own, without going through the main screen.
		Activity trends = Robolectric.buildActivity(TrendsDailyActivity.class).setup().get();
		waitFor("the trends", () -> !rows(list(fragment(trends, TrendsDailyFragment.class))).isEmpty());
	}

	@Test
	public void hotStatusesListTheMostLikedFirst() {
		webSignIn();
		Store.Status liked = store().post(1003, "the most liked " + System.nanoTime(), 0);
		// Every user in the store likes this status. The test then expects it first, which holds
		// unless another status already has as many likers.
		for (Store.User u : store().users)
			liked.likers.add(u.id);
		HotActivity hot = open(launchMain(), R.id.menu_hot);
		HotWeiboFragment hotWeibo = fragment(hot, HotWeiboFragment.class);
		waitFor("the hot statuses", () -> !rows(list(hotWeibo)).isEmpty());
		assertEquals(liked.text, rows(list(hotWeibo)).get(0));
	}

	@Test
	public void aFailedReloadOfTheHotStatusesStopsTheSpinner() throws Exception {
		webSignIn();
		HotActivity hot = open(launchMain(), R.id.menu_hot);
		HotWeiboFragment hotWeibo = fragment(hot, HotWeiboFragment.class);
		waitFor("the hot statuses", () -> !rows(list(hotWeibo)).isEmpty());
		// The session is removed under the store's lock, keyed by the cookie value after its SUB=
		// prefix. substring assumes the cookie starts with that prefix.
		synchronized (store()) {
			// the web session ends on the server
			store().sessions.remove(AccessTokenKeeper.readAccessToken(ctx).getCookies().substring("SUB=".length()));
		}
		pull(hotWeibo);
	}

	@Test
	public void favouritesListWhatWasFavouritedAndUnfavouritingRemovesIt() {
		// Clears the local favourites table, so the list shows what the server returns.
		new FavoriteTable(ctx).clearTable();
		Store.Status fav = store().post(1002, "worth keeping " + System.nanoTime(), 0);
		// A favourite entry is an array of {user id, status id, time}.
		store().favorites.add(new long[]{1001, fav.id, System.currentTimeMillis()});
		FavoriteListActivity favs = open(launchMain(), R.id.menu_favorites);
		FavoriteListFragment fragment = fragment(favs, FavoriteListFragment.class);
		RecyclerView list = list(fragment);
		waitFor("the favourite", () -> rows(list).contains(fav.text));
		int position = rows(list).indexOf(fav.text);
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
		list.getAdapter().bindViewHolder(holder, position);
		// Opens the row's menu first. The unfavourite item is then handed straight to the
		// fragment, which acts on the row whose menu was opened last.
		holder.itemView.findViewById(R.id.item_more).performClick();
		fragment.onMenuItemClick(new RoboMenuItem(R.id.menu_unfavorite));
		waitFor("the favourite gone", () -> !rows(list).contains(fav.text));
		// The favourite must also be gone from the server's store for user 1001, not only from the
		// screen.
		assertFalse(store().favourites(1001).contains(fav.id));
	}

	@Test
	public void nearbyStatusesAreThoseAroundTheLocation() {
		Store.Status near = store().post(1004, "near the square " + System.nanoTime(), 0);
		// geo is set on the store's own status object after posting, and only the status with
		// these coordinates is expected among the nearby results.
		near.geo = new double[]{39.9090, 116.3980};
		Store.Status far = store().post(1004, "far away " + System.nanoTime(), 0);
		far.geo = new double[]{31.2304, 121.4737};
		NearTimelineActivity nearby = open(launchMain(), R.id.menu_near);
		RecyclerView list = (RecyclerView) nearby.findViewById(R.id.status_recyclerview);
		waitFor("the nearby status", () -> rows(list).contains(near.text));
		assertFalse(rows(list).contains(far.text));
	}
}
