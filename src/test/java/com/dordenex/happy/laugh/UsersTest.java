/*
 * Robolectric tests of profiles, followers, status lists and follow groups, run against the stub
 * server's Store with user 1001, alice, as the signed-in account. Helpers move through the app as
 * a user would: main launches MainActivity with an empty status cache, ownProfile opens alice's
 * profile from its menu, and followers and groupManager continue from there, while next builds
 * whichever activity was just started after checking its class. newUser and newGroup add fresh
 * records to the shared Store under its lock, so a test does not depend on what other tests
 * change. items, users, groupNames and statusTexts read lists by binding adapter rows, and
 * dialogAfter waits past the loading dialogs that tasks show before their real dialog.
 */
package com.dordenex.happy.laugh;

import static com.dordenex.happy.laugh.AppStart.launch;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.UserGroupTable;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.happy.laugh.ui.fragment.UserStatusListFragment;
import com.dordenex.happy.laugh.ui.fragment.UserStatusPhotoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

/**
 * Every test uses user 1001, alice, as the signed-in account; groups made here are hers.
 */
public class UsersTest extends AppTestCase {

	/** The main screen with an empty cache, so the timeline comes from the server. */
	private MainActivity main() {
		new StatusTable(ctx).clearTable();
		return launch(new Intent(ctx, MainActivity.class));
	}

	/** Builds the activity that the app started last, from whichever context started it. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Some screens start activities from the application context, so the application's queue
		// is checked when the activity's is empty.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		// Fails at once if a different screen was started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Ids of menu items, looked up in toolbar menus or passed as RoboMenuItem ids; they must match
	 * the ids the screens use.
	 */
	private static final int FOLLOW = 0x10014, MANAGE_GROUPS = 0x10021, ADD_GROUP = 65552;

	/** A new user on the server, so that a test needs nothing that another test may change. */
	private static Store.User newUser() {
		// Holding the Store's lock keeps the size-based id and the add together, so two callers
		// never get the same id.
		synchronized (store()) {
			Store.User u = new Store.User();
			// With 10 users stored, the new user gets id 800010 and screen name user800010.
			u.id = 800000 + store().users.size();
			u.screen_name = "user" + u.id;
			u.gender = "m";
			store().users.add(u);
			return u;
		}
	}

	/** A new group of alice's on the server, named prefix and its id. */
	private static Store.Group newGroup(String prefix) {
		synchronized (store()) {
			Store.Group group = new Store.Group();
			// With three groups stored, the new group gets id 900003, and newGroup("M") names it
			// M900003.
			group.id = 900000 + store().groups.size();
			group.owner = 1001;
			group.name = prefix + group.id;
			store().groups.add(group);
			return group;
		}
	}

	/** The members list of alice's group, opened from the group manager. */
	private ListView members(Store.Group group) {
		GroupManagerActivity manager = groupManager();
		RecyclerView groups = (RecyclerView) manager.findViewById(R.id.status_recyclerview);
		// The manager loads its groups asynchronously; the row is clicked only once the new group
		// is listed.
		waitFor("the group", () -> groupNames(groups).contains(group.name));
		items(groups).get(groupNames(groups).indexOf(group.name)).performClick();
		return list(next(manager, GroupMemberActivity.class));
	}

	/** The signed-in user's profile, from the main screen's menu. */
	private UserProfileActivity ownProfile() {
		MainActivity main = main();
		// The menu handler is called directly with a fake item instead of opening the overflow
		// menu.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_profile));
		UserProfileActivity profile = next(main, UserProfileActivity.class);
		// The profile loads asynchronously; the username shows when it has arrived.
		waitFor("alice's profile", () -> text(profile, R.id.username).equals("alice"));
		return profile;
	}

	private FriendFollowerActivity followers(UserProfileActivity profile) {
		profile.findViewById(R.id.followers_tv).performClick();
		return next(profile, FriendFollowerActivity.class);
	}

	private GroupManagerActivity groupManager() {
		UserProfileActivity own = ownProfile();
		// The profile menu is filled in later, so the item is polled before it is selected.
		waitFor("the profile menu", () -> item(own, MANAGE_GROUPS) != null);
		own.onOptionsItemSelected(item(own, MANAGE_GROUPS));
		return next(own, GroupManagerActivity.class);
	}

	private static MenuItem item(BasicActivity activity, int id) {
		return activity.mToolbar.getMenu().findItem(id);
	}

	private static String title(BasicActivity activity, int id) {
		MenuItem item = item(activity, id);
		// Returns null when the menu has no such item.
		return item == null ? null : item.getTitle().toString();
	}

	/** The screen names that a list of users shows, footer left out. */
	private static List<String> users(ListView list) {
		List<String> names = new ArrayList<String>();
		// Footer rows are assumed to sit at the end and are left out; without an adapter the
		// result is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			names.add(((UserEntity) list.getAdapter().getItem(i)).getScreen_name());
		return names;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.fragment_listview);
	}

	private static List<String> groupNames(RecyclerView list) {
		return items(list).stream().map(v -> ((TextView) v.findViewById(R.id.group_name)).getText().toString())
				.collect(Collectors.toList());
	}

	private static List<String> serverGroups() {
		// alice's groups in the Store's order, which the tests compare with the order on screen.
		return store().groups(1001).stream().map(g -> g.name).collect(Collectors.toList());
	}

	/** Waits for a dialog other than the one shown before, and returns it. */
	private static AlertDialog dialogAfter(Dialog before) {
		// not the loading dialog a task shows meanwhile: a list or a button to press
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& (((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
				|| ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE));
		// Passing the dialog that was latest before the action keeps it from counting; callers
		// chain dialogs by passing the previous AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a RecyclerView, bound as the list binds them. */
	private static List<View> items(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<View> views = new ArrayList<View>();
		// Each row is created and bound afresh, so the views are not attached to the list; clicks
		// on them still reach the listeners set during binding.
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			views.add(holder.itemView);
		}
		return views;
	}

	/** The status texts of a list's rows. */
	private static List<String> statusTexts(RecyclerView list) {
		// Rows without status text, such as a footer, are dropped.
		return items(list).stream().map(v -> v.findViewById(R.id.item_statuscontent)).filter(v -> v != null)
				.map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
	}

	private static RecyclerView page(UserProfileActivity profile, Class<? extends Fragment> type) {
		// Returns the list of the first fragment of that type whose view exists, or null while the
		// ViewPager has not created it.
		for (Fragment f : profile.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.getView() != null)
				return (RecyclerView) f.getView().findViewById(R.id.scroll);
		return null;
	}

	@Test
	public void aStatusAuthorsProfileShowsTheirStatusesAndPhotos() {
		// nanoTime makes the text unique, since the Store is shared with other tests.
		Store.Status pic = store().post(1002, "bob's photo " + System.nanoTime(), 0);
		pic.pics.add("bobpic" + pic.id);
		Store.Status latest = store().post(1002, "bob's latest " + System.nanoTime(), 0);
		MainActivity main = main();
		RecyclerView home = main.mHomeFragment.mRecylerView;
		// The first home row is the newest status, bob's latest, so its avatar opens bob's
		// profile.
		items(home).get(0).findViewById(R.id.item_useravatar).performClick();
		UserProfileActivity profile = next(main, UserProfileActivity.class);
		waitFor("bob's profile", () -> text(profile, R.id.username).equals("bob"));
		// The expected count is bob's statuses capped at one page of 20.
		long bobs = store().statuses().stream().filter(s -> s.uid == 1002).limit(20).count();
		waitFor("bob's statuses, newest first", () -> page(profile, UserStatusListFragment.class) != null
				&& statusTexts(page(profile, UserStatusListFragment.class)).size() == bobs);
		// Newest first: the latest post, then the photo post made before it.
		assertEquals(Arrays.asList(latest.text, pic.text), statusTexts(page(profile, UserStatusListFragment.class)).subList(0, 2));
		((android.support.v4.view.ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The photo tab should hold each of bob's statuses that has pictures.
		long photos = store().statuses().stream().filter(s -> s.uid == 1002 && !s.pics.isEmpty()).count();
		waitFor("bob's photos", () -> page(profile, UserStatusPhotoFragment.class) != null
				&& page(profile, UserStatusPhotoFragment.class).getAdapter() != null
				&& page(profile, UserStatusPhotoFragment.class).getAdapter().getItemCount() == photos);
	}

	@Test
	public void aFailedPageOfPhotosIsAskedForAgain() throws Exception {
		// A fresh user with 25 picture statuses: a first page of 20 and 5 left for the next.
		Store.User eve = newUser();
		for (int i = 0; i < 25; i++)
			store().post(eve.id, "eve's photo " + i, 0).pics.add("evepic" + eve.id + "_" + i);
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent(ctx, UserProfileActivity.class)
				.putExtra("uid", eve.id).putExtra("username", eve.screen_name)).setup().get();
		((android.support.v4.view.ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(2);
		waitFor("the first twenty photos", () -> page(profile, UserStatusPhotoFragment.class) != null
				&& page(profile, UserStatusPhotoFragment.class).getAdapter() != null
				&& page(profile, UserStatusPhotoFragment.class).getAdapter().getItemCount() == 20);
		UserStatusPhotoFragment fragment = (UserStatusPhotoFragment) profile.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UserStatusPhotoFragment).findFirst().get();
		// The fragment's private isLoading flag is read by reflection to tell when the failed
		// request has ended.
		Field loading = UserStatusPhotoFragment.class.getDeclaredField("isLoading");
		loading.setAccessible(true);
		// With alice's token expired, the next page request fails.
		store().expireToken(1001);
		fragment.onload();
		waitFor("the failed page", () -> {
			try {
				return !loading.getBoolean(fragment);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// After signing in again, a second onload must ask for the same page, bringing the total
		// to 25.
		signIn("alice");
		fragment.onload();
		waitFor("the last five photos", () -> page(profile, UserStatusPhotoFragment.class).getAdapter().getItemCount() == 25);
	}

	@Test
	public void theMainMenuOpensOnesOwnProfileWithoutAFollowButton() {
		UserProfileActivity own = ownProfile();
		waitFor("the profile menu", () -> item(own, MANAGE_GROUPS) != null);
		// The follow item is absent on one's own profile.
		assertNull(item(own, FOLLOW));
	}

	@Test
	public void followAndUnfollowChangeTheServersListAndTheButton() {
		Store.User eve = newUser();
		// eve follows alice, but not the other way round.
		store().follow(eve.id, 1001);
		// no groups saved on the device: following asks for none
		new UserGroupTable(ctx).saveAll(new ArrayList<UserGroupEntity>());
		FriendFollowerActivity followers = followers(ownProfile());
		ListView list = list(followers);
		waitFor("eve among the followers", () -> users(list).contains(eve.screen_name));
		shadowOf(list).performItemClick(users(list).indexOf(eve.screen_name));
		UserProfileActivity profile = next(followers, UserProfileActivity.class);
		waitFor("the follow button", () -> "Follows you.\u0020Follow him".equals(title(profile, FOLLOW)));
		profile.onOptionsItemSelected(item(profile, FOLLOW));
		// After following, the title shows that both follow each other.
		waitFor("the button after following", () -> "Following each other".equals(title(profile, FOLLOW)));
		assertTrue(store().follows(1001, eve.id));
		// The same item now unfollows, and the title goes back.
		profile.onOptionsItemSelected(item(profile, FOLLOW));
		waitFor("the button after unfollowing", () -> "Follows you.\u0020Follow him".equals(title(profile, FOLLOW)));
		assertFalse(store().follows(1001, eve.id));
	}

	@Test
	public void followersPageThroughTheServersListAndOneIsRemoved() throws Exception {
		List<Long> added = new ArrayList<Long>();
		// 51 followers make the list need a second page beyond the first 50.
		for (int i = 0; i < 51; i++)
			added.add(newUser().id);
		added.forEach(id -> store().follow(id, 1001));
		try {
			// Kept in its own method so the finally block below always undoes the follows.
			followersPage(added);
		} finally {
			// the other tests find their new follower on the first page
			added.forEach(id -> store().unfollow(id, 1001));
		}
	}

	/** Scrolls a list to its end and lets it come to rest there. */
	private static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last row and idling the main looper lays the list out at its end; the
		// list's own scroll listener, read by reflection, then gets an idle state as after a real
		// scroll.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void followersPage(List<Long> added) throws Exception {
		// Read before the list opens; it may exceed 51, since other tests add followers too.
		int total = store().followers(1001).size();
		ListView list = list(followers(ownProfile()));
		waitFor("the first page", () -> users(list).size() == 50);
		scrollToEnd(list);
		waitFor("the next page", () -> users(list).size() == total);
		String gone = store().user(added.get(0)).screen_name;
		Dialog before = ShadowDialog.getLatestDialog();
		// The long-click handler is called directly; it gets no row view, only the position of the
		// follower to remove.
		list.getOnItemLongClickListener().onItemLongClick(list, null, users(list).indexOf(gone), 0);
		// Confirming the dialog removes that follower on the server.
		dialogAfter(before).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the follower's row gone", () -> !users(list).contains(gone));
		assertFalse(store().follows(added.get(0), 1001));
	}

	@Test
	public void pullingTheFollowersListDropsOneWhoLeft() throws Exception {
		Store.User eve = newUser();
		store().follow(eve.id, 1001);
		FriendFollowerActivity followers = followers(ownProfile());
		ListView list = list(followers);
		waitFor("eve among the followers", () -> users(list).contains(eve.screen_name));
		// eve leaves on the server only after the list shows her, so only the pull refresh can
		// drop her.
		store().unfollow(eve.id, 1001);
		pullDown(followers.findViewById(R.id.ptr_layout));
		waitFor("eve gone", () -> !users(list).contains(eve.screen_name));
	}

	@Test
	public void aUsersStatusListComesFromTheServer() {
		Store.Status mine = store().post(1001, "alice's own " + System.nanoTime(), 0);
		UserProfileActivity own = ownProfile();
		own.findViewById(R.id.status_tv).performClick();
		StatusListActivity statuses = next(own, StatusListActivity.class);
		RecyclerView list = (RecyclerView) statuses.findViewById(R.id.status_recyclerview);
		// alice's new status must head the list.
		waitFor("alice's statuses, newest first", () -> !statusTexts(list).isEmpty() && statusTexts(list).get(0).equals(mine.text));
		// At most 20 statuses, one page, are shown.
		assertEquals(store().statuses().stream().filter(s -> s.uid == 1001).limit(20).count(), statusTexts(list).size());
	}

	@Test
	public void groupsAreCreatedRenamedReorderedAndDeleted() throws Exception {
		GroupManagerActivity manager = groupManager();
		RecyclerView list = (RecyclerView) manager.findViewById(R.id.status_recyclerview);
		waitFor("the server's groups", () -> groupNames(list).equals(serverGroups()));
		// A name of G plus up to five digits, so runs rarely clash.
		String name = "G" + System.nanoTime() % 100000;
		Dialog before = ShadowDialog.getLatestDialog();
		// The add-group option is handled by the manager's first fragment.
		manager.getSupportFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(ADD_GROUP));
		AlertDialog add = dialogAfter(before);
		((EditText) add.findViewById(R.id.group_title)).setText(name);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the server has the group and the screen shows the same order.
		waitFor("the new group", () -> serverGroups().contains(name) && groupNames(list).equals(serverGroups()));

		items(list).get(groupNames(list).indexOf(name)).findViewById(R.id.item_edit).performClick();
		// Passing the add dialog makes sure the rename dialog is not mistaken for it.
		AlertDialog edit = dialogAfter(add);
		((EditText) edit.findViewById(R.id.group_title)).setText("R" + name);
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the renamed group", () -> serverGroups().contains("R" + name));

		// The ItemTouchHelper registers itself as an item decoration; its private callback is
		// taken from there to drive a drag by hand.
		Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
		callback.setAccessible(true);
		ItemTouchHelper.Callback drag = null;
		for (int i = 0; i < list.getItemDecorationCount(); i++)
			if (list.getItemDecorationAt(i) instanceof ItemTouchHelper)
				drag = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
		RecyclerView.ViewHolder moved = list.findViewHolderForAdapterPosition(groupNames(list).indexOf("R" + name));
		// Moving the renamed group onto position 0 and then ending the drag with clearView; the
		// new order is expected on the server after that.
		drag.onMove(list, moved, list.findViewHolderForAdapterPosition(0));
		drag.clearView(list, moved);
		waitFor("the new order on the server", () -> serverGroups().get(0).equals("R" + name));

		// After the move the renamed group is row 0.
		items(list).get(0).findViewById(R.id.item_delete).performClick();
		dialogAfter(edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the group deleted", () -> !serverGroups().contains("R" + name) && !groupNames(list).contains("R" + name));
	}

	@Test
	public void aRenameThatFailsLeavesTheGroupsName() {
		// Group 4002 is an existing group of alice's in the Store.
		Store.Group group = store().group(4002);
		GroupManagerActivity manager = groupManager();
		RecyclerView list = (RecyclerView) manager.findViewById(R.id.status_recyclerview);
		waitFor("the group", () -> groupNames(list).contains(group.name));
		Dialog before = ShadowDialog.getLatestDialog();
		items(list).get(groupNames(list).indexOf(group.name)).findViewById(R.id.item_edit).performClick();
		AlertDialog edit = dialogAfter(before);
		((EditText) edit.findViewById(R.id.group_title)).setText("X" + group.name);
		// With the token expired, the rename request fails.
		store().expireToken(1001);
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list is expected to show the old name again after the failure.
		waitFor("the old name back", () -> groupNames(list).contains(group.name));
		assertFalse(groupNames(list).contains("X" + group.name));
	}

	@Test
	public void aGroupsMembersAreListedAndOneIsRemoved() {
		Store.User eve = newUser(), finn = newUser();
		Store.Group group = newGroup("M");
		// Members are added on the server directly, in order eve, finn.
		group.members.addAll(Arrays.asList(eve.id, finn.id));
		ListView list = members(group);
		waitFor("the members", () -> users(list).equals(Arrays.asList(eve.screen_name, finn.screen_name)));
		// Row 1 is finn; its friend_button removes him from the group.
		list.getAdapter().getView(1, null, list).findViewById(R.id.friend_button).performClick();
		waitFor("finn's row gone", () -> users(list).equals(Arrays.asList(eve.screen_name)));
		// The server's member list keeps only eve.
		assertEquals(Arrays.asList(eve.id), group.members);
	}

	@Test
	public void aGroupsMembersPastTheFirstFiftyLoadOnScrolling() throws Exception {
		Store.Group group = newGroup("P");
		// 51 members make the list page past its first 50.
		for (int i = 0; i < 51; i++)
			group.members.add(newUser().id);
		ListView list = members(group);
		waitFor("the first page", () -> users(list).size() == 50);
		scrollToEnd(list);
		waitFor("the next page", () -> users(list).size() == 51);
	}

	@Test
	public void aUserFollowedIntoAGroupShowsInThatGroupsHomeTimeline() {
		Store.User eve = newUser();
		store().follow(eve.id, 1001);
		Store.Status hers = store().post(eve.id, "eve's status " + System.nanoTime(), 0);
		Store.Group group = newGroup("T");
		MainActivity main = main();
		Dialog before = ShadowDialog.getLatestDialog();
		// The same group chooser is used at the end to filter the timeline; here it is only shown
		// and dismissed.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group));
		dialogAfter(before).dismiss();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_profile));
		UserProfileActivity own = next(main, UserProfileActivity.class);
		waitFor("alice's profile", () -> text(own, R.id.username).equals("alice"));
		ListView list = list(followers(own));
		waitFor("eve among the followers", () -> users(list).contains(eve.screen_name));
		before = ShadowDialog.getLatestDialog();
		// alice does not yet follow eve, so the button asks which group to put her in.
		list.getAdapter().getView(users(list).indexOf(eve.screen_name), null, list).findViewById(R.id.friend_button).performClick();
		AlertDialog choose = dialogAfter(before);
		// The chooser lists alice's groups in the Store's order.
		shadowOf(choose.getListView()).performItemClick(serverGroups().indexOf(group.name));
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("eve in the group", () -> group.members.contains(eve.id));
		assertTrue(store().follows(1001, eve.id));

		before = ShadowDialog.getLatestDialog();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group));
		ListView filter = dialogAfter(before).getListView();
		// The filter list has two entries before the groups, so the group's row is its Store index
		// plus 2.
		shadowOf(filter).performItemClick(2 + serverGroups().indexOf(group.name));
		// The group's timeline shows eve's status and nothing else.
		waitFor("the group's timeline", () -> AppStart.rows(main).equals(Arrays.asList(hers.text)));
	}
}
