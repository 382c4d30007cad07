package com.dordenex.happy.laugh;

import static com.dordenex.happy.laugh.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.ui.fragment.UserStatusListFragment;
import com.dordenex.happy.laugh.ui.fragment.UserStatusPhotoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

public class UsersTest extends AppTestCase {

	/** The main screen with an empty cache, so the timeline comes from the server. */
	private MainActivity main() {
		new StatusTable(ctx).clearTable();
		return launch(new Intent(ctx, MainActivity.class));
	}

	/** Builds the activity that the app started last, from whichever context started it. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts (or views' texts) that a page's RecyclerView shows. */
	private static List<View> items(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<View> views = new ArrayList<View>();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			views.add(holder.itemView);
		}
		return views;
	}

	private static List<String> statusTexts(RecyclerView list) {
		return items(list).stream().map(v -> v.findViewById(R.id.item_statuscontent)).filter(v -> v != null)
				.map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
	}

	private static RecyclerView page(UserProfileActivity profile, Class<? extends Fragment> type) {
		for (Fragment f : profile.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.getView() != null)
				return (RecyclerView) f.getView().findViewById(R.id.scroll);
		return null;
	}

	@Test
	public void aStatusAuthorsProfileShowsTheirStatusesAndPhotos() {
		Store.Status pic = store().post(1002, "bob's photo " + System.nanoTime(), 0);
		pic.pics.add("bobpic" + pic.id);
		Store.Status latest = store().post(1002, "bob's latest " + System.nanoTime(), 0);
		MainActivity main = main();
		RecyclerView home = main.mHomeFragment.mRecylerView;
		items(home).get(0).findViewById(R.id.item_useravatar).performClick();
		UserProfileActivity profile = next(main, UserProfileActivity.class);
		waitFor("bob's profile", () -> text(profile, R.id.username).equals("bob"));
		long bobs = store().statuses().stream().filter(s -> s.uid == 1002).limit(20).count();
		waitFor("bob's statuses, newest first", () -> page(profile, UserStatusListFragment.class) != null
				&& statusTexts(page(profile, UserStatusListFragment.class)).size() == bobs);
		assertEquals(Arrays.asList(latest.text, pic.text), statusTexts(page(profile, UserStatusListFragment.class)).subList(0, 2));
		((android.support.v4.view.ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(2);
		long photos = store().statuses().stream().filter(s -> s.uid == 1002 && !s.pics.isEmpty()).count();
		waitFor("bob's photos", () -> page(profile, UserStatusPhotoFragment.class) != null
				&& page(profile, UserStatusPhotoFragment.class).getAdapter() != null
				&& page(profile, UserStatusPhotoFragment.class).getAdapter().getItemCount() == photos);
	}
}
