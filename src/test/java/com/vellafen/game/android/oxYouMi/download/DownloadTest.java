/*
 * Exercises the segmented APK downloader made of DownloadStarter, DownloadTask and RecordStore,
 * against a SideBarFixture rule. The rule serves the game files, logs the requests it receives,
 * collects reports such as "2,1" in its protocol and can store partial downloads. Resumed
 * downloads must ask for the remaining byte range and finish with the served bytes. RecordStore
 * keeps per-URL segment rows only until a download is complete. The tests also cover retry of
 * failed segments, two downloads started together, and a refused download.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.vellafen.game.android.oxYouMi.HostExample;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.sdk.SettingsActivity;
import com.vellafen.game.android.oxYouMi.sdk.SideBarFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
	/**
	 * The rule sets up the app, the served folder, the server and the protocol around every test.
	 */
	@Rule
	public SideBarFixture f = new SideBarFixture();

	/**
	 * A finished download must equal the served file byte for byte, and its RecordStore rows must
	 * be gone.
	 */
	private void assertDownloaded(int position) throws Exception {
		assertArrayEquals(Files.readAllBytes(new File(f.folder, "game" + position + ".apk").toPath()),
				Files.readAllBytes(SideBarFixture.file(position, "game" + position + ".apk").toPath()));
		assertFalse(RecordStore.containsRecord(f.server.url("game" + position + ".apk")));
	}

	@Test
	public void tappingAnAdResumesItsDownloadInstallsAndReports() throws Exception {
		// The settings panel's list is built from this static list, so it is filled before the
		// activity is created.
		FloatWindowManager.dataList = com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.loadAdList(f.app, false);
		// Storing 300 bytes of game 2 makes the resumed request ask for bytes 300 up to the last
		// byte; for a 1000-byte file that is "bytes=300-999".
		f.storePartial(2, 300);
		SettingsActivity panel = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) HostExample.find(panel.getWindow().getDecorView(), ListView.class, null);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,2")));
		assertEquals("[1,2, 2,2]", f.protocol.reports.toString());
		// get(1) is the second request for the file, the one that carries the resume range.
		assertEquals("bytes=300-" + (new File(f.folder, "game2.apk").length() - 1), f.server.receivedOn("/game2.apk").get(1).headers.get("range"));
		assertDownloaded(2);
		Intent install = shadowOf(f.app).getNextStartedActivity();
		assertEquals(SideBarFixture.file(2, "game2.apk").getPath(), install.getData().getPath());
		Notification done = shadowOf((NotificationManager) f.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(400002);
		assertEquals("Game green", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void storedDownloadsResumeThroughTheServiceOrAtOnce() throws Exception {
		f.storePartial(3, 200);
		RecordStore.loadAndDispatch(1);
		// loadAndDispatch(1) hands the stored download to a service intent. The test then runs
		// DownloadStarter itself with that intent.
		Intent service = shadowOf(f.app).getNextStartedService();
		assertEquals(f.server.url("game3.apk"), service.getStringExtra("url"));
		Robolectric.buildService(DownloadStarter.class, service).create().startCommand(0, 1);
		assertTrue(SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,3")));
		assertEquals("bytes=200-" + (new File(f.folder, "game3.apk").length() - 1), f.server.receivedOn("/game3.apk").get(1).headers.get("range"));
		assertDownloaded(3);
		f.storePartial(1, 100);
		// loadAndDispatch(2) resumes the stored download without a service start, and the file
		// still completes.
		RecordStore.loadAndDispatch(2);
		assertTrue(SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,1")));
		assertDownloaded(1);
	}

	@Test
	public void aFailedSegmentIsRetried() throws Exception {
		f.failRanges("game1.apk");
		DownloadStarter.startDownload(f.server.url("game1.apk"), f.app, 1, "com.example.game1", 1, "Game red");
		// While range requests fail, at least three requests must arrive. After the answer for the
		// path is changed, the retried segment must still finish.
		assertTrue(SideBarFixture.waitFor(() -> f.server.receivedOn("/game1.apk").size() >= 3));
		f.server.answer("/game1.apk", null);
		assertTrue(SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,1")));
		assertDownloaded(1);
	}

	@Test
	public void twoDownloadsStartedTogetherEachGetTheirFile() throws Exception {
		final CyclicBarrier both = new CyclicBarrier(2);
		// both downloaders are made before either runs
		DownloadTask.downloaders = new ArrayList() {
			@Override
			public boolean contains(Object o) {
				try {
					both.await(2, TimeUnit.SECONDS);
				} catch (Exception e) {
				}
				return super.contains(o);
			}
		};
		DownloadStarter.startDownload(f.server.url("game1.apk"), f.app, 1, "com.example.game1", 1, "Game red");
		DownloadStarter.startDownload(f.server.url("game3.apk"), f.app, 1, "com.example.game3", 3, "Game blue");
		assertTrue(SideBarFixture.waitFor(() -> f.protocol.reports.contains("2,1") && f.protocol.reports.contains("2,3")));
		assertDownloaded(1);
		assertDownloaded(3);
	}

	@Test
	public void aRefusedDownloadIsKeptNotTakenAsDone() {
		f.server.answer("/game1.apk", request -> null);
		// run() is called directly on the test thread. A null answer from the server must leave
		// the download's record in place.
		new DownloadTask(f.server.url("game1.apk"), SideBarFixture.file(1, ""), f.app, 1, "com.example.game1", 1, "Game red").run();
		assertTrue(RecordStore.containsRecord(f.server.url("game1.apk")));
	}

	@Test
	public void segmentRowsKeepTheProgressOfEachUrl() {
		// Segment 1 starts at 0 bytes and segment 2 at 50. saveRecord changes only x's segment 1,
		// to 70, so y still reads {1=0, 2=50}.
		Map segments = new HashMap();
		segments.put(1, 0);
		segments.put(2, 50);
		RecordStore.saveEntries("http://a/x.apk", "x", segments, 1, "X");
		RecordStore.saveEntries("http://a/y.apk", "y", segments, 2, "Y");
		RecordStore.saveRecord("http://a/x.apk", 1, 70, f.app);
		assertEquals("{1=70, 2=50}", RecordStore.loadCounts("http://a/x.apk").toString());
		assertEquals("{1=0, 2=50}", RecordStore.loadCounts("http://a/y.apk").toString());
		RecordStore.deleteRecord("http://a/x.apk");
		assertFalse(RecordStore.containsRecord("http://a/x.apk"));
		// Deleting x's rows leaves y's, so records still exist.
		assertTrue(RecordStore.hasRecords(f.app));
	}
}
