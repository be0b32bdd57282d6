/*
 * Runs the SDK under Robolectric with native graphics, one test per part: gallery, download2,
 * download3, detail, screens and sidebar. Each test serves files through a StandInServer or a
 * fixture and calls the SDK's public entry points. It then waits with until or await, which pump
 * the main looper while the SDK's own threads work. Helpers further down play the system's part:
 * they run services the SDK only asks for, post touches, and set the network, process importance
 * and installed packages. Static SDK state, such as NetworkUtils' view maps and the singletons
 * newProcess clears, carries from step to step, so the steps depend on their order.
 */
package com.vellafen.game.android.oxYouMi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.vellafen.game.android.oxYouMi.core.FloatWindow;
import com.vellafen.game.android.oxYouMi.core.Jote;
import com.vellafen.game.android.oxYouMi.gallery.NoScrollGridView;
import com.vellafen.game.android.oxYouMi.ui.detail.FloatView;
import com.vellafen.game.android.oxYouMi.ui.detail.PanelView;
import com.vellafen.game.android.oxYouMi.ui.detail.ThumbnailStrip;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.vellafen.game.android.oxYouMi.core.CacheManager;
import com.vellafen.game.android.oxYouMi.core.Constants;
import com.vellafen.game.android.oxYouMi.core.DetailFixture;
import com.vellafen.game.android.oxYouMi.core.NetUtils;
import com.vellafen.game.android.oxYouMi.core.SystemEventReceiver;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.download4.TaskManager;
import com.vellafen.game.android.oxYouMi.remote.AdManager;
import com.vellafen.game.android.oxYouMi.remote.ApiClient;
import com.vellafen.game.android.oxYouMi.remote.ConfigClient;
import com.vellafen.game.android.oxYouMi.remote.ItemRecord;
import com.vellafen.game.android.oxYouMi.remote.StateReporter;
import com.vellafen.game.android.oxYouMi.download2.DownloadListener;
import com.vellafen.game.android.oxYouMi.download2.DownloadManager;
import com.vellafen.game.android.oxYouMi.download2.DownloadTask;
import com.vellafen.game.android.oxYouMi.download2.FileDownloader;
import com.vellafen.game.android.oxYouMi.download3.DatabaseHelper;
import com.vellafen.game.android.oxYouMi.download3.DownloadHelper;
import com.vellafen.game.android.oxYouMi.download3.ImageLoader;
import com.vellafen.game.android.oxYouMi.gallery.CoverGallery;
import com.vellafen.game.android.oxYouMi.n.Pwdf;
import com.vellafen.game.android.oxYouMi.n.bean.AppInfo;
import com.vellafen.game.android.oxYouMi.n.util.AppUtils;
import com.vellafen.game.android.oxYouMi.n.util.FileUtils;
import com.vellafen.game.android.oxYouMi.n.util.NetworkUtils;
import android.widget.Button;
import android.widget.ListView;

import com.vellafen.game.android.oxYouMi.download.DownloadStarter;
import com.vellafen.game.android.oxYouMi.download.RecordStore;
import com.vellafen.game.android.oxYouMi.floating.ChoicePanel;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.sdk.ActionReporter;
import com.vellafen.game.android.oxYouMi.sdk.ConfigManager;
import com.vellafen.game.android.oxYouMi.sdk.SettingsActivity;
import com.vellafen.game.android.oxYouMi.sdk.SideBarFixture;
import com.vellafen.game.android.oxYouMi.sdk.Tb;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host app: starts each part of the SDK from its entry point on data made here, lets
 * the system's part run, prints what happened and writes a PNG of each screen under
 * target/screens/. Run with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

	/**
	 * Three 200×200 solid squares feed a CoverGallery in a plain activity; the selection is
	 * printed before and after a leftward fling, and a PNG is saved.
	 */
	@Test
	public void gallery() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CoverGallery gallery = new CoverGallery(host, 200);
		List items = new ArrayList();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int color : colors) {
			items.add(solid(200, 200, color));
		}
		gallery.setItems(items);
		gallery.setBitmaps(solid(20, 20, Color.GRAY), solid(20, 20, Color.BLACK));
		// The fixed 480×300 size matters for screen(): Bitmap.createBitmap rejects a zero width or
		// height, which an unmeasured view would have.
		host.setContentView(gallery, new ViewGroup.LayoutParams(480, 300));
		// Two seconds of looper time let the layout pass run, so the count and selection printed
		// next come from a laid-out gallery.
		idle();
		System.out.println("gallery: " + gallery.getCount() + " items, selected " + gallery.getSelectedItemPosition());
		// Item 1 is set to yellow before the fling, so the change can be seen in the PNG if the
		// gallery redraws that item.
		gallery.setItemBitmap(solid(200, 200, Color.YELLOW), 1);
		// From x 400 to x 100, fling passes a velocity of (100 − 400) × 20 = −6000 px/s, a move to
		// the left.
		fling(gallery, 400, 100);
		System.out.println("gallery: after a fling to the left, selected " + gallery.getSelectedItemPosition());
		screen(gallery, "gallery");
	}

	@Test
	public void download2() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File served = new File(app.getCacheDir(), "served");
		// random seeds with the size, so these 300000 bytes are the same on every run, and the
		// later Arrays.equals compares against a known payload.
		byte[] data = random(300000);
		write(new File(served, "app.bin"), data);
		StandInServer server = new StandInServer(served).start();
		try {
			// Called once before any task starts; its return value is not used here.
			DownloadManager.getInstance(app);
			final DownloadTask task = new DownloadTask(server.url("app.bin"), new File(app.getFilesDir(), "app.bin"), 0);
			task.setListener(new PrintingListener());
			task.start();
			// Blocks for up to 20 s of real time until the task reports state 4, running
			// main-looper messages meanwhile so that anything the task posts to the main thread
			// gets through.
			until(() -> task.getState() == 4);
			System.out.println("download2: " + task + ", " + task.getFile().length() + " bytes on disk");

			// a download cut off by the end of its process: the first 100000 bytes are in the temp file
			File cutOff = new File(app.getFilesDir(), "cut.bin");
			// Concatenating the File with TEMP_SUFFIX uses its path, so the first 100000 of the
			// 300000 bytes already sit beside cut.bin when the task with third argument 1 starts.
			write(new File(cutOff + Constants.TEMP_SUFFIX), Arrays.copyOf(data, 100000));
			final DownloadTask resumed = new DownloadTask(server.url("app.bin"), cutOff, 1);
			resumed.setListener(new PrintingListener());
			resumed.start();
			until(() -> resumed.getState() == 4);
			// last(server.received) is the newest request the server logged, so its range header
			// belongs to the resumed task; Arrays.equals then checks the whole joined file byte
			// for byte.
			System.out.println("download2: resumed with Range " + last(server.received).headers.get("range") + ": "
					+ resumed + ", same bytes " + Arrays.equals(data, read(cutOff)));

			final File copy = new File(app.getFilesDir(), "copies/app.bin");
			// This handler's messages run only when the main looper is pumped, which the until
			// below does; its print shows message.what and the copy's size at that moment.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
					System.out.println("download2: copied, message " + message.what + ", " + copy.length() + " bytes");
				}
			};
			// The source is the first task's finished local file, and the message is pre-built
			// with what 7 and this handler as its target.
			new FileDownloader().download(task.getFile().getPath(), copy.getPath(), handler, handler.obtainMessage(7));
			// Ends when the copy holds all 300000 bytes of data.
			until(() -> copy.length() == data.length);
		} finally {
			// Runs even when an until times out with an AssertionError, so the server is stopped
			// after a failure too.
			server.stop();
		}
	}

	@Test
	public void download3() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A folder under the working directory's target folder rather than the app cache;
		// serveApps writes app.apk, resume.apk, broken.apk and icon.png there.
		File served = new File("target/download3");
		// serveApps runs aapt, so this test needs aapt on the PATH and framework-res.apk at the
		// path apk() names; otherwise it throws.
		byte[] whole = serveApps(served);
		StandInServer server = new StandInServer(served).start();
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			// Each row puts its bar, percent text and action text into NetworkUtils' static maps
			// under its URL, so the rows must exist before the downloads they show.
			LinearLayout list = new LinearLayout(host);
			list.setOrientation(LinearLayout.VERTICAL);
			String url = server.url("app.apk");
			list.addView(row(host, url, "Promoted app"));
			list.addView(row(host, server.url("other.apk"), "Other app"));
			host.setContentView(list, new ViewGroup.LayoutParams(500, 130));

			// Called before online(true); the printed toast and whether a service start was
			// recorded show how the helper acts before a Wi-Fi network is set here.
			DownloadHelper.startDownloadService(host, url, 7, "app 7", "com.example.promoted");
			System.out.println("download3, no network: toast \"" + ShadowToast.getTextOfLatestToast() + "\", service started: "
					+ (shadowOf(app).getNextStartedService() != null));

			online(true);
			// download pops the service start that the helper recorded and runs that service by
			// hand, because Robolectric only records such starts.
			download(host, url, 7);
			// This is the same ProgressBar instance that row() put in the map for this URL, so its
			// progress is whatever the SDK set on it.
			final ProgressBar bar = (ProgressBar) NetworkUtils.progressBars.get(url);
			// Waits up to 30 s for half the download, then saves a PNG of the rows mid-transfer.
			await(() -> bar.getProgress() >= 50, 30000);
			screen(list, "download3-progress");
			// 7 is the id given to download(); a notification under that id ends the wait for the
			// first job.
			await(() -> notification(7) != null, 30000);
			// Prints the request methods and Range headers, the bar, the folder listing, a byte
			// comparison with the served APK, the notification title and the last path segment of
			// the intent its content intent wraps.
			System.out.println("download3: requests " + ranges(server, "/app.apk") + ", bar " + bar.getProgress() + "% visible "
					+ (bar.getVisibility() == View.VISIBLE) + ", files " + Arrays.asList(kept(7, "").list()) + ", same as served "
					+ Arrays.equals(whole, Files.readAllBytes(kept(7, "app.apk").toPath())) + ", notification \""
					+ notification(7).extras.get(Notification.EXTRA_TITLE) + "\" opens "
					+ shadowOf(notification(7).contentIntent).getSavedIntent().getData().getLastPathSegment());
			screen(list, "download3-done");

			// cutAfter is 30000 for the first attempt and back to −1 for the second; the wait
			// below expects exactly 30000 bytes in folder 8's resume.apks.
			server.cutAfter = 30000;
			download(host, server.url("resume.apk"), 8);
			await(() -> kept(8, "resume.apks").length() == 30000, 10000);
			// A 1.5 s real-time pause after the partial file reaches 30000 bytes, before the limit
			// is lifted and the same id-8 download starts again.
			Thread.sleep(1500);
			server.cutAfter = -1;
			download(host, server.url("resume.apk"), 8);
			await(() -> notification(8) != null, 30000);
			System.out.println("download3, cut after 30000 bytes, started again: requests " + ranges(server, "/resume.apk")
					+ ", same as served " + Arrays.equals(whole, Files.readAllBytes(kept(8, "resume.apk").toPath())));

			// broken.apk is the first whole.length / 2 bytes of the APK; the wait ends once the
			// server has seen 4 requests for it and folder 9 is empty.
			download(host, server.url("broken.apk"), 9);
			await(() -> server.receivedOn("/broken.apk").size() == 4 && kept(9, "").list().length == 0, 30000);
			System.out.println("download3, half an APK: requests " + ranges(server, "/broken.apk") + ", files left "
					+ Arrays.asList(kept(9, "").list()) + ", notification " + notification(9));

			// Registers a launcher activity for com.example.installed and adds it to
			// FileUtils.installedPackages, so both the package manager and FileUtils see the first
			// list entry's package as installed.
			install("com.example.installed");
			list.addView(row(host, server.url("installed.apk"), "Installed app"));
			list.addView(row(host, server.url("broken.apk"), "Broken app"));
			// A 100-byte broken.apk now lies in folder 9 before the clicks; 9 is the id the fourth
			// list entry carries.
			Files.write(kept(9, "broken.apk").toPath(), Arrays.copyOf(whole, 100));
			// Entries by position: 0 is the installed package with id 6, 1 is other.apk with id
			// 10, 2 is app.apk with id 7 (fully fetched above), and 3 is broken.apk with id 9. The
			// last three use com.example.promoted.
			List apps = Arrays.asList(info(server.url("installed.apk"), "com.example.installed", 6), info(server.url("other.apk"), 10),
					info(url, 7), info(server.url("broken.apk"), 9));
			// Each click's result is read with getNextStartedActivity, which also removes it, so
			// one click's activity never shows up for the next; with no activity, the next
			// recorded service start is printed.
			for (int i = 0; i < apps.size(); i++) {
				new DownloadHelper().handleItemClick(i, host, apps);
				Intent started = shadowOf(app).getNextStartedActivity();
				// appTitle holds the URL here, since info() stores the URL in that field.
				System.out.println("download3, click on " + ((AppInfo) apps.get(i)).appTitle + ": "
						+ (started != null ? started : shadowOf(app).getNextStartedService()));
			}

			SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
			// Counts the rows of table f before and after deleteDownload(7); the print shows the
			// change for id 7.
			long before = DatabaseUtils.queryNumEntries(db, "f");
			DownloadHelper.deleteDownload(host, 7);
			System.out.println("download3: deleteDownload(7), finished rows " + before + " -> " + DatabaseUtils.queryNumEntries(db, "f"));
			db.close();
			final List messages = new ArrayList();
			// The Handler.Callback adds each message's what and returns the true from List.add, so
			// the handler treats each message as handled.
			new ImageLoader().loadImage(server.url("icon.png"), 7, new Handler(Looper.getMainLooper(), m -> messages.add(m.what)));
			await(() -> messages.size() > 0, 10000);
			// Decodes folder 7's icon.png; the served icon is 48×48, so the printed size can be
			// checked against that.
			Bitmap icon = android.graphics.BitmapFactory.decodeStream(new FileInputStream(kept(7, "icon.png")));
			System.out.println("download3: image message " + messages + ", kept " + icon.getWidth() + "x" + icon.getHeight());
		} finally {
			server.stop();
		}
	}

	/**
	 * Sums the sizes passed to onProgress, so each state change prints the bytes seen so far; each
	 * task gets its own listener, which keeps the totals apart.
	 */
	static class PrintingListener implements DownloadListener {
		long bytes;

		@Override
		public void onProgress(DownloadTask task, long size) {
			bytes += size;
		}

		@Override
		public void onStateChanged(DownloadTask task, int state) {
			System.out.println("download2: state " + state + " after " + bytes + " bytes of " + task.getUrl());
		}
	}

	@Test
	public void detail() throws Exception {
		// DetailFixture supplies the app, its server, the api record and the served folder;
		// world.stop in the finally block runs whatever happens in between.
		DetailFixture world = new DetailFixture();
		Application app = world.app;
		try {
			// job 1 and 2: the cache update fetches the cache file, applies it and runs the item refresh
			CacheManager.getInstance().update(app, false);
			until(() -> DensityUtil.getFile(app, com.vellafen.game.android.oxYouMi.core.util.Constants.FLOAT_IMAGE_FILE, 2).exists());
			// Needs exactly two TaskManager tasks, all at state 4. allDone alone returns true for
			// an empty list, hence the size check.
			until(() -> TaskManager.getInstance().getTasks().size() == 2 && allDone(TaskManager.getInstance().getTasks()));
			System.out.println("detail: cache path \"" + DensityUtil.getCachePath(app) + "\", saved items:");
			// Lists the saved items with the length of each float image file; File.length gives 0
			// for a file that does not exist.
			for (Object item : DensityUtil.loadItems(app)) {
				com.vellafen.game.android.oxYouMi.remote.AppInfo info = (com.vellafen.game.android.oxYouMi.remote.AppInfo) item;
				System.out.println("detail:   " + info.id + " " + info.title + ", float image "
						+ DensityUtil.getFile(app, com.vellafen.game.android.oxYouMi.core.util.Constants.FLOAT_IMAGE_FILE, info.id).length() + " bytes");
			}
			// Counts /api requests before and after a second update. A fixed 500 ms sleep is used
			// because the expected growth may be zero, which an until could not wait for.
			int apiCalls = world.server.receivedOn("/api").size();
			CacheManager.getInstance().update(app, false);
			Thread.sleep(500);
			System.out.println("detail: a second update within 5 minutes asks the API server "
					+ (world.server.receivedOn("/api").size() - apiCalls) + " times");

			// job 3: the clients and the reports
			ApiClient.getInstance(app).fetchResult("com.example.tower");
			// fetchConfig's map holds an ItemRecord array under the class name; taking [0] fails
			// if that array is empty.
			HashMap config = ConfigClient.getInstance(app).fetchConfig(com.vellafen.game.android.oxYouMi.core.util.Constants.RECOMMEND_KEY,
					"com.example.tower");
			System.out.println("detail: recommendations " + ((ItemRecord[]) config.get(ItemRecord.class.getName()))[0].title);
			// reportCode is 1 for the first report and 0 for the second. The first wait needs the
			// pending-reports string to be non-empty; the second needs it empty and two reports
			// received.
			world.api.reportCode = 1;
			AdManager.getInstance().report(app, 1, 3);
			until(() -> DensityUtil.getPendingReports(app).length() > 0);
			world.api.reportCode = 0;
			AdManager.getInstance().report(app, 2, 1);
			until(() -> DensityUtil.getPendingReports(app).length() == 0 && world.api.reports.size() == 2);
			System.out.println("detail: reports received " + world.api.reports);
			// The wait after StateReporter's report ends once the api has recorded two states.
			new StateReporter().report(app);
			until(() -> world.api.states.size() == 2);
			System.out.println("detail: states received " + world.api.states);

			// job 4: download4 resumes a cut-off APK, keeps a failed one for the next process, drops finished ones
			File apk = new File(app.getFilesDir(), "tower.apk");
			// A 10000-byte head of the served tower.apk is written as apk + ".tmp" before the
			// DownloadTask2 with third argument 1 is started for the same file.
			write(new File(apk + ".tmp"), Arrays.copyOf(read(new File(world.served, "tower.apk")), 10000));
			DownloadTask2 resumed = new DownloadTask2(world.server.url("tower.apk"), apk, 1);
			NetUtils.startOrAttach(app, resumed, null);
			DownloadTask2 missing = new DownloadTask2(world.server.url("gone.apk"), new File(app.getFilesDir(), "gone.apk"), 0);
			NetUtils.startOrAttach(app, missing, null);
			// The wait ends when the resumed task is at state 4 and the other task is at state 5.
			until(() -> resumed.getState() == 4 && missing.getState() == 5);
			// getPackageArchiveInfo parses the finished file as an APK and returns null when it
			// cannot, which would make this line throw.
			System.out.println("detail: resumed with Range " + last(world.server.receivedOn("/tower.apk")).headers.get("range") + ", "
					+ app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName + " complete; failed " + missing);
			// newProcess sets TaskManager's static instance to null, so getInstance(app) builds a
			// new one, and the print shows what that instance loads back.
			newProcess(TaskManager.class);
			System.out.println("detail: a new process reloads " + TaskManager.getInstance(app).getTasks());

			// job 5: an item's APK, its notification and install, then the package-added event
			com.vellafen.game.android.oxYouMi.remote.AppInfo tower = (com.vellafen.game.android.oxYouMi.remote.AppInfo) DensityUtil.loadItems(app).get(0);
			DensityUtil.startDownload(app, tower);
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			// get(0) is the first posted notification; it throws if none was posted.
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			System.out.println("detail: APK downloaded, notification \"" + done.extras.get(Notification.EXTRA_TEXT) + "\", install "
					+ install.getData() + " " + install.getType());
			// The listener is added before onReceive is called directly with ACTION_PACKAGE_ADDED
			// and data package:<name>, the form the system sends when a package is added.
			SystemEventReceiver.addListener(item -> System.out.println("detail: package added for item " + item.id));
			new SystemEventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + tower.packageName)));
		} finally {
			world.stop();
		}
	}

	/**
	 * Makes DeviceWallpaper the WallpaperManager shadow for this test only.
	 */
	@Test
	@Config(shadows = HostExample.DeviceWallpaper.class)
	public void screens() throws Exception {
		DetailFixture world = new DetailFixture();
		Application app = world.app;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The FloatWindow singleton is fetched before the refresh, so its showing state can be
		// polled.
		FloatWindow window = FloatWindow.getInstance(app);
		try {
			// job 4: the cache refresh ends in a float ad
			CacheManager.getInstance().update(app, false);
			until(() -> window.isShowing());
			// windows() keeps only FloatView instances, in the window manager's list order, and
			// last takes the final one.
			FloatView ad = (FloatView) last(windows());
			// The LayoutParams object is read once here; the prints below read its x and y again.
			WindowManager.LayoutParams place = window.getLayoutParams();
			System.out.println("screens: the refresh ends in a float ad at " + place.x + "," + place.y + ", " + ad.getWidth() + "x" + ad.getHeight());
			// The decor view is drawn first, with every float window on top at its x and y.
			screen(host.getWindow().getDecorView(), "float-view", windows().toArray(new View[0]));

			// job 3: a drag moves the float ad; it closes after displaySeconds and the next ready item shows
			touch(ad, MotionEvent.ACTION_DOWN, 100, 100, place.x, place.y);
			touch(ad, MotionEvent.ACTION_MOVE, 160, 40, place.x, place.y);
			touch(ad, MotionEvent.ACTION_UP, 100, 100, place.x, place.y);
			System.out.println("screens: dragged by 60,-60 to " + place.x + "," + place.y + ", still showing " + window.isShowing());
			// Two idle() calls run four seconds of looper clock, the time the print refers to.
			idle();
			idle();
			System.out.println("screens: after 4 s the next ready item shows: " + window.isShowing() + ", " + windows().size() + " window");
			// The tap passes the window's place, so the raw point lies on screen at the ad's
			// middle.
			tap(ad, place.x, place.y);
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			// An intent with a component is printed as the detail screen and one without as the
			// install path; this choice only picks the wording.
			System.out.println("screens: a tap " + (shadowOf(app).getNextStartedActivity().getComponent() != null ? "opens the detail screen"
					: "downloads the APK, then installs it") + "; no item left to show: " + !window.isShowing());
			List items = DensityUtil.loadItems(app);
			com.vellafen.game.android.oxYouMi.remote.AppInfo tower = (com.vellafen.game.android.oxYouMi.remote.AppInfo) items.get(0);
			com.vellafen.game.android.oxYouMi.remote.AppInfo sea = (com.vellafen.game.android.oxYouMi.remote.AppInfo) items.get(1);
			window.showFullWindow(tower);
			// 100 ms of looper time lets the full window lay out before it is drawn.
			idle(100);
			screen(host.getWindow().getDecorView(), "full-window", windows().toArray(new View[0]));
			tap(last(windows()));
			// This intent is reused for the Jote build below, so the detail screen starts from the
			// same intent that the full-window tap produced.
			Intent detail = shadowOf(app).getNextStartedActivity();
			System.out.println("screens: full window tapped, opens " + detail.getComponent().getShortClassName());
			window.showDialog(host, sea);
			// getLatestDialog returns the dialog that showDialog just created; the tap goes to the
			// PanelView inside it.
			Dialog dialog = ShadowDialog.getLatestDialog();
			idle(100);
			screen(dialog.getWindow().getDecorView(), "dialog");
			tap(find(dialog.getWindow().getDecorView(), PanelView.class, null));
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			System.out.println("screens: dialog tapped, closed " + !dialog.isShowing() + ", installs " + shadowOf(app).getNextStartedActivity().getData());

			// job 1: the detail screen
			Jote jote = Robolectric.buildActivity(Jote.class, detail).setup().get();
			View root = jote.findViewById(android.R.id.content);
			// Waits for item 1's screenshot file, lets two seconds of looper time pass, then waits
			// for the grid to show and for item 3's icon file.
			until(() -> DensityUtil.getFile(app, "1_screenshot.png", 1).exists());
			idle();
			until(() -> find(root, NoScrollGridView.class, null).getVisibility() == View.VISIBLE && DensityUtil.getFile(app, "icon.png", 3).exists());
			NoScrollGridView grid = find(root, NoScrollGridView.class, null);
			// A null key returns the first TextView in tree order, and "Size" returns the first
			// whose text contains it. The strip always has two children, because ThumbnailStrip
			// adds two ImageViews in its constructor whether or not they are shown.
			System.out.println("screens: detail of " + find(root, TextView.class, null).getText() + ", " + find(root, TextView.class, "Size").getText()
					+ ", strip of " + ((ViewGroup) find(root, ThumbnailStrip.class, null)).getChildCount() + " screenshots");
			screen(root, "detail");
			// The description view is the first TextView whose text contains the item's
			// description.
			TextView description = find(root, TextView.class, tower.description);
			tap(description);
			screen(root, "detail-expanded");
			// Max lines are read after the first tap and again after the second, so the print
			// shows the expanded value and the value it returns to.
			int expanded = description.getMaxLines();
			tap(description);
			System.out.println("screens: description tapped: max lines " + expanded + ", again: " + description.getMaxLines());
			View strip = find(root, ThumbnailStrip.class, null);
			// Child 1 is the strip's second ImageView; its click passes index 1 to the strip's
			// callback.
			tap(((ViewGroup) strip).getChildAt(1));
			CoverGallery preview = find(root, CoverGallery.class, null);
			System.out.println("screens: screenshot 2 tapped, preview shown " + preview.isShown() + " at " + preview.getSelectedItemPosition());
			screen(root, "preview");
			tap(preview);
			System.out.println("screens: preview tapped, shown " + preview.isShown());
			// Scrolls to the bottom so the grid is on screen for the PNG.
			find(root, ScrollView.class, null).fullScroll(View.FOCUS_DOWN);
			idle(100);
			System.out.println("screens: grid of " + grid.getCount() + " recommendations");
			screen(root, "grid");

			// job 2: the action button, favourite, share, more, a recommendation, back
			TextView action = find(root.findViewWithTag(1), TextView.class, "");
			tap(root.findViewWithTag(1));
			// The label is copied right after the tap and read again once an activity start is
			// recorded, so two states of the button are printed.
			String seen = action.getText().toString();
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			System.out.println("screens: action \"" + seen + "\", then \"" + action.getText() + "\", install started");
			// Clears recorded starts so the next peek waits for the second tap's start, not the
			// first tap's.
			shadowOf(app).clearNextStartedActivities();
			tap(root.findViewWithTag(1));
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			System.out.println("screens: tapped again: " + shadowOf(app).getNextStartedActivity().getType());
			// installed() registers the package and a launcher activity before the package-added
			// event is delivered by calling onReceive.
			installed(app, tower.packageName);
			new SystemEventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + tower.packageName)));
			idle(100);
			tap(root.findViewWithTag(1));
			System.out.println("screens: installed, \"" + action.getText() + "\" launches " + shadowOf(app).getNextStartedActivity().getComponent());
			tap(root.findViewWithTag(2));
			System.out.println("screens: favourite: " + ShadowToast.getTextOfLatestToast());
			tap(root.findViewWithTag(3));
			// The share start is recorded on the activity, not the application, so it is read from
			// shadowOf(jote); the chooser wraps the real intent in EXTRA_INTENT.
			Intent chooser = shadowOf(jote).getNextStartedActivity();
			System.out.println("screens: share: " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
			// The /config count is taken before the more button is tapped, so the wait can see a
			// new request.
			int asked = world.server.receivedOn("/config").size();
			tap(root.findViewWithTag(4));
			until(() -> world.server.receivedOn("/config").size() > asked && grid.getVisibility() == View.VISIBLE);
			System.out.println("screens: more: recommendations loaded again, " + grid.getCount());
			idle(100);
			View row = grid.getChildAt(0);
			// left and top are 0, so the points are in grid coordinates, 20 px inside the first
			// child's corner.
			touch(grid, MotionEvent.ACTION_DOWN, row.getLeft() + 20, row.getTop() + 20, 0, 0);
			touch(grid, MotionEvent.ACTION_UP, row.getLeft() + 20, row.getTop() + 20, 0, 0);
			idle();
			System.out.println("screens: recommendation tapped, shows " + find(root, TextView.class, null).getText());
			// After the first back press, the content view is read again, strip child 0 is tapped,
			// and two more back presses follow, each with its effect printed.
			jote.onBackPressed();
			View first = jote.findViewById(android.R.id.content);
			tap(((ViewGroup) find(first, ThumbnailStrip.class, null)).getChildAt(0));
			jote.onBackPressed();
			System.out.println("screens: back shows " + find(first, TextView.class, null).getText() + "; back closes the preview: "
					+ !find(first, CoverGallery.class, null).isShown());
			jote.onBackPressed();
			System.out.println("screens: back again finishes: " + jote.isFinishing());
		} finally {
			world.stop();
		}
	}

	/**
	 * Returns true for an empty list, so callers that need tasks must also check the count.
	 */
	static boolean allDone(List tasks) {
		for (Object task : tasks) {
			if (((DownloadTask2) task).getState() != 4) {
				return false;
			}
		}
		return true;
	}

	/** Forgets the singletons of these classes, as a new process of the host would. */
	public static void newProcess(Class... classes) throws Exception {
		for (Class type : classes) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Waits for a background job, running the main looper meanwhile; fails after 20 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// Wraps await with a 20000 ms limit and turns a timeout into an AssertionError, which ends
		// the test.
		if (!await(done, 20000)) {
			throw new AssertionError("timed out");
		}
	}

	public static byte[] random(int size) {
		byte[] data = new byte[size];
		// The seed is the size, so a given size yields the same bytes on every run.
		new Random(size).nextBytes(data);
		return data;
	}

	public static void write(File file, byte[] data) throws IOException {
		// getParentFile is null for a bare file name, so file must include a parent path.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	public static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static <T> T last(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list.
		return list.get(list.size() - 1);
	}

	/** A host row for a download: title, the ProgressBar, its percent and the action text, put in NetworkUtils' maps. */
	public static LinearLayout row(Context context, String url, String title) {
		// Each call registers this row's views under the URL; a second row for the same URL
		// replaces the first row's entries.
		LinearLayout row = new LinearLayout(context);
		TextView label = new TextView(context);
		label.setText(title);
		row.addView(label, new LinearLayout.LayoutParams(140, 60));
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setVisibility(View.GONE);
		row.addView(bar, new LinearLayout.LayoutParams(200, 60));
		TextView percent = new TextView(context);
		percent.setVisibility(View.GONE);
		row.addView(percent, new LinearLayout.LayoutParams(60, 60));
		TextView action = new TextView(context);
		action.setText("Download");
		row.addView(action, new LinearLayout.LayoutParams(100, 60));
		NetworkUtils.progressBars.put(url, bar);
		NetworkUtils.progressTexts.put(url, percent);
		NetworkUtils.actionTexts.put(url, action);
		return row;
	}

	/** The host's list entry of an app, as DownloadHelper.handleItemClick reads it. */
	public static AppInfo info(String url, String packageName, int id) {
		// appDescription becomes "app " plus the id, e.g. "app 7", which download passes as the
		// title argument.
		AppInfo info = new AppInfo();
		info.appTitle = url;
		info.appIconUrl = packageName;
		info.appSize = id;
		info.appDescription = "app " + id;
		return info;
	}

	public static AppInfo info(String url, int id) {
		return info(url, "com.example.promoted", id);
	}

	/** Installs an app with a launcher activity, and tells download3 of it. */
	public static void install(String packageName) {
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = packageName;
		resolve.activityInfo.name = packageName + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolve);
		// FileUtils.installedPackages also gets the name, unlike installed(), which only touches
		// the package manager.
		FileUtils.installedPackages.add(packageName);
	}

	/** Starts download3's download of the URL as the host does, then plays the system's part for its service. */
	public static void download(Context host, String url, int id) {
		// info(url, id) gives the package com.example.promoted and the description "app <id>".
		AppInfo app = info(url, id);
		DownloadHelper.startDownloadService(host, url, id, app.appDescription, app.appIconUrl);
		// getNextStartedService removes the recorded start, so later reads see only newer ones;
		// startCommand(0, 1) then runs onStartCommand with flags 0 and start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(Pwdf.class, started).create().startCommand(0, 1);
	}

	/** The files download3's jobs fetch: app.apk (a real APK), resume.apk (the same), broken.apk (its first half), icon.png. */
	public static byte[] serveApps(File dir) throws Exception {
		byte[] whole = Files.readAllBytes(apk(dir, "app.apk", "com.example.promoted", 60000).toPath());
		Files.write(new File(dir, "resume.apk").toPath(), whole);
		// Integer division: an APK of 61237 bytes gives a broken.apk of 30618 bytes.
		Files.write(new File(dir, "broken.apk").toPath(), Arrays.copyOf(whole, whole.length / 2));
		FileOutputStream icon = new FileOutputStream(new File(dir, "icon.png"));
		// The quality value 100 is ignored for PNG, which is lossless.
		solid(48, 48, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, icon);
		icon.close();
		return whole;
	}

	public static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no notification with that id is posted.
		return shadowOf(manager).getNotification(id);
	}

	/** A file in download3's folder of the id, which is made if missing. */
	public static File kept(int id, String name) {
		// mkdirs runs on each call, so an empty folder exists for listing even before the SDK
		// writes anything.
		AppUtils.getStorageDir(id).mkdirs();
		return new File(AppUtils.getStoragePath(id), name);
	}

	/** The Range headers the stand-in was sent on a path. */
	public static List ranges(StandInServer server, String path) {
		List ranges = new ArrayList();
		for (StandInServer.Received request : server.receivedOn(path)) {
			// An entry reads, for example, "GET null" for a request sent without a Range header.
			ranges.add(request.method + " " + request.headers.get("range"));
		}
		return ranges;
	}

	/** Connects the device to Wi-Fi, or to no network. */
	public static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi NetworkInfo; mTypeName is set by reflection so that getTypeName
		// returns "WIFI".
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Passing null makes getActiveNetworkInfo return null.
		shadowOf(manager).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Runs the main looper's messages until the condition holds; false after the timeout. */
	public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// The limit is measured on the real clock, not the looper's, because the work being waited
		// for runs on other threads.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			// idle runs the main-looper tasks that are due, so callbacks posted by background work
			// are delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// 20 ms of real sleep between checks gives the other threads time to run; a timeout of
			// 0 or less returns false without checking even once.
			Thread.sleep(20);
		}
		return false;
	}

	/** A small real APK made with aapt, version 1.0, with an asset of the given size of random bytes. */
	public static File apk(File dir, String name, String packageName, int assetBytes) throws Exception {
		File work = new File(dir, name + ".src");
		File assets = new File(work, "assets");
		assets.mkdirs();
		byte[] data = new byte[assetBytes];
		new Random(assetBytes).nextBytes(data);
		Files.write(new File(assets, "data.bin").toPath(), data);
		File manifest = new File(work, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
				+ "\" android:versionCode=\"1\" android:versionName=\"1.0\"/>").getBytes());
		File apk = new File(dir, name);
		// aapt builds the APK from the manifest and assets against framework-res.apk at this fixed
		// path; inheritIO sends its output to the test console, and a non-zero exit throws.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IllegalStateException("aapt failed");
		}
		return apk;
	}

	/** The side bar: the host's init and startDisplay, then its six jobs against the stand-in. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void sidebar() throws Exception {
		// The fixture is started before anything else, and its server is stopped in the finally
		// block.
		final SideBarFixture f = new SideBarFixture().start();
		final Application app = f.app;
		try {
			// Storage is removed before the first startDisplay and mounted again before init, so
			// the two toasts come from different states.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			ConfigManager.getInstance(app).startDisplay(0, 300);
			say("1: no storage: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// init with an empty id and secret, then startDisplay; peek leaves the recorded
			// service start in place, unlike get.
			ConfigManager.getInstance(app).init("", "");
			ConfigManager.getInstance(app).startDisplay(0, 300);
			say("1: no app id: toast \"" + ShadowToast.getTextOfLatestToast() + "\", service started " + (shadowOf(app).peekNextStartedService() != null));
			// showIcon returns the service controller that is kept for the confirm step, where it
			// is destroyed by hand.
			ConfigManager.getInstance(app).init("demo-app", "demo-secret");
			ServiceController<Tb> tb = f.showIcon();
			say("1: init and startDisplay(0, 300): " + f.server.receivedOn("/ads").size() + " request, " + FloatWindowManager.dataList.size()
					+ " ads, Tb running, side icon at y " + f.iconY() + " from the centre");
			screen(f.icon().getRootView(), "sidebar-icon");
			// A second loadAdList(app, false) call; the printed request count shows whether it
			// reached the server again.
			say("1: again within 12 hours: " + com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.loadAdList(app, false).size() + " ads, requests " + f.server.receivedOn("/ads").size());

			SideBarFixture.drag(f.icon(), 300, 200);
			say("2: dragged to y 200: saved " + Arrays.toString(com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.getPosition(app)));
			// background() swaps the process importance that the activity manager reports; the
			// waits follow the icon out of view and back.
			background(app, true);
			SideBarFixture.waitFor(() -> !FloatWindowManager.isVisible());
			background(app, false);
			SideBarFixture.waitFor(() -> FloatWindowManager.isVisible());
			final View before = f.icon();
			say("2: host in the background and back: icon at y " + f.iconY());
			// Changing the qualifiers to 640×360 applies a new configuration; the wait ends when a
			// new icon view replaces the old one.
			RuntimeEnvironment.setQualifiers("w640dp-h360dp");
			SideBarFixture.waitFor(() -> f.icon() != null && f.icon() != before);
			say("2: screen 640 px wide: position reset to " + Arrays.toString(com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.getPosition(app)) + ", icon at y " + f.iconY());

			f.storePartial(2, 300);
			// The intent from the click's started activity is passed on to build SettingsActivity,
			// as the system would start it.
			f.icon().performClick();
			Intent open = shadowOf(app).getNextStartedActivity();
			ActivityController<SettingsActivity> panel = Robolectric.buildActivity(SettingsActivity.class, open).setup();
			// After item 3's icon file appears, 2.5 s of real time and 2 s of looper time pass
			// before the list is read.
			SideBarFixture.waitFor(() -> SideBarFixture.file(3, "icon.png").exists());
			Thread.sleep(2500);
			idle();
			View decor = panel.get().getWindow().getDecorView();
			ListView list = (ListView) HostExample.find(decor, ListView.class, null);
			// Collects the text of each visible row's first TextView into one string of quoted
			// values.
			String rows = "";
			for (int i = 0; i < list.getChildCount(); i++)
				rows += " \"" + ((TextView) HostExample.find(list.getChildAt(i), TextView.class, null)).getText() + "\"";
			say("3: icon tapped: " + open.getComponent().getShortClassName() + " (side " + open.getIntExtra("l", 0) + "), rows" + rows);
			screen(decor, "sidebar-panel");
			// The spin control is child 2 of the list's parent view.
			View spin = ((ViewGroup) list.getParent()).getChildAt(2);
			spin.performClick();
			SideBarFixture.waitFor(() -> f.server.receivedOn("/ads").size() == 2);
			say("3: spin button: list reloaded, requests " + f.server.receivedOn("/ads").size());
			// With no network, the spin click starts an activity, and its action is printed.
			online(false);
			spin.performClick();
			say("3: offline spin: opens " + shadowOf(app).getNextStartedActivity().getAction());
			online(true);

			// Clicks row 1 with position 1 and id 1; the wait ends when the reports hold "2,2".
			list.performItemClick(list.getChildAt(1), 1, 1);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,2"));
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(400002);
			say("4: ad 2 tapped: resumed with " + range(f, "game2.apk") + ", " + SideBarFixture.file(2, "game2.apk").length()
					+ " bytes, installs " + shadowOf(app).getNextStartedActivity().getData().getLastPathSegment() + ", notification \""
					+ done.extras.getString(Notification.EXTRA_TITLE) + "\", reports " + f.protocol.reports);
			// failRanges is set for game1.apk before the click. After at least three requests,
			// answer with null is set for that path, and the test waits for "2,1" in the reports.
			f.failRanges("game1.apk");
			list.performItemClick(list.getChildAt(0), 0, 0);
			SideBarFixture.waitFor(() -> f.server.receivedOn("/game1.apk").size() >= 3);
			f.server.answer("/game1.apk", null);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,1"));
			say("4: ad 1 tapped, its segment refused twice: " + f.server.receivedOn("/game1.apk").size() + " requests, reports " + f.protocol.reports);
			f.storePartial(3, 200);
			// loadAndDispatch(1) records a service start, which is popped here and run by hand as
			// DownloadStarter. loadAndDispatch(2) below is waited on through a second "2,1"
			// report, with no service run by the test.
			RecordStore.loadAndDispatch(1);
			Intent resume = shadowOf(app).getNextStartedService();
			Robolectric.buildService(DownloadStarter.class, resume).create().startCommand(0, 1);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,3"));
			say("4: loadAndDispatch(1): " + resume.getComponent().getShortClassName() + " resumed with " + range(f, "game3.apk"));
			f.storePartial(1, 100);
			RecordStore.loadAndDispatch(2);
			SideBarFixture.waitFor(() -> Collections.frequency(f.protocol.reports, "2,1") == 2);
			say("4: loadAndDispatch(2): resumed with " + range(f, "game1.apk") + ", reports " + f.protocol.reports);

			// Destroying the panel activity is followed by a wait for the icon to be back.
			panel.destroy();
			SideBarFixture.waitFor(() -> f.icon() != null);
			SideBarFixture.longPress(f.icon(), 150);
			View choice = f.window(ChoicePanel.class);
			say("5: panel closed, icon back; long press: choice panel " + (choice != null) + ", icon " + (f.icon() != null));
			idle();
			screen(choice, "sidebar-choice");
			// Key 2 is an Integer, so it matches only a view whose tag equals 2, never a text.
			HostExample.find(choice, Button.class, 2).performClick();
			say("5: cancel: choice panel " + (f.window(ChoicePanel.class) != null) + ", icon " + (f.icon() != null));
			SideBarFixture.longPress(f.icon(), 150);
			HostExample.find(f.window(ChoicePanel.class), Button.class, 1).performClick();
			// The stop is only recorded, so tb.destroy ends the service by hand; idle then gives
			// two seconds of looper time before the state is printed.
			Intent stopped = shadowOf(app).getNextStoppedService();
			tb.destroy();
			idle();
			say("5: confirm: stopped " + stopped.getComponent().getShortClassName() + "; 2 s later: choice panel "
					+ (f.window(ChoicePanel.class) != null) + ", icon " + (f.icon() != null));

			// reportCode is 1 for report (3,1) and 0 for (3,2); the second wait expects one entry
			// holding both, as "1,3;2,3".
			f.protocol.reportCode = 1;
			ActionReporter.getInstance().report(app, 3, 1);
			SideBarFixture.waitFor(() -> com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.getPreferences(app).contains("pending_report"));
			say("6: report (3,1) refused: kept \"" + com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.getPreferences(app).getString("pending_report", "") + "\"");
			f.protocol.reportCode = 0;
			ActionReporter.getInstance().report(app, 3, 2);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("1,3;2,3"));
			say("6: next report (3,2): the stand-in got " + f.protocol.reports.get(f.protocol.reports.size() - 1) + ", kept \""
					+ com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.getPreferences(app).getString("pending_report", "") + "\"");
		} finally {
			// Stops the fixture's server even after a failed wait.
			f.server.stop();
		}
	}

	static void say(String line) {
		System.out.println("sidebar " + line);
	}

	/**
	 * The Range header of the newest request for that file; throws if none was received.
	 */
	static String range(SideBarFixture f, String file) {
		List<StandInServer.Received> received = f.server.receivedOn("/" + file);
		return received.get(received.size() - 1).headers.get("range");
	}

	/** The host app's process in the background, or back in the foreground. */
	static void background(Application app, boolean background) {
		// One process entry with pid 1 for the app's package; only its importance changes between
		// background and foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	public static Bitmap solid(int width, int height, int color) {
		// ARGB_8888 filled with one colour; used for gallery items, small bitmaps and the served
		// PNG.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** A fling across the view from x1 to x2, then the main looper run until it settles. */
	public static void fling(View view, float x1, float x2) {
		long now = SystemClock.uptimeMillis();
		// Both events are at y 100 and 50 ms apart; the velocity passed is (x2 − x1) × 20 px/s,
		// and the cast fails for a view that is not a Gallery.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, 100, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x2, 100, 0);
		((android.widget.Gallery) view).onFling(down, up, (x2 - x1) * 20, 0);
		idle();
	}

	/**
	 * Runs the main looper for two seconds of its clock, a frame of 10 ms at a time, so that
	 * animations that post themselves again each frame come to their end.
	 */
	public static void idle() {
		// 2000 ms, that is, 200 steps of 10 ms.
		idle(2000);
	}

	public static void idle(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			// Each step moves the clock 10 ms and then runs at most 100 due tasks, so a task that
			// keeps posting itself with no delay cannot hold the loop forever.
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}

	/**
	 * Draws the view, then the windows over it at their places, onto a bitmap and writes it to
	 * target/screens/name.png.
	 */
	public static File screen(View view, String name, View... windows) throws Exception {
		// createBitmap throws for a zero width or height, so the view must be laid out first.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A white fill under the view makes its transparent parts come out white in the PNG.
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		for (View window : windows) {
			WindowManager.LayoutParams place = (WindowManager.LayoutParams) window.getLayoutParams();
			// Each window is drawn with the canvas moved to its x,y and moved back afterwards, so
			// windows do not shift each other.
			canvas.translate(place.x, place.y);
			window.draw(canvas);
			canvas.translate(-place.x, -place.y);
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
		return file;
	}

	/** The float ad windows shown. */
	public static List<View> windows() {
		List<View> windows = new ArrayList<View>();
		// Reads the window manager shadow's views and keeps only the FloatView ones.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof FloatView) {
				windows.add(view);
			}
		}
		return windows;
	}

	/** A touch at x,y of the view, which lies at left,top of the screen. */
	public static void touch(View view, int action, float x, float y, int left, int top) {
		long now = SystemClock.uptimeMillis();
		// The event is made at screen coordinates (left + x, top + y) and then shifted back by
		// left,top, so getX is x within the view while getRawX stays on screen. For example, left
		// 50 and x 100 give raw 150 and local 100.
		MotionEvent event = MotionEvent.obtain(now, now, action, left + x, top + y, 0);
		event.offsetLocation(-left, -top);
		view.dispatchTouchEvent(event);
		// Due looper tasks run after each event, so posted click handling finishes before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at the middle of the view. */
	public static void tap(View view) {
		tap(view, 0, 0);
	}

	/** A tap at the middle of the view, which lies at left,top of the screen. */
	public static void tap(View view, int left, int top) {
		// Integer halves: a view 101 px wide is tapped at x 50.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, left, top);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, left, top);
	}

	/** The first view of this type in the tree, whose text holds text when that is given. */
	public static <T extends View> T find(View root, Class<T> type, Object key) {
		// The key matches when it equals the view's tag or, for a String key on a TextView, when
		// the text contains it; with a null key, the first view of the type wins.
		if (type.isInstance(root) && (key == null || key.equals(root.getTag())
				|| key instanceof String && root instanceof TextView && ((TextView) root).getText().toString().contains((String) key))) {
			return type.cast(root);
		}
		// Searches depth-first in child order and returns the first hit; returns null when nothing
		// in the tree matches.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The wallpaper manager of a device whose launcher asks for no wallpaper height (0):
	 * Robolectric's own shadow of it does not load on SDK 35.
	 */
	@Implements(WallpaperManager.class)
	public static class DeviceWallpaper {
		@Implementation
		protected int getDesiredMinimumHeight() {
			return 0;
		}
	}

	/** Installs a package with a launcher activity on the device. */
	public static void installed(Application app, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		ShadowPackageManager manager = shadowOf(app.getPackageManager());
		// installPackage registers the PackageInfo; the .Main activity with its MAIN/LAUNCHER
		// filter lets a launch-intent lookup for the package find it.
		manager.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		manager.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		manager.addIntentFilterForActivity(main, filter);
	}
}
