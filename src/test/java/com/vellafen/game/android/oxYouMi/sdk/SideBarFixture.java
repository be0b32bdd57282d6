package com.vellafen.game.android.oxYouMi.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.vellafen.game.android.oxYouMi.HostExample;
import com.vellafen.game.android.oxYouMi.download.DownloadTask;
import com.vellafen.game.android.oxYouMi.download.ImageLoader;
import com.vellafen.game.android.oxYouMi.download.RecordStore;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.sdk.cache.DataLoader;
import com.vellafen.game.android.oxYouMi.stubs.AdServerProtocol;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The side bar's host set-up, shared by HostExample and the tests: a device with storage and the
 * permissions granted, the SDK's statics of an earlier run cleared, and the stand-in serving three
 * ads (positions 1 to 3, real APKs made with aapt, solid icons) through AdServerProtocol.
 */
public class SideBarFixture {
	public static final String[] COLORS = { "red", "green", "blue" };
	public final Application app = RuntimeEnvironment.getApplication();
	public final File folder = new File("target/sidebar-server");
	public StandInServer server;
	public AdServerProtocol protocol;

	public SideBarFixture start() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online(true);
		for (String name : new String[] { "ConfigManager:instance", "AdController:instance", "AdController:session",
				"AdController:items", "ServerClient:instance", "ActionReporter:instance" })
			ReflectionHelpers.setStaticField(Class.forName("com.vellafen.game.android.oxYouMi.sdk." + name.split(":")[0]), name.split(":")[1], null);
		ReflectionHelpers.setStaticField(FloatWindowManager.class, "visible", false);
		ReflectionHelpers.setStaticField(RecordStore.class, "appContext", app);
		FloatWindowManager.dataList = null;
		DataLoader.data = null;
		DownloadTask.progressMap.clear();
		ImageLoader.loadingUrls.clear();
		ImageLoader.pendingUrls.clear();
		folder.mkdirs();
		FileWriter ads = new FileWriter(new File(folder, "ads.txt"));
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 1; i <= 3; i++) {
			apk(new File(folder, "game" + i + ".apk"), "com.example.game" + i);
			FileOutputStream icon = new FileOutputStream(new File(folder, "icon" + i + ".png"));
			HostExample.solid(48, 48, colors[i - 1]).compress(Bitmap.CompressFormat.PNG, 100, icon);
			icon.close();
			ads.write(i + "|Game " + COLORS[i - 1] + "|com.example.game" + i + "|game" + i + ".apk|icon" + i + ".png\n");
		}
		ads.close();
		server = new StandInServer(folder).start();
		protocol = new AdServerProtocol(server, new File(folder, "ads.txt"));
		server.answer("/ads", protocol);
		ConfigManager.getInstance(app).init("demo-app", "demo-secret");
		return this;
	}

	/** The host's start: startDisplay, the Tb service started as the system would, the side icon shown. */
	public ServiceController<Tb> showIcon() throws Exception {
		ConfigManager.getInstance(app).startDisplay(0, 300);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		ServiceController<Tb> tb = Robolectric.buildService(Tb.class, shadowOf(app).getNextStartedService()).create();
		waitFor(() -> icon() != null);
		return tb;
	}

	public void stop() {
		server.stop();
	}

	/** A connected wifi network, or none. */
	public void online(boolean online) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online ? wifi : null);
	}

	/** Makes a small real APK with aapt. */
	public static void apk(File file, String pkg) throws Exception {
		File manifest = new File(file.getPath() + ".d", "AndroidManifest.xml");
		manifest.getParentFile().mkdirs();
		FileWriter out = new FileWriter(manifest);
		out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"1\" android:versionName=\"1.0\"><application android:label=\"" + pkg + "\"/></manifest>");
		out.close();
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0)
			throw new IllegalStateException("aapt failed");
		manifest.delete();
	}

	/** Runs the main looper 100 ms at a time (of its clock and of real time) until done, 30 s at most. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (done.call())
				return true;
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		return false;
	}

	/** The latest shown window of the class (AbsoluteLayout: the side icon; ChoicePanel), or null. */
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

	/** The first view below root (itself included) of the class, with the tag when one is given. */
	public static View find(View root, Class type, Object tag) {
		if (type.isInstance(root) && (tag == null || tag.equals(root.getTag())))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type, tag);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A touch on the view at screen height y. */
	public static void touch(View view, int action, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press held still for more than a second (the SDK times it with the real clock). */
	public static void longPress(View view, int y) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, y);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		Thread.sleep(1100);
		touch(view, MotionEvent.ACTION_MOVE, y);
		touch(view, MotionEvent.ACTION_UP, y);
	}

	/** A download of ad position stopped after some bytes: its partial file and its RecordStore row. */
	public void storePartial(int position, int bytes) throws Exception {
		byte[] apk = java.nio.file.Files.readAllBytes(new File(folder, "game" + position + ".apk").toPath());
		File dir = com.vellafen.game.android.oxYouMi.core.Cache.AppInfo.getDownloadDir(position);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "game" + position + ".apk_"));
		out.write(apk, 0, bytes);
		out.close();
		Map segments = new HashMap();
		segments.put(1, bytes);
		RecordStore.saveEntries(server.url("game" + position + ".apk"), "com.example.game" + position, segments, position,
				"Game " + COLORS[position - 1]);
	}

	/** Serves a whole file but refuses (404) its byte ranges: a download whose segments fail. */
	public static class FailRanges implements StandInServer.Protocol {
		final File file;

		public FailRanges(File file) {
			this.file = file;
		}

		@Override
		public byte[] answer(StandInServer.Received request) throws java.io.IOException {
			return request.headers.get("range") != null ? null : java.nio.file.Files.readAllBytes(file.toPath());
		}
	}
}
