package com.vellafen.game.android.oxYouMi;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.remote.ConfigClient;
import com.vellafen.game.android.oxYouMi.remote.ItemRecord;
import com.vellafen.game.android.oxYouMi.remote.StateReporter;
import com.vellafen.game.android.oxYouMi.download2.DownloadListener;
import com.vellafen.game.android.oxYouMi.download2.DownloadManager;
import com.vellafen.game.android.oxYouMi.download2.DownloadTask;
import com.vellafen.game.android.oxYouMi.download2.FileDownloader;
import com.vellafen.game.android.oxYouMi.gallery.CoverGallery;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
		host.setContentView(gallery, new ViewGroup.LayoutParams(480, 300));
		idle();
		System.out.println("gallery: " + gallery.getCount() + " items, selected " + gallery.getSelectedItemPosition());
		gallery.setItemBitmap(solid(200, 200, Color.YELLOW), 1);
		fling(gallery, 400, 100);
		System.out.println("gallery: after a fling to the left, selected " + gallery.getSelectedItemPosition());
		screen(gallery, "gallery");
	}

	@Test
	public void download2() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File served = new File(app.getCacheDir(), "served");
		byte[] data = random(300000);
		write(new File(served, "app.bin"), data);
		StandInServer server = new StandInServer(served).start();
		try {
			DownloadManager.getInstance(app);
			final DownloadTask task = new DownloadTask(server.url("app.bin"), new File(app.getFilesDir(), "app.bin"), 0);
			task.setListener(new PrintingListener());
			task.start();
			until(() -> task.getState() == 4);
			System.out.println("download2: " + task + ", " + task.getFile().length() + " bytes on disk");

			// a download cut off by the end of its process: the first 100000 bytes are in the temp file
			File cutOff = new File(app.getFilesDir(), "cut.bin");
			write(new File(cutOff + Constants.TEMP_SUFFIX), Arrays.copyOf(data, 100000));
			final DownloadTask resumed = new DownloadTask(server.url("app.bin"), cutOff, 1);
			resumed.setListener(new PrintingListener());
			resumed.start();
			until(() -> resumed.getState() == 4);
			System.out.println("download2: resumed with Range " + last(server.received).headers.get("range") + ": "
					+ resumed + ", same bytes " + Arrays.equals(data, read(cutOff)));

			final File copy = new File(app.getFilesDir(), "copies/app.bin");
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
					System.out.println("download2: copied, message " + message.what + ", " + copy.length() + " bytes");
				}
			};
			new FileDownloader().download(task.getFile().getPath(), copy.getPath(), handler, handler.obtainMessage(7));
			until(() -> copy.length() == data.length);
		} finally {
			server.stop();
		}
	}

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
		DetailFixture world = new DetailFixture();
		Application app = world.app;
		try {
			// job 1 and 2: the cache update fetches the cache file, applies it and runs the item refresh
			CacheManager.getInstance().update(app, false);
			until(() -> DensityUtil.getFile(app, com.vellafen.game.android.oxYouMi.core.util.Constants.FLOAT_IMAGE_FILE, 2).exists());
			until(() -> TaskManager.getInstance().getTasks().size() == 2 && allDone(TaskManager.getInstance().getTasks()));
			System.out.println("detail: cache path \"" + DensityUtil.getCachePath(app) + "\", saved items:");
			for (Object item : DensityUtil.loadItems(app)) {
				AppInfo info = (AppInfo) item;
				System.out.println("detail:   " + info.id + " " + info.title + ", float image "
						+ DensityUtil.getFile(app, com.vellafen.game.android.oxYouMi.core.util.Constants.FLOAT_IMAGE_FILE, info.id).length() + " bytes");
			}
			int apiCalls = world.server.receivedOn("/api").size();
			CacheManager.getInstance().update(app, false);
			Thread.sleep(500);
			System.out.println("detail: a second update within 5 minutes asks the API server "
					+ (world.server.receivedOn("/api").size() - apiCalls) + " times");

			// job 3: the clients and the reports
			ApiClient.getInstance(app).fetchResult("com.example.tower");
			HashMap config = ConfigClient.getInstance(app).fetchConfig(com.vellafen.game.android.oxYouMi.core.util.Constants.RECOMMEND_KEY,
					"com.example.tower");
			System.out.println("detail: recommendations " + ((ItemRecord[]) config.get(ItemRecord.class.getName()))[0].title);
			world.api.reportCode = 1;
			AdManager.getInstance().report(app, 1, 3);
			until(() -> DensityUtil.getPendingReports(app).length() > 0);
			world.api.reportCode = 0;
			AdManager.getInstance().report(app, 2, 1);
			until(() -> DensityUtil.getPendingReports(app).length() == 0 && world.api.reports.size() == 2);
			System.out.println("detail: reports received " + world.api.reports);
			new StateReporter().report(app);
			until(() -> world.api.states.size() == 2);
			System.out.println("detail: states received " + world.api.states);

			// job 4: download4 resumes a cut-off APK, keeps a failed one for the next process, drops finished ones
			File apk = new File(app.getFilesDir(), "tower.apk");
			write(new File(apk + ".tmp"), Arrays.copyOf(read(new File(world.served, "tower.apk")), 10000));
			DownloadTask2 resumed = new DownloadTask2(world.server.url("tower.apk"), apk, 1);
			NetUtils.startOrAttach(app, resumed, null);
			DownloadTask2 missing = new DownloadTask2(world.server.url("gone.apk"), new File(app.getFilesDir(), "gone.apk"), 0);
			NetUtils.startOrAttach(app, missing, null);
			until(() -> resumed.getState() == 4 && missing.getState() == 5);
			System.out.println("detail: resumed with Range " + last(world.server.receivedOn("/tower.apk")).headers.get("range") + ", "
					+ app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName + " complete; failed " + missing);
			newProcess(TaskManager.class);
			System.out.println("detail: a new process reloads " + TaskManager.getInstance(app).getTasks());

			// job 5: an item's APK, its notification and install, then the package-added event
			AppInfo tower = (AppInfo) DensityUtil.loadItems(app).get(0);
			DensityUtil.startDownload(app, tower);
			until(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			System.out.println("detail: APK downloaded, notification \"" + done.extras.get(Notification.EXTRA_TEXT) + "\", install "
					+ install.getData() + " " + install.getType());
			SystemEventReceiver.addListener(item -> System.out.println("detail: package added for item " + item.id));
			new SystemEventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + tower.packageName)));
		} finally {
			world.stop();
		}
	}

	static boolean allDone(List tasks) {
		for (Object task : tasks) {
			if (((DownloadTask2) task).getState() != 4) {
				return false;
			}
		}
		return true;
	}

	/** Connects the device to a Wi-Fi network, or leaves it without one. */
	public static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(manager).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Forgets the singletons of these classes, as a new process of the host would. */
	public static void newProcess(Class... classes) throws Exception {
		for (Class type : classes) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** A small real APK made with aapt, version 1.0, with an asset of random bytes. */
	public static File apk(File dir, String name, String packageName, int assetBytes) throws Exception {
		File work = new File(dir, name + ".src");
		write(new File(work, "AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ packageName + "\" android:versionCode=\"1\" android:versionName=\"1.0\"/>").getBytes());
		write(new File(work, "assets/data.bin"), random(assetBytes));
		File apk = new File(dir, name);
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", work + "/AndroidManifest.xml", "-A", work + "/assets",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IllegalStateException("aapt failed");
		}
		return apk;
	}

	/** Waits for a background job, running the main looper meanwhile; fails after 20 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static byte[] random(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	public static void write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	public static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	public static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** A fling across the view from x1 to x2, then the main looper run until it settles. */
	public static void fling(View view, float x1, float x2) {
		long now = SystemClock.uptimeMillis();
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
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + 2000;
		while (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}

	/** Draws the view onto a bitmap and writes it to target/screens/name.png. */
	public static File screen(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
		return file;
	}
}
