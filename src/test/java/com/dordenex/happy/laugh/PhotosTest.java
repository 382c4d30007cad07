/*
 * Opens pictures and video from a home-timeline status and checks the photo viewer, saving and
 * sharing by long press, the waterfall wall and the video player. Picture ids put into
 * store().pictures keep those bytes, and the viewer is handed "large" URLs under IMG. A status's
 * row is found by binding each adapter position to a fresh view holder and matching the unique
 * first word of the status text. Viewer pages are found by reading ViewPager.LayoutParams' private
 * position field, because the pager's children are not kept in page order.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordenex.happy.laugh.db.StatusTable;
import com.dordenex.utils.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.Store;

/** Photos and video from a status of the home timeline: the viewer, saving, sharing, the photo wall, the player. */
public class PhotosTest extends AppTestCase {

	/**
	 * The base the assertions expect: pictures under large/ ending in .jpg, and video under
	 * stream/.
	 */
	private static final String IMG = "http://wx3.sinaimg.cn/";

	/** bob posts a status with the given pictures (stored ones keep their bytes, others are drawn). */
	private static Store.Status post(String text, String... pics) {
		// The "n" plus nanoTime first word makes the text unique; row() later matches on that word
		// followed by a space.
		Store.Status s = store().post(1002, "n" + System.nanoTime() + " " + text, 0);
		s.pics.addAll(Arrays.asList(pics));
		return s;
	}

	private MainActivity main;

	/** The home timeline's row of the status, bound as the list binds it. */
	private View row(Store.Status status) {
		// Clears the StatusTable and launches a fresh MainActivity on each call; main is replaced,
		// and tapPicture reads started activities from it.
		new StatusTable(ctx).clearTable();
		main = AppStart.launch(new Intent(ctx, MainActivity.class));
		View[] row = new View[1];
		// The one-element array lets the lambda hand the found row out. The trailing space keeps a
		// prefix such as "n12" from also matching "n123".
		waitFor("the status's row", () -> (row[0] = find(status.text.split(" ")[0] + " ")) != null);
		return row[0];
	}

	private View find(String prefix) {
		RecyclerView list = main.mHomeFragment.mRecylerView;
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Each position gets a new holder bound the way the list binds it, so rows that are
			// not laid out are found too. The returned view belongs to that detached holder.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			TextView text = (TextView) holder.itemView.findViewById(R.id.item_statuscontent);
			if (text != null && text.getText().toString().startsWith(prefix))
				return holder.itemView;
		}
		return null;
	}

	/** Taps the row's picture i (the single picture when the status has one) and opens the screen it starts. */
	private Intent tapPicture(View row, int i) {
		ViewGroup grid = (ViewGroup) row.findViewById(R.id.mutil_pic_gridlayout);
		(grid.getVisibility() == View.VISIBLE ? grid.getChildAt(i) : row.findViewById(R.id.item_statusimage)).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static PhotosViewPagerActivity viewer(Intent intent) {
		assertEquals(PhotosViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PhotosViewPagerActivity.class, intent).setup().get();
	}

	/** The pager's page at position, once its picture has come in the view of the given id. */
	private static View shown(PhotosViewPagerActivity viewer, int position, int viewId) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
		// The pager keeps only some pages as children, so the wait needs both the child for this
		// position and its view of viewId to be visible.
		pager.setCurrentItem(position);
		View[] page = new View[1];
		waitFor("picture " + position, () -> {
			page[0] = page(pager, position);
			return page[0] != null && page[0].findViewById(viewId).getVisibility() == View.VISIBLE;
		});
		return page[0];
	}

	private static View page(ViewPager pager, int position) {
		try {
			Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
			field.setAccessible(true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				if (field.getInt(child.getLayoutParams()) == position)
					return child;
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] image(String format, int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank image of the given size, so the Store serves real bytes in that format.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	/** Long-presses the page's picture and picks the menu item. */
	private static void longPress(View page, int item) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent. Advancing the main looper by a second lets the long-press
		// timeout fire and show the menu dialog, whose entry at index item is then clicked: 0
		// saves and 1 shares in these tests.
		page.findViewById(R.id.normal_imageview).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(item);
	}

	@Test
	public void theViewerOpensAtTheTappedPictureAndPagesThroughTheOthers() {
		Store.Status status = post("three pictures", "pa", "pb", "pc");
		// Tapping picture 1 of three hands the viewer all three URLs and opens it at position 1.
		// Each page is then loaded in turn: 1, 2 and 0.
		PhotosViewPagerActivity viewer = viewer(tapPicture(row(status), 1));
		assertEquals(Arrays.asList(IMG + "large/pa.jpg", IMG + "large/pb.jpg", IMG + "large/pc.jpg"),
				viewer.getIntent().getStringArrayListExtra("urls"));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());
		shown(viewer, 1, R.id.normal_imageview);
		shown(viewer, 2, R.id.normal_imageview);
		shown(viewer, 0, R.id.normal_imageview);
	}

	@Test
	public void aLongPictureAndAGifShow() throws Exception {
		String id = "long" + System.nanoTime();
		// A 100 by 1000 PNG is expected in large_imageview, and the GIF is expected in gifView.
		store().pictures.put(id, image("png", 100, 1000));
		store().pictures.put(id + "g", image("gif", 60, 40));
		PhotosViewPagerActivity viewer = viewer(tapPicture(row(post("long and gif", id, id + "g")), 0));
		shown(viewer, 0, R.id.large_imageview);
		assertTrue(viewer.getIntent().getStringArrayListExtra("urls").get(1).endsWith(".gif"));
		shown(viewer, 1, R.id.gifView);
	}

	@Test
	public void aBigPictureShowsItsDownloadProgress() throws Exception {
		String id = "big" + System.nanoTime();
		// Random noise from a fixed seed gives a 500 by 500 PNG that compresses poorly. The
		// progress read when the picture shows must be strictly between 50 and 100 percent.
		BufferedImage noise = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
		java.util.Random random = new java.util.Random(1);
		for (int x = 0; x < 500; x++)
			for (int y = 0; y < 500; y++)
				noise.setRGB(x, y, random.nextInt());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(noise, "png", out);
		store().pictures.put(id, out.toByteArray());
		PhotosViewPagerActivity viewer = viewer(tapPicture(row(post("big", id)), 0));
		TextView progress = (TextView) shown(viewer, 0, R.id.normal_imageview).findViewById(R.id.download_progress);
		int percent = Integer.parseInt(progress.getText().toString().replace("%", ""));
		assertTrue(percent > 50 && percent < 100);
	}

	@Test
	public void savingAPictureStoresItInThePicturesFolder() throws Exception {
		String id = "save" + System.nanoTime();
		store().pictures.put(id, image("png", 80, 60));
		PhotosViewPagerActivity viewer = viewer(tapPicture(row(post("to save", id)), 0));
		// External storage is marked mounted before the save is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		longPress(shown(viewer, 0, R.id.normal_imageview), 0);
		File saved = new File(AppContext.getSD() + "/Pictures/Smooth", id + ".jpg");
		waitFor("the saved picture", () -> saved.isFile() && ShadowToast.getTextOfLatestToast() != null);
		// The saved .jpg must hold the stored PNG bytes unchanged, and the toast ends with the
		// folder path.
		assertArrayEquals(store().pictures.get(id), Files.readAllBytes(saved.toPath()));
		assertEquals(viewer.getString(R.string.save_success) + AppContext.getSD() + "/Pictures/Smooth",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingAPictureHandsItsFileToTheShareSheet() throws Exception {
		String id = "share" + System.nanoTime();
		store().pictures.put(id, image("png", 80, 60));
		PhotosViewPagerActivity viewer = viewer(tapPicture(row(post("to share", id)), 0));
		longPress(shown(viewer, 0, R.id.normal_imageview), 1);
		// Peeking waits without removing the intent; the next call then takes it.
		waitFor("the share sheet", () -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The streamed file must hold exactly the stored bytes.
		assertArrayEquals(store().pictures.get(id), Files.readAllBytes(new File(stream.getPath()).toPath()));
	}

	@Test
	public void thePhotoWallOpensTheViewerAtTheTappedPicture() {
		String[] urls = {IMG + "large/w1.jpg", IMG + "large/w2.jpg", IMG + "large/w3.jpg"};
		WaterfallActivity wall = Robolectric.buildActivity(WaterfallActivity.class,
				new Intent(ctx, WaterfallActivity.class).putExtra("urls", urls)).setup().get();
		// The grid's first child holds one view per URL, three here. Tapping index 2 must open the
		// viewer with the same URLs at position 2.
		ViewGroup columns = (ViewGroup) ((ViewGroup) wall.findViewById(R.id.staggeredGridView1)).getChildAt(0);
		assertEquals(3, columns.getChildCount());
		columns.getChildAt(2).performClick();
		PhotosViewPagerActivity viewer = viewer(shadowOf(wall).getNextStartedActivity());
		assertEquals(Arrays.asList(urls), viewer.getIntent().getStringArrayListExtra("urls"));
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());
		shown(viewer, 2, R.id.normal_imageview);
	}

	@Test
	public void aVideoLinkOpensThePlayerWithTheServersStream() {
		// The status has no pictures, only a link in its text. Tapping its single image view must
		// start SimpleVideoActivity, whose VideoView plays stream/v1.mp4 under IMG.
		Store.Status status = post("Watch this clip http://t.cn/V1d3o0");
		Intent intent = tapPicture(row(status), 0);
		assertEquals(SimpleVideoActivity.class.getName(), intent.getComponent().getClassName());
		SimpleVideoActivity player = Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup().get();
		ViewGroup video = (ViewGroup) player.findViewById(R.id.video_player);
		// The VideoView is searched for only among the player's direct children; the test fails if
		// none is found.
		for (int i = 0; i < video.getChildCount(); i++)
			if (video.getChildAt(i) instanceof VideoView) {
				assertEquals(IMG + "stream/v1.mp4", shadowOf((VideoView) video.getChildAt(i)).getVideoURIString());
				return;
			}
		fail("no video view");
	}
}
