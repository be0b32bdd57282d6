/*
 * Exercises DownloadHelper and the code around it: a service download with on-screen progress and
 * a notification, resume from positions saved through DbManager, broken and missing files, item
 * click dispatch, record deletion, the ImageLoader and the no-network path. All tests share a
 * served folder under target/download3-test and a StandInServer whose cutAfter field can end a
 * response early. Each test starts with a fresh host activity and the network reported as online.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.vellafen.game.android.oxYouMi.n.bean.AppInfo;
import com.vellafen.game.android.oxYouMi.n.util.Constants;
import com.vellafen.game.android.oxYouMi.n.util.NetworkUtils;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.vellafen.game.android.oxYouMi.HostExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadHelperTest {
	/**
	 * Static, so serveApps writes the served files only while it is still null; it returns the
	 * full APK bytes used for comparison.
	 */
	private static byte[] whole;
	private StandInServer server;
	private Activity host;

	@Before
	public void serve() throws Exception {
		File dir = new File("target/download3-test");
		if (whole == null) {
			whole = serveApps(dir);
		}
		server = new StandInServer(dir).start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// These NetworkUtils maps are static and keyed by URL, so they are cleared to keep rows
		// from earlier tests from receiving progress.
		NetworkUtils.progressBars.clear();
		NetworkUtils.progressTexts.clear();
		online(true);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void serviceDownloadsWithProgressThenNotifiesTheApk() throws Exception {
		String url = server.url("app.apk");
		// Registering the row first puts its progress bar into NetworkUtils, where the download
		// then updates it.
		row(host, url, "app");
		ProgressBar bar = (ProgressBar) NetworkUtils.progressBars.get(url);
		download(host, url, 1);
		assertTrue(await(() -> notification(1) != null, 30000));
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, ((View) NetworkUtils.actionTexts.get(url)).getVisibility());
		// The finished file is kept as app.apk and its ".apks" working file is gone. The
		// notification opens that file.
		assertArrayEquals(whole, Files.readAllBytes(kept(1, "app.apk").toPath()));
		assertFalse(kept(1, "app.apks").exists());
		assertEquals(Uri.fromFile(kept(1, "app.apk")), shadowOf(notification(1).contentIntent).getSavedIntent().getData());
	}

	@Test
	public void interruptedDownloadResumesFromSavedPosition() throws Exception {
		// The server stops after 30000 bytes, so the first attempt leaves a 30000-byte working
		// file.
		server.cutAfter = 30000;
		download(host, server.url("resume.apk"), 2);
		assertTrue(await(() -> kept(2, "resume.apks").length() == 30000, 10000));
		Thread.sleep(1500);
		server.cutAfter = -1;
		download(host, server.url("resume.apk"), 2);
		assertTrue(await(() -> notification(2) != null, 30000));
		List requests = server.receivedOn("/resume.apk");
		// The regex keeps the range start of the fourth request, for example "bytes=25000-" gives
		// 25000. That start must lie in 1 to 30000.
		int from = Integer.parseInt(((StandInServer.Received) requests.get(3)).headers.get("range").replaceAll("bytes=(\\d+)-.*", "$1"));
		assertTrue(from > 0 && from <= 30000);
		assertArrayEquals(whole, Files.readAllBytes(kept(2, "resume.apk").toPath()));
	}

	@Test
	public void brokenFileIsRetriedOnceThenDeleted() throws Exception {
		download(host, server.url("broken.apk"), 3);
		// A broken file leads to four requests in all and an empty folder. No fifth request
		// follows within 3 seconds, and no notification is posted.
		assertTrue(await(() -> server.receivedOn("/broken.apk").size() == 4 && kept(3, "").list().length == 0, 30000));
		assertFalse(await(() -> server.receivedOn("/broken.apk").size() > 4, 3000));
		assertNull(notification(3));
	}

	@Test
	public void notFoundKeepsTheSavedPosition() throws Exception {
		String url = server.url("gone.apk");
		DbManager.setContext(host);
		Map saved = new HashMap();
		// Segment 1 is saved at 30000 bytes. After the single request for the missing file, that
		// saved map must stay unchanged for 3 seconds.
		saved.put(1, 30000);
		DbManager.insertBatch(url, "com.example.promoted", saved, 10, "app 10", Constants.DOWNLOAD_TABLE);
		download(host, url, 10);
		assertTrue(await(() -> server.receivedOn("/gone.apk").size() == 1, 10000));
		assertFalse(await(() -> !saved.equals(DbManager.queryCountMap(url)), 3000));
	}

	@Test
	public void itemClickLaunchesDownloadsOrOpens() throws Exception {
		// The four cases: an installed package opens, an app with no file downloads, an app with a
		// complete kept file installs, and a truncated file downloads again.
		install("com.example.installed");
		Files.write(kept(9, "app.apk").toPath(), whole);
		Files.write(kept(8, "broken.apk").toPath(), Arrays.copyOf(whole, 100));
		List apps = Arrays.asList(info(server.url("installed.apk"), "com.example.installed", 6), info(server.url("other.apk"), 7),
				info(server.url("app.apk"), 9), info(server.url("broken.apk"), 8));
		String[] expected = { "com.example.installed", server.url("other.apk"), kept(9, "app.apk").getPath(), server.url("broken.apk") };
		for (int i = 0; i < apps.size(); i++) {
			row(host, ((AppInfo) apps.get(i)).appTitle, "app");
			new DownloadHelper().handleItemClick(i, host, apps);
			Intent activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Activity and service intents are taken off the queue every round, so each round
			// reads only what its own click started.
			String got = i == 0 ? activity.getPackage() : i == 2 ? activity.getData().getPath() : service.getStringExtra(Constants.EXTRA_URL);
			assertEquals(expected[i], got);
		}
	}

	@Test
	public void deleteDownloadRemovesTheRecordsOfItsId() {
		DbManager.setContext(host);
		Map bytes = new HashMap();
		bytes.put(1, 10);
		// Id 5 gets rows in the download table and in table "f"; id 6 gets a row only in the
		// download table. Deleting 5 must clear both of its tables and leave 6.
		DbManager.insertBatch("a", "t", bytes, 5, "d", Constants.DOWNLOAD_TABLE);
		DbManager.insertBatch("a", "t", bytes, 5, "d", "f");
		DbManager.insertBatch("b", "t", bytes, 6, "d", Constants.DOWNLOAD_TABLE);
		DownloadHelper.deleteDownload(host, 5);
		assertEquals(0, DbManager.queryCountMap("a").size());
		assertEquals(bytes, DbManager.queryCountMap("b"));
		DatabaseHelper helper = new DatabaseHelper(host);
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "f"));
		helper.close();
	}

	@Test
	public void imageIsFetchedKeptThenHandlerMessaged() throws Exception {
		final List messages = new ArrayList();
		Handler handler = new Handler(Looper.getMainLooper(), m -> messages.add(m.what));
		new ImageLoader().loadImage(server.url("icon.png"), 4, handler);
		assertTrue(await(() -> messages.size() == 1, 10000));
		assertEquals(48, android.graphics.BitmapFactory.decodeStream(new FileInputStream(kept(4, Constants.ICON_FILE))).getWidth());
		byte[] icon = Files.readAllBytes(new File("target/download3-test/icon.png").toPath());
		// The first request for late.png gets a null answer and the second gets the icon. The
		// loader must retry once and still send its message.
		server.answer("/late.png", request -> server.receivedOn("/late.png").size() == 1 ? null : icon);
		new ImageLoader().loadImage(server.url("late.png"), 5, handler);
		assertTrue(await(() -> messages.size() == 2, 10000));
		assertEquals(2, server.receivedOn("/late.png").size());
		assertEquals(48, android.graphics.BitmapFactory.decodeStream(new FileInputStream(kept(5, Constants.ICON_FILE))).getWidth());
	}

	@Test
	public void noNetworkShowsToastAndStartsNothing() {
		online(false);
		// Offline, the helper only shows the no-network toast and starts no service.
		DownloadHelper.startDownloadService(host, server.url("app.apk"), 1, "d", "t");
		assertEquals(Constants.NO_NETWORK_MESSAGE, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
