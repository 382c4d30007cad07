/*
 * Drives the compose screens end to end under Robolectric. Each test opens a screen from a built
 * intent, fills it through its views, and sends. send starts the SendService the screen queued, so
 * the request reaches the stub server, and posted polls the server's store until the text appears.
 * Where screens pass results, the second screen is opened from the recorded request and its result
 * is fed back with answer. The server is shared across tests, so texts carry System.nanoTime() to
 * be found uniquely.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dordenex.happy.laugh.db.DraftTable;
import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.happy.laugh.db.entity.DraftEntity;
import com.dordenex.ui.widget.EmotionView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/**
 * Writing: a new status (text, photos, long), a repost, a comment and a reply, drafts, @friends,
 * emoticons and text shared from another app; each sent by SendService to the stub server.
 */
public class ComposeTest extends AppTestCase {

	/**
	 * Uids in the stub store: the signed-in user, and the author whose statuses the tests repost
	 * and reply to.
	 */
	private static final long ALICE = 1001, BOB = 1002;

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume to visible, so its views exist
		// before the test touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private NewActivity compose() {
		return open(NewActivity.class, new Intent(ctx, NewActivity.class));
	}

	private static EditText edit(Activity screen) {
		return (EditText) screen.findViewById(R.id.new_edit);
	}

	/** Taps send, then runs the SendService that the screen started, as the system would. */
	private void send(Activity screen) {
		// Clicking send only queues a service start; nothing reaches the server until the service
		// is run below.
		screen.findViewById(R.id.new_send).performClick();
		Intent service;
		// Skips any other services started first. If the queue runs out, getNextStartedService
		// returns null and the test fails with a NullPointerException.
		do
			service = shadowOf((Application) ctx).getNextStartedService();
		while (!service.getComponent().getClassName().equals(SendService.class.getName()));
		// Runs the command with flags 0 and start id 1, as the system would deliver it.
		Robolectric.buildService(SendService.class, service).create().startCommand(0, 1);
	}

	private static Store.Status posted(String text) {
		// Polls because the send may finish off the main thread. The match is on the exact text,
		// and the first match is returned.
		waitFor("the status on the server", () -> store().statuses().stream().anyMatch(s -> s.text.equals(text)));
		return store().statuses().stream().filter(s -> s.text.equals(text)).findFirst().get();
	}

	/** Answers the screen's pending request with what the other screen returned. */
	private static void answer(Activity screen, ShadowActivity.IntentForResult request, Activity other) {
		// Delivers the result code and intent that the other screen set with setResult.
		shadowOf(screen).receiveResult(request.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
	}

	private static AlertDialog dialog() {
		// Waits until the newest dialog is an AlertDialog and is showing.
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search returning the first view of the type in child order, or null.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void aTextStatusGoesToTheServerAndTopsTheHomeTimeline() {
		MainActivity main = AppStart.launch(new Intent(ctx, MainActivity.class));
		main.findViewById(R.id.fab).performClick();
		NewActivity compose = open(NewActivity.class, shadowOf(main).getNextStartedActivity());
		String text = "hello from the composer " + System.nanoTime();
		edit(compose).setText(text);
		send(compose);
		assertEquals(ALICE, posted(text).uid);
		// The composer closes as soon as the send is queued.
		assertTrue(compose.isFinishing());
		waitFor("the success toast", () -> ctx.getString(R.string.op_success).equals(ShadowToast.getTextOfLatestToast()));
		main.finish();
		// The local status table is emptied, so the top row checked below must come from a fresh
		// load after relaunch.
		new StatusTable(ctx).clearTable();
		MainActivity home = AppStart.launch(new Intent(ctx, MainActivity.class));
		waitFor("the status on top of home", () -> AppStart.rows(home).get(0).equals(text));
	}

	/** The device's gallery as MediaStore answers ChoosePhotoFragment: the image files' paths. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can fill it before the provider is registered; query returns one row
		 * per path.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Fills only one value per row, so the projection must have exactly one column, or
			// addRow throws.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths)
				cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aStatusWithTwoPhotosPickedFromTheGallery() throws Exception {
		for (int i = 0; i < 2; i++) {
			File photo = new File(ctx.getFilesDir(), "photo" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// Writes two small 8x8 PNGs into app storage as the gallery's images.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Gallery.paths.add(photo.getPath());
		}
		// Registered under MediaStore's authority, so the app's gallery queries reach this
		// provider.
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Granted up front, so no permission request interrupts the flow.
		shadowOf((Application) ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		NewActivity compose = compose();
		compose.findViewById(R.id.new_take_photo).performClick();
		// Picks the dialog's list item at position 3. The next line expects it to have started an
		// activity for a result.
		dialog().getListView().performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
		ChoosePhotoActivity chooser = open(ChoosePhotoActivity.class, pick.intent);
		GridView grid = (GridView) chooser.findViewById(R.id.pick_image_grid);
		waitFor("the gallery", () -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		// Selects both photos in the grid.
		grid.performItemClick(null, 1, 1);
		// Clicks the chooser's menu item with this id, after which the chooser holds the result
		// that answer passes back.
		shadowOf(chooser).clickMenuItem(0x10011);
		answer(compose, pick, chooser);
		send(compose);
		// No text was typed, so the status is found by the share_photos string, and it must carry
		// both pictures.
		assertEquals(2, posted(ctx.getString(R.string.share_photos)).pics.size());
	}

	@Test
	public void aRepostWithACommentOnTheOriginal() {
		// Creates the original status directly in the store rather than through the app.
		Store.Status original = store().post(BOB, "worth passing on " + System.nanoTime(), 0);
		NewActivity compose = open(NewActivity.class, new Intent(ctx, NewActivity.class)
				.putExtra("id", original.id).putExtra("content", "//@bob:" + original.text));
		((CheckBox) compose.findViewById(R.id.new_other)).setChecked(true);
		// Prepends "agreed" to the prefilled repost text, giving the exact text that posted looks
		// for.
		edit(compose).setText("agreed" + edit(compose).getText());
		send(compose);
		Store.Status repost = posted("agreed//@bob:" + original.text);
		assertEquals(original.id, repost.retweet);
		// With the new_other box checked, the repost's text also becomes the newest comment on the
		// original.
		assertEquals(repost.text, store().comments(original.id).get(0).text);
	}

	@Test
	public void aCommentAndAReplyRefreshTheCommentList() {
		Store.Status status = store().post(BOB, "comment on me " + System.nanoTime(), 0);
		Intent detail = new Intent(ctx, StatusDetailActivity.class).putExtra("id", status.id);
		StatusDetailActivity screen = open(StatusDetailActivity.class, detail);
		// The comment list is the RecyclerView with id scroll in the detail screen's first
		// fragment.
		RecyclerView comments = (RecyclerView) screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.scroll);
		waitFor("the comment list", () -> comments.getAdapter() != null);
		// Counts are compared relative to this baseline rather than to fixed numbers.
		int before = comments.getAdapter().getItemCount();

		ReplyCommentActivity reply = open(ReplyCommentActivity.class, new Intent(ctx, ReplyCommentActivity.class)
				.putExtra("id", status.id).putExtra("username", "bob").putExtra("content", status.text));
		edit(reply).setText("nice one");
		send(reply);
		// The list must grow by one without any manual refresh.
		waitFor("the comment in the list", () -> comments.getAdapter().getItemCount() == before + 1);
		// get(0) is taken as the newest comment, here and in the reply check below.
		Store.Comment comment = store().comments(status.id).get(0);
		assertEquals("nice one", comment.text);

		// Passing cid makes this a reply to the first comment, which the last assertion checks
		// through its reply field.
		reply = open(ReplyCommentActivity.class, new Intent(ctx, ReplyCommentActivity.class).putExtra("id", status.id)
				.putExtra("cid", comment.id).putExtra("username", "alice").putExtra("content", comment.text));
		edit(reply).setText("and another");
		send(reply);
		waitFor("the reply in the list", () -> comments.getAdapter().getItemCount() == before + 2);
		assertEquals(comment.id, store().comments(status.id).get(0).reply);
	}

	@Test
	public void aReplyReopenedFromItsDraftRepostsWhatTheUserWrote() {
		Store.Status status = store().post(BOB, "answer me later " + System.nanoTime(), 0);
		Store.Comment comment = store().addComment(BOB, status.id, "well?", 0);
		DraftEntity draft = new DraftEntity();
		draft.setContent("draft reply " + System.nanoTime());
		draft.setWeiboId(status.id);
		draft.setCid(comment.id);
		// A draft with type 1 carrying both a status id and a comment id is opened directly from
		// the draft extra.
		draft.setType(1);
		ReplyCommentActivity reply = open(ReplyCommentActivity.class, new Intent(ctx, ReplyCommentActivity.class).putExtra("draft", draft));
		((CheckBox) reply.findViewById(R.id.new_other)).setChecked(true);
		send(reply);
		// Sending with the box checked reposts the original status with the draft's text.
		assertEquals(status.id, posted(draft.getContent()).retweet);
	}

	@Test
	public void anEmptyStatusIsRefused() {
		NewActivity compose = compose();
		// A text of only spaces must count as empty.
		edit(compose).setText("   ");
		compose.findViewById(R.id.new_send).performClick();
		// Nothing was started, so the send queue is empty and the composer stays open.
		assertNull(shadowOf((Application) ctx).getNextStartedService());
		assertFalse(compose.isFinishing());
	}

	/**
	 * Returns the row whose draft has exactly this text, or -1, so it serves both as a lookup and
	 * as a membership test.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(((DraftEntity) list.getAdapter().getItem(i)).getContent())) return i;
		return -1;
	}

	@Test
	public void aHalfWrittenStatusKeepsADraftToReopenOrDelete() {
		String kept = "to be continued " + System.nanoTime(), dropped = "never mind " + System.nanoTime();
		for (String text : new String[]{kept, dropped}) {
			NewActivity compose = compose();
			edit(compose).setText(text);
			compose.onBackPressed();
			// Leaving with text shows a dialog; its positive button keeps the text as a draft, as
			// the drafts list later shows.
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("the composer closed", compose::isFinishing);
		}
		MainActivity main = AppStart.launch(new Intent(ctx, MainActivity.class));
		// The drafts menu item opens DraftActivity, started from the main screen.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_drafts));
		DraftActivity drafts = open(DraftActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) drafts.findViewById(R.id.fragment_listview);
		waitFor("both drafts listed", () -> list.getAdapter() != null && row(list, kept) >= 0 && row(list, dropped) >= 0);

		list.performItemClick(null, row(list, kept), 0);
		// Tapping a draft reopens it in the composer with its text.
		NewActivity reopened = open(NewActivity.class, shadowOf(drafts).getNextStartedActivity());
		assertEquals(kept, edit(reopened).getText().toString());

		int at = row(list, dropped);
		// A long click asks for confirmation, and the positive button deletes the draft.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deleted draft gone", () -> row(list, dropped) < 0);
		// Neither text may remain in the table, so reopening a draft also removes it.
		for (DraftEntity draft : new DraftTable(ctx).get())
			assertFalse(draft.getContent().equals(kept) || draft.getContent().equals(dropped));
	}

	@Test
	public void aLongPostGoesOutAsAPictureOfItsText() {
		NewActivity compose = compose();
		// The menu item with this id opens NewLongWeiboActivity, as the next line expects.
		shadowOf(compose).clickMenuItem(65556);
		NewLongWeiboActivity editor = open(NewLongWeiboActivity.class, shadowOf(compose).getNextStartedActivity());
		StringBuilder text = new StringBuilder("long post " + System.nanoTime());
		// Grows the text to at least 400 characters.
		while (text.length() < 400)
			text.append(" and on");
		edit(editor).setText(text);
		send(editor);
		// The status text is the first 100 characters plus an ellipsis, and the full text goes out
		// as one picture with nonzero bytes.
		Store.Status status = posted(text.substring(0, 100) + "…");
		assertEquals(1, status.pics.size());
		assertTrue(store().pictures.get(status.pics.get(0)).length > 0);
	}

	@Test
	public void atPicksAFriendIntoTheText() {
		NewActivity compose = compose();
		edit(compose).setText("hi ");
		// Puts the caret at the end of the three characters typed, where the mention is inserted.
		edit(compose).setSelection(3);
		compose.findViewById(R.id.new_friend).performClick();
		ShadowActivity.IntentForResult request = shadowOf(compose).getNextStartedActivityForResult();
		SearchFriendActivity search = open(SearchFriendActivity.class, request.intent);
		// The search box is found by type in the window's views, not by id.
		SearchView query = (SearchView) find(search.getWindow().getDecorView(), SearchView.class);
		// Only filters the list without submitting; exactly one suggestion must match.
		query.setQuery("bo", false);
		ListView list = (ListView) search.findViewById(R.id.fragment_listview);
		waitFor("bob suggested", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		answer(compose, request, search);
		// The friend is inserted at the caret with a leading @ and a trailing space.
		assertEquals("hi @bob ", edit(compose).getText().toString());
	}

	@Test
	public void anEmoticonGoesIntoTheText() {
		NewActivity compose = compose();
		View panel = compose.findViewById(R.id.emotionView);
		// the keyboard's height, as KeyboardChangeListener reports it once the keyboard has shown
		((EmotionView) panel).setKeyboardHeight(600);
		compose.findViewById(R.id.new_emotion).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Waits until the grid has laid out a holder for its first emoticon.
		waitFor("the emoticons", () -> {
			RecyclerView grid = (RecyclerView) panel.findViewById(R.id.emotionView_grid);
			return grid != null && grid.findViewHolderForAdapterPosition(0) != null;
		});
		((RecyclerView) panel.findViewById(R.id.emotionView_grid)).findViewHolderForAdapterPosition(0).itemView.performClick();
		// Tapping the first emoticon inserts its bracketed code as the whole text.
		assertEquals("[爱你]", edit(compose).getText().toString());
	}

	@Test
	public void textSharedFromAnotherAppOpensTheComposer() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
		// Checks that the manifest's share filter routes a plain-text ACTION_SEND to NewActivity.
		assertEquals(NewActivity.class.getName(), ctx.getPackageManager().resolveActivity(share, 0).activityInfo.name);
		share.setClassName(ctx, NewActivity.class.getName());
		// Moves the shared extras into clip data, as startActivity does for ACTION_SEND on a
		// device.
		share.migrateExtraStreamToClipData(ctx);
		NewActivity compose = open(NewActivity.class, share);
		assertEquals("look at this", edit(compose).getText().toString());
		// A shared text opens the composer under the share_friend title.
		assertEquals(ctx.getString(R.string.share_friend), compose.getSupportActionBar().getTitle());
	}
}
