/*
 * Exercises the settings paths under Robolectric: theme colour, night mode, language, text size
 * and list mode, cache clearing, and the about, feedback and developers screens. Each test reaches
 * its screen from the main menu through next(), which drains the started-intent queue until it
 * finds the wanted class. Preference screens are worked through their ListView rows by key or
 * title, and list dialogs by item index. Changes that need a relaunch are checked on the
 * MainActivity that next() finds after backOnMain pauses and resumes the original screen. The
 * preferences static is reset both before and after every test.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Formatter;
import android.preference.Preference;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenex.happy.laugh.db.DBManager;
import com.dordenex.happy.laugh.db.DownloadPicturesTable;
import com.dordenex.happy.laugh.ui.fragment.ChooseThemeFragment;
import com.dordenex.ui.widget.colordialog.ColorPickerDialog;
import com.dordenex.ui.widget.colordialog.ColorPickerSwatch;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTestCase {

	/**
	 * Kept so that backOnMain can pause and resume the same main screen. It is null in the one
	 * test that launches through AppStart.
	 */
	private ActivityController<MainActivity> mainController;

	/**
	 * The app keeps its preferences in a static for the process; each test has a fresh application,
	 * and the next tests must not read the ones these tests change.
	 */
	@Before
	@After
	public void freshPreferences() {
		SharedPreferencesUtil.mSharedPrefrencesUtil = null;
	}

	/** The main screen, resumed once, so that a first start's own relaunch is behind it. */
	private MainActivity main() {
		// setup() runs create, start and resume, so any relaunch the first start triggers is
		// already queued before the test acts.
		mainController = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup();
		return mainController.get();
	}

	/** The next screen that from started of class cls, built and shown. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent;
		do {
			// Each call removes one intent from the queue, so intents of other classes passed over
			// here are lost to later calls. The loop stops at the first match or when the queue is
			// empty.
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
		assertTrue(cls.getSimpleName() + " started", intent != null);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Back on the main screen after a settings change: the screen that comes up then. */
	private MainActivity backOnMain(MainActivity main) {
		// Pausing and resuming the kept controller lets the old main screen act on the changed
		// setting. next then takes the MainActivity it started. This needs main() to have set
		// mainController.
		mainController.pause().resume();
		return next(main, MainActivity.class);
	}

	/** The settings screen reached from the main menu, then its entry with that title. */
	private <T extends Activity> T settings(MainActivity main, int title, Class<T> cls) {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
		SettingActivity settings = next(main, SettingActivity.class);
		// The title is resolved through main's resources, so it matches whichever language the
		// main screen is running in.
		click(settings, main.getString(title));
		return next(settings, cls);
	}

	/** The preference list's row with that key or title. */
	private static int row(Activity screen, String keyOrTitle) {
		// Waits until the preference ListView and its adapter exist, because the rows are looked
		// up by adapter position.
		waitFor("the preference list", () -> screen.findViewById(android.R.id.list) != null
				&& ((ListView) screen.findViewById(android.R.id.list)).getAdapter() != null);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference p = (Preference) list.getAdapter().getItem(i);
			// The key is compared first, then the title. String.valueOf turns a null title into
			// the text "null", so an untitled row can only match by key.
			if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle())))
				return i;
		}
		throw new AssertionError("no preference " + keyOrTitle);
	}

	private static String summary(Activity screen, String key) {
		int i = row(screen, key);
		// The summary also goes through String.valueOf, so a missing summary reads as "null"
		// rather than throwing.
		return String.valueOf(((Preference) ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(i)).getSummary());
	}

	/** Taps the preference row with that key or title. */
	private static void click(Activity screen, String keyOrTitle) {
		int i = row(screen, keyOrTitle);
		shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(i);
	}

	/** Taps the preference row, then the item of its list dialog, which then closes. */
	private static void choose(Activity screen, String key, int item) {
		click(screen, key);
		// The latest dialog must be a platform AlertDialog here. The confirm dialogs use the
		// support AlertDialog instead.
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(item);
		// the dialog closes through a runnable posted on its window, which Robolectric leaves queued
		dialog.dismiss();
		// Runs the work that the click and the dismissal queued on the main looper, so the chosen
		// value has taken effect before the caller looks.
		shadowOf(getMainLooper()).idle();
	}

	private static android.support.v7.app.AlertDialog confirm() {
		// Confirm dialogs are support-library AlertDialogs, so this wait ignores the platform list
		// dialogs that choose handles.
		waitFor("a confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static int toolbarColor(BasicActivity screen) {
		// Assumes the toolbar's background is a ColorDrawable. Any other drawable makes this cast
		// fail.
		return ((ColorDrawable) screen.mToolbar.getBackground()).getColor();
	}

	private static void swatches(View root, List<View> found) {
		// Depth-first in child order, so the i-th entry of found is the i-th swatch in layout
		// order.
		if (root instanceof ColorPickerSwatch)
			found.add(root);
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				swatches(((ViewGroup) root).getChildAt(i), found);
	}

	@Test
	public void aChosenThemeColourColoursTheToolbarAfterTheRelaunch() {
		MainActivity main = main();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_theme));
		ChooseThemeActivity theme = next(main, ChooseThemeActivity.class);
		theme.findViewById(R.id.ll_theme_settings_color).performClick();
		ChooseThemeFragment chooser = (ChooseThemeFragment) theme.getSupportFragmentManager()
				.findFragmentByTag(ChooseThemeFragment.class.getName());
		// The colour picker is a child fragment of the chooser, tagged "Cal", and it appears only
		// after the click.
		waitFor("the colour picker", () -> chooser.getChildFragmentManager().findFragmentByTag("Cal") != null);
		ColorPickerDialog picker = (ColorPickerDialog) chooser.getChildFragmentManager().findFragmentByTag("Cal");
		// Swatch 3 is clicked below and the toolbar is expected to show colorChoice[3]. This
		// relies on the swatches being laid out in colorChoice order.
		int purple = Utils.colorChoice(ctx)[3];
		List<View> swatches = new ArrayList<View>();
		swatches(picker.getDialog().getWindow().getDecorView(), swatches);
		swatches.get(3).performClick();
		shadowOf(theme).clickMenuItem(R.id.action_done);
		// Tapping done asks for confirmation, and the chooser finishes only after the positive
		// button is pressed.
		confirm().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the chooser to close", theme::isFinishing);
		MainActivity relaunched = backOnMain(main);
		assertEquals(purple, toolbarColor(relaunched));
	}

	@Test
	public void nightModeRelaunchesTheMainScreenDark() {
		MainActivity main = main();
		AdvancedSettingActivity advanced = settings(main, R.string.setting_advanced, AdvancedSettingActivity.class);
		// Tapping the night-mode row toggles it from the state a fresh start has.
		click(advanced, "pref_night_mode");
		MainActivity relaunched = backOnMain(main);
		// The relaunched screen's theme field must be the dark style, and its toolbar must use the
		// dark colour resource.
		assertEquals(R.style.Theme_Dark, relaunched.theme);
		assertEquals(ctx.getResources().getColor(R.color.dark_theme), toolbarColor(relaunched));
	}

	@Test
	public void anotherLanguageChangesTheStrings() {
		MainActivity main = main();
		BasicSettingActivity basic = settings(main, R.string.setting_basic, BasicSettingActivity.class);
		// Item 1 of the language dialog. The assertions below compare against that language's
		// literal strings.
		choose(basic, "pref_language_key", 1);
		MainActivity relaunched = backOnMain(main);
		assertEquals("收藏", relaunched.mToolbar.getMenu().findItem(R.id.menu_favorites).getTitle().toString());
		relaunched.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
		SettingActivity settings = next(relaunched, SettingActivity.class);
		assertEquals("设置", settings.getSupportActionBar().getTitle());
		// click throws if no row carries that title, so this line checks the settings row's text
		// in the new language.
		click(settings, "基本设置");
	}

	@Test
	public void textSizeAndListModeChangeTheTimelineRows() {
		// Launched through AppStart, not main(), so mainController is null here. The test
		// therefore checks the same main screen without a relaunch.
		MainActivity main = AppStart.launch(new Intent(ctx, MainActivity.class));
		mainController = null;
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
		SettingActivity settings = next(main, SettingActivity.class);
		click(settings, main.getString(R.string.setting_basic));
		BasicSettingActivity basic = next(settings, BasicSettingActivity.class);
		// Waits for the cache-size summary, so the screen has finished loading before any choices
		// are made.
		waitFor("the cache size", () -> summary(basic, "pref_clearcache_key").startsWith(main.getString(R.string.cache_size)));
		choose(basic, "pref_textsize_key", 9);
		// List mode item 2 is expected below to give rows that are not CardViews.
		choose(basic, "pref_listitem_mode_key", 2);
		RecyclerView list = main.mHomeFragment.mRecylerView;
		RecyclerView.Adapter adapter = list.getAdapter();
		// A middle position is bound rather than position 0.
		int row = adapter.getItemCount() / 2;
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
		adapter.bindViewHolder(holder, row);
		assertFalse(holder.itemView instanceof CardView);
		TextView text = (TextView) holder.itemView.findViewById(R.id.item_statuscontent);
		// The assertion expects text-size item 9 to give 22sp. For example, with a scaledDensity
		// of 1.5 that is 33 px, checked to within 0.01.
		assertEquals(22 * main.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
	}

	@Test
	public void clearingTheCacheDeletesTheFilesAndTheDownloadedPictures() throws Exception {
		MainActivity main = main();
		// A 2048-byte file in the external cache, so the cache size shown is not zero before
		// clearing.
		File cached = new File(ctx.getExternalCacheDir(), "img/1.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		new DownloadPicturesTable(ctx);
		SQLiteDatabase db = (SQLiteDatabase) DBManager.get(ctx).getConnection();
		// Adds a downloaded-picture row pointing at that file with raw SQL through DBManager's
		// connection. After clearing, the table must be empty.
		db.execSQL("INSERT INTO downloadpictures_tb (uid, url, path) VALUES (?, ?, ?)", new Object[]{"1001", "u", cached.getPath()});
		BasicSettingActivity basic = settings(main, R.string.setting_basic, BasicSettingActivity.class);
		// The formatted size of zero bytes. The summary ends with it only once the cache is empty.
		String empty = Formatter.formatFileSize(ctx, 0);
		waitFor("the cache size", () -> summary(basic, "pref_clearcache_key").startsWith(basic.getString(R.string.cache_size)));
		assertFalse(summary(basic, "pref_clearcache_key").endsWith(empty));
		click(basic, "pref_clearcache_key");
		confirm().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the cache cleared", () -> !cached.exists());
		waitFor("the summary", () -> summary(basic, "pref_clearcache_key").endsWith(empty));
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "downloadpictures_tb"));
	}

	@Test
	public void aboutShowsTheVersionAndItsShareEntryOpensTheComposer() {
		AboutSettingActivity about = settings(main(), R.string.setting_about, AboutSettingActivity.class);
		// The app version summary is compared against a fixed literal.
		assertEquals("Android1.0", summary(about, "pref_appversion_key"));
		click(about, "pref_share_key");
		NewActivity compose = next(about, NewActivity.class);
		String text = ((EditText) compose.findViewById(R.id.new_edit)).getText().toString();
		// The share text must contain the version "1.0" immediately followed by the share_content
		// string.
		assertTrue(text, text.contains("1.0" + compose.getString(R.string.share_content)));
	}

	@Test
	public void feedbackOpensTheComposerWithTheFeedbackText() {
		MainActivity main = main();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
		SettingActivity settings = next(main, SettingActivity.class);
		click(settings, "pref_feedback_key");
		NewActivity compose = next(settings, NewActivity.class);
		assertEquals(compose.getString(R.string.setting_feedback), compose.getTitle());
		String text = ((EditText) compose.findViewById(R.id.new_edit)).getText().toString();
		// The feedback draft must open with the feedback string wrapped as a #Smooth…# hashtag.
		assertTrue(text, text.startsWith("#Smooth" + compose.getString(R.string.setting_feedback) + "#"));
	}

	@Test
	public void developersListsTheDevelopersAndOpensTheirProfiles() {
		AboutSettingActivity about = settings(main(), R.string.setting_about, AboutSettingActivity.class);
		click(about, "pref_developers_key");
		DevelopersActivity developers = next(about, DevelopersActivity.class);
		RecyclerView list = (RecyclerView) developers.findViewById(R.id.scroll);
		// Two developers are expected. Position 1 is bound into a holder created with view type 0,
		// so both rows are assumed to share that type.
		assertEquals(2, list.getAdapter().getItemCount());
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(holder, 1);
		assertEquals("devtwo", ((TextView) holder.itemView.findViewById(R.id.value)).getText().toString());
		holder.itemView.performClick();
		UserProfileActivity profile = next(developers, UserProfileActivity.class);
		assertEquals("devtwo", profile.getIntent().getStringExtra("username"));
		// The profile's name fills in asynchronously, so the test waits for it rather than
		// asserting at once.
		waitFor("devtwo's profile", () -> ((TextView) profile.findViewById(R.id.username)).getText().toString().equals("devtwo"));
	}
}
