/*
 * Drives the detail screen activity Jote and the float window against a DetailFixture, which
 * supplies the app, a local server and its served files. Each test builds a fresh fixture in start
 * and stops it in stop. Most tests first call refresh, because item lookups by id and the
 * downloaded images only exist after that item download has finished. Views are found by class,
 * text or tag and driven with helpers such as find, tap, until and idle. Loaded images are checked
 * by the colour of their top-left pixel.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellafen.game.android.oxYouMi.HostExample;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.gallery.CoverGallery;
import com.vellafen.game.android.oxYouMi.gallery.NoScrollGridView;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.ui.detail.FloatView;
import com.vellafen.game.android.oxYouMi.ui.detail.PanelView;
import com.vellafen.game.android.oxYouMi.ui.detail.ThumbnailStrip;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.vellafen.game.android.oxYouMi.HostExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostExample.DeviceWallpaper.class)
public class DetailScreensTest {
	/**
	 * Rebuilt before every test, so saved items, served files and server request logs never carry
	 * over between tests.
	 */
	private DetailFixture world;
	private FloatWindow window;

	@Before
	public void start() throws Exception {
		world = new DetailFixture();
		// Taken after the fixture exists, because it is obtained for the fixture's application.
		window = FloatWindow.getInstance(world.app);
	}

	@After
	public void stop() {
		world.stop();
	}

	/**
	 * DensityUtil builds this path from Constants.FLOAT_IMAGE_FILE and the item id, so it matches
	 * wherever the downloads store each item's float image.
	 */
	private File floatImage(int id) {
		return DensityUtil.getFile(world.app, Constants.FLOAT_IMAGE_FILE, id);
	}

	/** The item refresh, until both float images are in and a float ad shows. */
	private void refresh() throws Exception {
		DownloadManager.getInstance(world.app).startDownload(1);
		// All three conditions come from background work, so the test polls until they hold
		// together instead of checking them once.
		until(() -> window.isShowing() && floatImage(1).exists() && floatImage(2).exists());
	}

	/**
	 * Linear search of the saved items by id. It returns null when no item matches, and open would
	 * then fail on item.serialize().
	 */
	private AppInfo item(int id) {
		for (Object item : DensityUtil.loadItems(world.app)) {
			if (((AppInfo) item).id == id) {
				return (AppInfo) item;
			}
		}
		return null;
	}

	/**
	 * The item is passed as its serialized form under Constants.EXTRA_ITEM, and setup() runs the
	 * activity through to resumed before it is returned.
	 */
	private Jote open(AppInfo item) {
		return Robolectric.buildActivity(Jote.class, new Intent(world.app, Jote.class).putExtra(Constants.EXTRA_ITEM, item.serialize()))
				.setup().get();
	}

	/**
	 * Assumes an ImageView holding a BitmapDrawable, otherwise the casts throw. Only pixel (0, 0)
	 * is read, which is enough because each served image is a known single colour.
	 */
	private static int color(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void theDetailScreenShowsTheItemItsScreenshotsAndItsRecommendations() throws Exception {
		refresh();
		View root = open(item(1)).findViewById(android.R.id.content);
		ViewGroup strip = find(root, ThumbnailStrip.class, null);
		// Screenshots load asynchronously, so the test waits for the first thumbnail to turn
		// magenta and the second cyan before checking anything else.
		until(() -> color(strip.getChildAt(0)) == Color.MAGENTA && color(strip.getChildAt(1)) == Color.CYAN);
		// Searching without a text filter is expected to land on the title view.
		assertEquals("Tower Run", find(root, TextView.class, null).getText());
		assertNotNull(find(root, TextView.class, "2.0M"));
		TextView description = find(root, TextView.class, "Climb");
		// Tapping the description toggles it: expanded, it allows more than 5 lines, and collapsed
		// again, exactly 5.
		tap(description);
		assertTrue(description.getMaxLines() > 5);
		tap(description);
		assertEquals(5, description.getMaxLines());
		CoverGallery preview = find(root, CoverGallery.class, null);
		// Tapping the second thumbnail opens the preview gallery at position 1, and tapping the
		// gallery hides it.
		tap(strip.getChildAt(1));
		assertTrue(preview.isShown());
		assertEquals(1, preview.getSelectedItemPosition());
		tap(preview);
		assertFalse(preview.isShown());
		NoScrollGridView grid = find(root, NoScrollGridView.class, null);
		// Recommendations arrive later than the item itself, so pending work is run before polling
		// for the grid.
		idle();
		until(() -> grid.isShown());
		assertEquals("Sky Port", ((AppInfo) grid.getItemAtPosition(0)).title);
	}

	@Test
	public void theActionDownloadsThenInstallsThenLaunches() throws Exception {
		refresh();
		AppInfo tower = item(1);
		// The view tagged 1 is the action button, and its label is the TextView found with an
		// empty-text filter.
		View action = open(tower).findViewById(android.R.id.content).findViewWithTag(1);
		TextView label = find(action, TextView.class, "");
		tap(action);
		// The install request is started asynchronously, so the test waits until an activity start
		// is queued.
		until(() -> shadowOf(world.app).peekNextStartedActivity() != null);
		assertEquals(Constants.LABEL_DOWNLOADED, label.getText());
		// The install intent points at the downloaded APK file for item 1.
		assertEquals(Uri.fromFile(DensityUtil.getFile(world.app, "com.example.tower.apk", 1)), shadowOf(world.app).getNextStartedActivity().getData());
		// The package is marked installed, and then the package-added broadcast is delivered to
		// the receiver directly before the label is checked.
		installed(world.app, tower.packageName);
		new SystemEventReceiver().onReceive(world.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + tower.packageName)));
		idle(100);
		assertEquals(Constants.LABEL_INSTALLED, label.getText());
		// Once the app is installed, a tap launches that package instead of downloading again.
		tap(action);
		assertEquals(tower.packageName, shadowOf(world.app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void favouriteShareMoreARecommendationAndBackUnwinding() throws Exception {
		refresh();
		Jote jote = open(item(1));
		View root = jote.findViewById(android.R.id.content);
		// Tag 2 favourites the item and tag 3 shares it; the share text sits inside the chooser's
		// EXTRA_INTENT.
		tap(root.findViewWithTag(2));
		assertEquals("Added Tower Run to your favourites", ShadowToast.getTextOfLatestToast());
		tap(root.findViewWithTag(3));
		Intent chooser = shadowOf(world.app).getNextStartedActivity();
		assertEquals("Have a look at Tower Run: http://share/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		NoScrollGridView grid = find(root, NoScrollGridView.class, null);
		idle();
		until(() -> grid.isShown());
		// Counting /config requests before the tap lets the later wait detect the fresh request
		// that tag 4 triggers while the grid is hidden.
		int asked = world.server.receivedOn("/config").size();
		tap(root.findViewWithTag(4));
		assertFalse(grid.isShown());
		until(() -> grid.isShown() && world.server.receivedOn("/config").size() > asked);
		// Opening a recommendation replaces the screen's content in place, and back restores the
		// previous item.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("Sky Port", find(root, TextView.class, null).getText());
		// After this back press the action button again belongs to Tower Run, so its download is
		// started from here.
		jote.onBackPressed();
		assertEquals("Tower Run", find(root, TextView.class, null).getText());
		TextView label = find(root.findViewWithTag(1), TextView.class, "");
		tap(root.findViewWithTag(1));
		until(() -> Constants.LABEL_DOWNLOADED.equals(label.getText()));
		// Back first closes the open preview without finishing; only the next back press finishes
		// the activity.
		tap(find(root, ThumbnailStrip.class, null).getChildAt(0));
		jote.onBackPressed();
		assertFalse(find(root, CoverGallery.class, null).isShown());
		assertFalse(jote.isFinishing());
		jote.onBackPressed();
		assertTrue(jote.isFinishing());
	}

	@Test
	public void theDetailScreenWithoutAnItemFinishes() {
		// Started with no item extra, the activity finishes at once.
		assertTrue(Robolectric.buildActivity(Jote.class).setup().get().isFinishing());
	}

	@Test
	public void theItemRefreshEndsInAFloatAdThatMovesClosesAfterItsTimeAndHandsOn() throws Exception {
		refresh();
		// The float ad is the newest window. Its first image can be either item's, so both colours
		// are accepted.
		FloatView ad = (FloatView) last(windows());
		int first = color(ad);
		assertTrue(first == Color.YELLOW || first == Color.GRAY);
		WindowManager.LayoutParams place = window.getLayoutParams();
		int x = place.x;
		// Dragging from x=100 to x=160 moves the window x by 160-100=60, and the up event at 100
		// does not undo the move.
		touch(ad, MotionEvent.ACTION_DOWN, 100, 100, place.x, place.y);
		touch(ad, MotionEvent.ACTION_MOVE, 160, 100, place.x, place.y);
		touch(ad, MotionEvent.ACTION_UP, 100, 100, place.x, place.y);
		assertEquals(x + 60, place.x);
		assertTrue(window.isShowing());
		// After 3.1 seconds the ad switches to the other item's image, so the colour must have
		// changed.
		idle(3100);
		assertNotEquals(first, color(ad));
		// Yellow means the ad now shows Tower Run. The tap either opens that item's detail screen
		// or starts the download and install of com.example.sea.apk.
		boolean tower = color(ad) == Color.YELLOW;
		tap(ad, place.x, place.y);
		assertFalse(window.isShowing());
		if (tower) {
			assertTrue(shadowOf(world.app).getNextStartedActivity().getStringExtra(Constants.EXTRA_ITEM).contains("Tower Run"));
		} else {
			until(() -> shadowOf(world.app).peekNextStartedActivity() != null);
			assertTrue(shadowOf(world.app).getNextStartedActivity().getData().getPath().endsWith("com.example.sea.apk"));
		}
	}

	/** Saves the fixture's items; only item 2's float image is ready. */
	private void oneReady() throws Exception {
		// Saves every fixture item without running the item download, so no float image exists
		// yet.
		JSONArray items = new JSONArray(DetailFixture.ITEMS);
		for (int i = 0; i < items.length(); i++) {
			AppInfo item = new AppInfo();
			item.fromJson(items.getJSONObject(i));
			DensityUtil.saveItem(world.app, item);
		}
		// Copies the served float2.png into item 2's float image path, which makes item 2 the only
		// one with a ready image.
		write(floatImage(2), read(new File(world.served, "float2.png")));
	}

	@Test
	public void theFullWindowAndTheDialogCloseAfterTheirTimeOrByBackAndHandOnToReadyItemsNotShown() throws Exception {
		oneReady();
		// The full window fills the screen. After 3.1 seconds it gives way to a wrap-content float
		// showing item 2's grey image.
		window.showFullWindow(item(2));
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, last(windows()).getLayoutParams().width);
		idle(3100);
		View next = last(windows());
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, next.getLayoutParams().width);
		assertEquals(Color.GRAY, color(next));
		window.dismissWindow(1);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog shows the same grey image in its PanelView. Whether it closes after 3.1
		// seconds or by cancel, no float window follows it.
		window.showDialog(host, item(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Color.GRAY, color(find(dialog.getWindow().getDecorView(), PanelView.class, null)));
		idle(3100);
		assertFalse(dialog.isShowing() || window.isShowing());
		window.showDialog(host, item(2));
		ShadowDialog.getLatestDialog().cancel();
		assertFalse(window.isShowing());
		window.showFullWindow(item(2));
		assertTrue(window.isShowing());
	}
}
