package com.vellafen.game.android.oxYouMi.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.remote.AdManager;
import com.vellafen.game.android.oxYouMi.remote.ApiClient;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.remote.ConfigClient;
import com.vellafen.game.android.oxYouMi.remote.ItemRecord;
import com.vellafen.game.android.oxYouMi.remote.StateReporter;

import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.vellafen.game.android.oxYouMi.HostExample.idle;
import static com.vellafen.game.android.oxYouMi.HostExample.read;
import static com.vellafen.game.android.oxYouMi.HostExample.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailDataTest {
	/**
	 * Rebuilt before each test; its server records every request, which the assertions count per
	 * path.
	 */
	private DetailFixture world;

	@Before
	public void start() throws Exception {
		world = new DetailFixture();
	}

	@After
	public void stop() {
		world.stop();
	}

	/** The requests on path but the state reports (type 1), which each float ad that shows sends. */
	private int calls(String path) {
		// Counts the requests on path whose query lacks the type=1 parameter; String.valueOf turns
		// a null query into "null", so such a request counts as a call. For example, three
		// requests with one state report among them give 2.
		int calls = 0;
		for (StandInServer.Received request : world.server.receivedOn(path)) {
			calls += String.valueOf(request.query).contains(Constants.PARAM_REQUEST_TYPE + "=1") ? 0 : 1;
		}
		return calls;
	}

	@Test
	public void theCacheUpdateRefreshesItemsAtMostOnceIn5MinutesUnlessForced() throws Exception {
		// The first non-forced update must reach /api once and store the cache path "items" that
		// the fixture wrote into cache.dat.
		CacheManager.getInstance().update(world.app, false);
		until(() -> calls("/api") == 1);
		assertEquals("items", DensityUtil.getCachePath(world.app));
		CacheManager.getInstance().update(world.app, false);
		// Nothing is awaited here, since the check is that no request comes; idle plus a 300 ms
		// sleep gives a stray request time to arrive before the count is read.
		idle();
		Thread.sleep(300);
		assertEquals(1, calls("/api"));
		// Forcing brings a second /api call, yet /cache.dat stays at one request.
		CacheManager.getInstance().update(world.app, true);
		until(() -> calls("/api") == 2);
		assertEquals(1, calls("/cache.dat"));
	}

	@Test
	public void theItemRefreshSavesItemsAndTheirFloatImages() throws Exception {
		DownloadManager.getInstance(world.app).startDownload(1);
		final File floatImage = DensityUtil.getFile(world.app, Constants.FLOAT_IMAGE_FILE, 2);
		// Polls on the file length first, because the bytes can only be compared once the copy is
		// complete.
		until(() -> floatImage.length() == new File(world.served, "float2.png").length());
		List titles = new ArrayList();
		for (Object item : DensityUtil.loadItems(world.app)) {
			titles.add(((AppInfo) item).title);
		}
		// Compared as sets, so the order in which loadItems returns the items does not matter.
		assertEquals(new HashSet(Arrays.asList("Tower Run", "Sea Quest")), new HashSet(titles));
		assertArrayEquals(read(new File(world.served, "float2.png")), read(floatImage));
	}

	@Test
	public void theClientsReachTheServersAndAFailedReportIsSentWithTheNext() throws Exception {
		assertEquals(0, ApiClient.getInstance(world.app).fetchResult("com.example.tower").code);
		ItemRecord[] records = (ItemRecord[]) ConfigClient.getInstance(world.app).fetchConfig(Constants.RECOMMEND_KEY, "com.example.tower")
				.get(ItemRecord.class.getName());
		assertEquals("Sky Port", records[0].title);
		// A nonzero code makes the server reject reports, so "1,3" stays pending on the device.
		world.api.reportCode = 1;
		AdManager.getInstance().report(world.app, 1, 3);
		until(() -> "1,3".equals(DensityUtil.getPendingReports(world.app)));
		world.api.reportCode = 0;
		// The next report carries the pending pair joined by ";" to the new one; once it succeeds,
		// the pending string is cleared, hence the two bodies expected below.
		AdManager.getInstance().report(world.app, 2, 1);
		until(() -> "".equals(DensityUtil.getPendingReports(world.app)));
		assertEquals(Arrays.asList("1,3", "1,3;2,1"), world.api.reports);

		AppInfo item = new AppInfo();
		item.id = 5;
		item.reportState = 2;
		// The saved item's id and reportState make the second state entry "5,2", sent after the
		// package name.
		DensityUtil.saveItem(world.app, item);
		new StateReporter().report(world.app);
		until(() -> world.api.states.size() == 2);
		assertEquals(Arrays.asList("com.example.tower", "5,2"), world.api.states);
	}

	@Test
	public void anApkDownloadNotifiesInstallsAndItsPackageReachesTheListeners() throws Exception {
		final List<Message> progress = new ArrayList<Message>();
		NotificationDownloadListener.setProgressHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Copied with obtain because the looper recycles the original message once
				// handleMessage returns.
				progress.add(Message.obtain(message));
			}
		});
		DownloadManager.getInstance(world.app).run();
		AppInfo tower = null;
		for (Object item : DensityUtil.loadItems(world.app)) {
			// Keeps the last item whose id is 1; it stays null if loadItems has none.
			tower = ((AppInfo) item).id == 1 ? (AppInfo) item : tower;
		}
		DensityUtil.startDownload(world.app, tower);
		// The download runs in the background; the test waits until an activity start, the install
		// intent, is recorded.
		until(() -> shadowOf(world.app).peekNextStartedActivity() != null);
		Intent install = shadowOf(world.app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(read(new File(world.served, "tower.apk")), read(new File(install.getData().getPath())));
		// The last progress message must mark item 1 as finished.
		Message last = progress.get(progress.size() - 1);
		assertEquals(true, last.getData().getBoolean(Constants.KEY_FINISHED));
		assertEquals(1, last.getData().getInt(Constants.KEY_ITEM_ID));
		// Reads the notification posted under id 400001, which must show the downloaded label.
		Notification notification = shadowOf((NotificationManager) world.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(400001);
		assertEquals(Constants.LABEL_DOWNLOADED, notification.extras.get(Notification.EXTRA_TEXT).toString());

		final List<Integer> changed = new ArrayList<Integer>();
		SystemEventReceiver.addListener(new PackageListener() {
			public void onPackageChanged(AppInfo item) {
				changed.add(item.id);
			}
		});
		// Only com.example.sea matches a saved item (id 2); com.other must not reach the listener,
		// so a single callback is expected.
		new SystemEventReceiver().onReceive(world.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.sea")));
		new SystemEventReceiver().onReceive(world.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
		assertEquals(Arrays.asList(2), changed);
	}
}
