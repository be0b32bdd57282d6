package com.vellafen.game.android.oxYouMi.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.vellafen.game.android.oxYouMi.HostExample;
import com.vellafen.game.android.oxYouMi.download.DownloadTask;
import com.vellafen.game.android.oxYouMi.download.ImageLoader;
import com.vellafen.game.android.oxYouMi.download.RecordStore;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.sdk.cache.DataLoader;
import com.vellafen.game.android.oxYouMi.stubs.AdServerProtocol;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * The side bar's host, shared by HostExample and the tests (as a rule): storage, wifi and the permissions, the
 * SDK's statics of an earlier run cleared, the app id given, and the stand-in serving three ads
 * (positions 1 to 3: "Game red", "Game green", "Game blue", APKs made with aapt, solid icons).
 */
public class SideBarFixture extends ExternalResource {
	public Application app;
	public final File folder = new File("target/sidebar-server");
	public StandInServer server;
	public AdServerProtocol protocol;

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public SideBarFixture start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostExample.online(true);
		HostExample.newProcess(ConfigManager.class, ServerClient.class, AdController.class);
		AdController.window = null;
		AdController.items = null;
		setStaticField(FloatWindowManager.class, "visible", false);
		FloatWindowManager.dataList = null;
		DataLoader.data = null;
		new RecordStore(app);
		DownloadTask.progressMap.clear();
		DownloadTask.downloaders = new java.util.ArrayList();
		ImageLoader.loadingUrls.clear();
		ImageLoader.pendingUrls.clear();
		folder.mkdirs();
		FileWriter ads = new FileWriter(new File(folder, "ads.txt"));
		String[] names = { "red", "green", "blue" };
		int[] colors = { 0xffff0000, 0xff00ff00, 0xff0000ff };
		for (int i = 1; i <= 3; i++) {
			HostExample.apk(folder, "game" + i + ".apk", "com.example.game" + i, 0);
			FileOutputStream icon = new FileOutputStream(new File(folder, "icon" + i + ".png"));
			HostExample.solid(48, 48, colors[i - 1]).compress(Bitmap.CompressFormat.PNG, 100, icon);
			icon.close();
			ads.write(i + "|Game " + names[i - 1] + "|com.example.game" + i + "|game" + i + ".apk|icon" + i + ".png\n");
		}
		ads.close();
		server = new StandInServer(folder).start();
		protocol = new AdServerProtocol(server, new File(folder, "ads.txt"));
		server.answer("/ads", protocol);
		ConfigManager.getInstance(app).init("demo-app", "demo-secret");
		return this;
	}

	/** The host's start: startDisplay, Tb started as the system would, the side icon shown. */
	public ServiceController<Tb> showIcon() throws Exception {
		ConfigManager.getInstance(app).startDisplay(0, 300);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		ServiceController<Tb> tb = Robolectric.buildService(Tb.class, shadowOf(app).getNextStartedService()).create();
		waitFor(() -> icon() != null);
		return tb;
	}

	/** Runs the main looper 100 ms at a time (of its clock and of real time) until done, 30 s at most. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return done.call();
	}

	/** The latest shown window of the class (AbsoluteLayout: the side icon's; ChoicePanel), or null. */
	public View window(Class type) {
		View found = null;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
				found = view;
		return found;
	}

	public View icon() {
		View overlay = window(AbsoluteLayout.class);
		return overlay == null ? null : ((ViewGroup) overlay).getChildAt(0);
	}

	/** The side icon window's y, counted from the screen's centre. */
	public int iconY() {
		return ((WindowManager.LayoutParams) icon().getRootView().getLayoutParams()).y;
	}

	/** A touch on the view at screen height y. */
	public static void touch(View view, int action, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, y, 0));
	}

	/** A drag from y to toY, past the 100 ms after which the icon moves. */
	public static void drag(View view, int y, int toY) {
		touch(view, MotionEvent.ACTION_DOWN, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		touch(view, MotionEvent.ACTION_MOVE, toY);
		touch(view, MotionEvent.ACTION_UP, toY);
	}

	/** A press held still for more than a second (the SDK times it with the real clock). */
	public static void longPress(View view, int y) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Thread.sleep(1100);
		touch(view, MotionEvent.ACTION_MOVE, y);
		touch(view, MotionEvent.ACTION_UP, y);
	}

	/** A file in the folder of ad position on the storage card. */
	public static File file(int position, String name) {
		return new File(com.vellafen.game.android.oxYouMi.core.Cache.AppInfo.getDownloadDir(position), name);
	}

	/** A download of ad position stopped after some bytes: its partial file and its RecordStore row. */
	public void storePartial(int position, int bytes) throws Exception {
		file(position, "").mkdirs();
		FileOutputStream out = new FileOutputStream(file(position, "game" + position + ".apk_"));
		out.write(Files.readAllBytes(new File(folder, "game" + position + ".apk").toPath()), 0, bytes);
		out.close();
		Map segments = new HashMap();
		segments.put(1, bytes);
		RecordStore.saveEntries(server.url("game" + position + ".apk"), "com.example.game" + position, segments, position, "Game " + position);
	}

	/** The stand-in serves the file whole but refuses (404) its byte ranges: its segments fail. */
	public void failRanges(final String name) {
		server.answer("/" + name, request -> request.headers.get("range") != null ? null : Files.readAllBytes(new File(folder, name).toPath()));
	}
}
