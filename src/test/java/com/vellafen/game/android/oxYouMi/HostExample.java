package com.vellafen.game.android.oxYouMi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vellafen.game.android.oxYouMi.download.DownloadStarter;
import com.vellafen.game.android.oxYouMi.download.RecordStore;
import com.vellafen.game.android.oxYouMi.floating.ChoicePanel;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.gallery.CoverGallery;
import com.vellafen.game.android.oxYouMi.sdk.ActionReporter;
import com.vellafen.game.android.oxYouMi.sdk.ConfigManager;
import com.vellafen.game.android.oxYouMi.sdk.SettingsActivity;
import com.vellafen.game.android.oxYouMi.sdk.SideBarFixture;
import com.vellafen.game.android.oxYouMi.sdk.Tb;
import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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


	/** The side bar: the host's init and startDisplay, then its six jobs against the stand-in. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void sidebar() throws Exception {
		final SideBarFixture f = new SideBarFixture().start();
		final Application app = f.app;
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			ConfigManager.getInstance(app).startDisplay(0, 300);
			say("1: no storage: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ConfigManager.getInstance(app).init("", "");
			ConfigManager.getInstance(app).startDisplay(0, 300);
			say("1: no app id: toast \"" + ShadowToast.getTextOfLatestToast() + "\", service started " + (shadowOf(app).peekNextStartedService() != null));
			ConfigManager.getInstance(app).init("demo-app", "demo-secret");
			ServiceController<Tb> tb = f.showIcon();
			say("1: init and startDisplay(0, 300): " + f.server.receivedOn("/ads").size() + " request, " + FloatWindowManager.dataList.size()
					+ " ads, Tb running, side icon at y " + f.iconY() + " from the centre");
			screen(f.icon().getRootView(), "sidebar-icon");
			say("1: again within 12 hours: " + AppInfo.loadAdList(app, false).size() + " ads, requests " + f.server.receivedOn("/ads").size());

			SideBarFixture.drag(f.icon(), 300, 200);
			say("2: dragged to y 200: saved " + Arrays.toString(AppInfo.getPosition(app)));
			background(app, true);
			SideBarFixture.waitFor(() -> !FloatWindowManager.isVisible());
			background(app, false);
			SideBarFixture.waitFor(() -> FloatWindowManager.isVisible());
			final View before = f.icon();
			say("2: host in the background and back: icon at y " + f.iconY());
			RuntimeEnvironment.setQualifiers("w640dp-h360dp");
			SideBarFixture.waitFor(() -> f.icon() != null && f.icon() != before);
			say("2: screen 640 px wide: position reset to " + Arrays.toString(AppInfo.getPosition(app)) + ", icon at y " + f.iconY());

			f.storePartial(2, 300);
			f.icon().performClick();
			Intent open = shadowOf(app).getNextStartedActivity();
			ActivityController<SettingsActivity> panel = Robolectric.buildActivity(SettingsActivity.class, open).setup();
			SideBarFixture.waitFor(() -> SideBarFixture.file(3, "icon.png").exists());
			Thread.sleep(2500);
			idle();
			View decor = panel.get().getWindow().getDecorView();
			ListView list = (ListView) SideBarFixture.find(decor, ListView.class, null);
			String rows = "";
			for (int i = 0; i < list.getChildCount(); i++)
				rows += " \"" + ((TextView) SideBarFixture.find(list.getChildAt(i), TextView.class, null)).getText() + "\"";
			say("3: icon tapped: " + open.getComponent().getShortClassName() + " (side " + open.getIntExtra("l", 0) + "), rows" + rows);
			screen(decor, "sidebar-panel");
			View spin = ((ViewGroup) list.getParent()).getChildAt(2);
			spin.performClick();
			SideBarFixture.waitFor(() -> f.server.receivedOn("/ads").size() == 2);
			say("3: spin button: list reloaded, requests " + f.server.receivedOn("/ads").size());
			f.online(false);
			spin.performClick();
			say("3: offline spin: opens " + shadowOf(app).getNextStartedActivity().getAction());
			f.online(true);

			list.performItemClick(list.getChildAt(1), 1, 1);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,2"));
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(400002);
			say("4: ad 2 tapped: resumed with " + range(f, "game2.apk") + ", " + SideBarFixture.file(2, "game2.apk").length()
					+ " bytes, installs " + shadowOf(app).getNextStartedActivity().getData().getLastPathSegment() + ", notification \""
					+ done.extras.getString(Notification.EXTRA_TITLE) + "\", reports " + f.protocol.reports);
			f.failRanges("game1.apk");
			list.performItemClick(list.getChildAt(0), 0, 0);
			SideBarFixture.waitFor(() -> f.server.receivedOn("/game1.apk").size() >= 3);
			f.server.answer("/game1.apk", null);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,1"));
			say("4: ad 1 tapped, its segment refused twice: " + f.server.receivedOn("/game1.apk").size() + " requests, reports " + f.protocol.reports);
			f.storePartial(3, 200);
			RecordStore.loadAndDispatch(1);
			Intent resume = shadowOf(app).getNextStartedService();
			Robolectric.buildService(DownloadStarter.class, resume).create().startCommand(0, 1);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,3"));
			say("4: loadAndDispatch(1): " + resume.getComponent().getShortClassName() + " resumed with " + range(f, "game3.apk"));
			f.storePartial(1, 100);
			RecordStore.loadAndDispatch(2);
			SideBarFixture.waitFor(() -> Collections.frequency(f.protocol.reports, "2,1") == 2);
			say("4: loadAndDispatch(2): resumed with " + range(f, "game1.apk") + ", reports " + f.protocol.reports);

			panel.destroy();
			SideBarFixture.waitFor(() -> f.icon() != null);
			SideBarFixture.longPress(f.icon(), 150);
			View choice = f.window(ChoicePanel.class);
			say("5: panel closed, icon back; long press: choice panel " + (choice != null) + ", icon " + (f.icon() != null));
			idle();
			screen(choice, "sidebar-choice");
			SideBarFixture.find(choice, Button.class, 2).performClick();
			say("5: cancel: choice panel " + (f.window(ChoicePanel.class) != null) + ", icon " + (f.icon() != null));
			SideBarFixture.longPress(f.icon(), 150);
			SideBarFixture.find(f.window(ChoicePanel.class), Button.class, 1).performClick();
			Intent stopped = shadowOf(app).getNextStoppedService();
			tb.destroy();
			idle();
			say("5: confirm: stopped " + stopped.getComponent().getShortClassName() + "; 2 s later: choice panel "
					+ (f.window(ChoicePanel.class) != null) + ", icon " + (f.icon() != null));

			f.protocol.reportCode = 1;
			ActionReporter.getInstance().report(app, 3, 1);
			SideBarFixture.waitFor(() -> AppInfo.getPreferences(app).contains("pending_report"));
			say("6: report (3,1) refused: kept \"" + AppInfo.getPreferences(app).getString("pending_report", "") + "\"");
			f.protocol.reportCode = 0;
			ActionReporter.getInstance().report(app, 3, 2);
			SideBarFixture.waitFor(() -> f.protocol.reports.contains("1,3;2,3"));
			say("6: next report (3,2): the stand-in got " + f.protocol.reports.get(f.protocol.reports.size() - 1) + ", kept \""
					+ AppInfo.getPreferences(app).getString("pending_report", "") + "\"");
		} finally {
			f.server.stop();
		}
	}

	static void say(String line) {
		System.out.println("sidebar " + line);
	}

	static String range(SideBarFixture f, String file) {
		List<StandInServer.Received> received = f.server.receivedOn("/" + file);
		return received.get(received.size() - 1).headers.get("range");
	}

	/** The host app's process in the background, or back in the foreground. */
	static void background(Application app, boolean background) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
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
