/*
 * Covers DownloadTask2 started through NetUtils.startOrAttach, the TaskManager that reloads task
 * rows, and the Downloader that messages a handler. The served files come from a DetailFixture. A
 * task writes its target plus ".tmp" and, with type 1, resumes from that file's length. When the
 * same download is already running, an equal task attaches its listener to the running task. A
 * freshly built manager keeps only unfinished, recent rows and removes the rest from the database.
 */
package com.vellafen.game.android.oxYouMi.download4;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.DetailFixture;
import com.vellafen.game.android.oxYouMi.core.NetUtils;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static com.vellafen.game.android.oxYouMi.HostExample.last;
import static com.vellafen.game.android.oxYouMi.HostExample.newProcess;
import static com.vellafen.game.android.oxYouMi.HostExample.read;
import static com.vellafen.game.android.oxYouMi.HostExample.until;
import static com.vellafen.game.android.oxYouMi.HostExample.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	private DetailFixture world;
	private TaskManager manager;

	@Before
	public void start() throws Exception {
		world = new DetailFixture();
		manager = TaskManager.getInstance(world.app);
	}

	@After
	public void stop() {
		world.stop();
	}

	private File file(String name) {
		return new File(world.app.getFilesDir(), name);
	}

	@Test
	public void aResumedDownloadAsksForTheRestAndALaterManagerKeepsOnlyUnfinishedRecentRows() throws Exception {
		byte[] apk = read(new File(world.served, "tower.apk"));
		// The first 10000 bytes are already in the temp file, so the resumed request asks for
		// "bytes=10000-".
		write(new File(file("tower.apk") + ".tmp"), Arrays.copyOf(apk, 10000));
		final DownloadTask2 resumed = new DownloadTask2(world.server.url("tower.apk"), file("tower.apk"), 1);
		NetUtils.startOrAttach(world.app, resumed, null);
		final DownloadTask2 missing = new DownloadTask2(world.server.url("gone.apk"), file("gone.apk"), 0);
		NetUtils.startOrAttach(world.app, missing, null);
		until(() -> resumed.getState() == 4 && missing.getState() == 5);
		assertEquals("bytes=10000-", last(world.server.receivedOn("/tower.apk")).headers.get("range"));
		assertArrayEquals(apk, read(file("tower.apk")));
		TaskRecord old = new TaskRecord();
		old.url = world.server.url("old.apk");
		old.filePath = file("old.apk").getPath();
		old.state = 5;
		// Thirty-one days ago. The 31L keeps the product in long, since 31*24*60*60*1000 =
		// 2,678,400,000 is larger than the int maximum.
		old.timestamp = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
		new TaskDatabase(world.app).insert(old);

		// The new manager lists only the failed, recent download. Both the finished row and the
		// old row are gone from the database.
		newProcess(TaskManager.class);
		List tasks = TaskManager.getInstance(world.app).getTasks();
		assertEquals(1, tasks.size());
		assertEquals(missing.getUrl(), ((DownloadTask2) tasks.get(0)).getUrl());
		assertEquals(5, ((DownloadTask2) tasks.get(0)).getState());
		assertEquals(1, new TaskDatabase(world.app).queryAll().size());
	}

	@Test
	public void aResumeFromAServerWithoutRangesStartsOverOnce() throws Exception {
		final byte[] apk = read(new File(world.served, "tower.apk"));
		// This answer ignores ranges, so the resume must restart from zero exactly once; the pause
		// lets any extra request show up.
		world.server.answer("/plain.apk", request -> apk);
		write(new File(file("plain.apk") + ".tmp"), Arrays.copyOf(apk, 10000));
		final DownloadTask2 task = new DownloadTask2(world.server.url("plain.apk"), file("plain.apk"), 1);
		NetUtils.startOrAttach(world.app, task, null);
		until(() -> task.getState() == 4);
		Thread.sleep(300);
		assertEquals(2, world.server.receivedOn("/plain.apk").size());
		assertArrayEquals(apk, read(file("plain.apk")));
	}

	@Test
	public void aTaskStoppedWhileReadingIsNotTakenAsDone() throws Exception {
		final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
		// Stops the task on its first time callback, so it ends in state 0 while reading. A new
		// type 0 task must then fetch the whole file.
		NetUtils.startOrAttach(world.app, new DownloadTask2(world.server.url("tower.apk"), file("tower.apk"), 0), new DownloadListener() {
			public void onStatusChanged(DownloadTask2 task, int statusCode) {
				heard.add(statusCode);
			}

			public void onTimeChanged(DownloadTask2 task, long usedTime) {
				task.stop();
			}
		});
		until(() -> heard.contains(0));
		Thread.sleep(300);
		final DownloadTask2 again = new DownloadTask2(world.server.url("tower.apk"), file("tower.apk"), 0);
		NetUtils.startOrAttach(world.app, again, null);
		until(() -> again.getState() == 4);
		assertArrayEquals(read(new File(world.served, "tower.apk")), read(file("tower.apk")));
	}

	@Test
	public void anEqualTaskAttachesToTheRunningOneAndDownloaderMessagesItsHandler() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// The answer blocks until the latch is released, which keeps the first task running while
		// the equal one is started.
		world.server.answer("/slow.apk", new StandInServer.Protocol() {
			public byte[] answer(StandInServer.Received request) {
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return "slow".getBytes();
			}
		});
		final DownloadTask2 running = new DownloadTask2(world.server.url("slow.apk"), file("slow.apk"), 0);
		NetUtils.startOrAttach(world.app, running, null);
		final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
		DownloadListener listener = new DownloadListener() {
			public void onStatusChanged(DownloadTask2 task, int statusCode) {
				// Events from another task would be stored as negative numbers. Hearing exactly 1,
				// 2 and 4 shows the listener is attached only to the running task.
				heard.add(task == running ? statusCode : -statusCode);
			}

			public void onTimeChanged(DownloadTask2 task, long usedTime) {
			}
		};
		NetUtils.startOrAttach(world.app, new DownloadTask2(world.server.url("slow.apk"), file("slow.apk"), 0), listener);
		release.countDown();
		until(() -> heard.contains(4));
		assertEquals(Arrays.asList(1, 2, 4), heard);

		final List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				messages.add(message.what);
			}
		};
		// Downloader fetches by URL into a plain path and then messages the handler once the file
		// is written.
		new Downloader().download(world.server.url("icon1.png"), file("icon.png").getPath(), handler);
		until(() -> !messages.isEmpty());
		assertArrayEquals(read(new File(world.served, "icon1.png")), read(file("icon.png")));
	}
}
