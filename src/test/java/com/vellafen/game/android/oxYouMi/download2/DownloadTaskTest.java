/*
 * Covers the single-file DownloadTask against a local StandInServer that serves 50000 random bytes
 * as app.bin. A task writes to the target path plus Constants.TEMP_SUFFIX, leaves only the target
 * once done, and reports its states to a DownloadListener. Type 0 starts from zero; type 1 resumes
 * from the temp file's length. Other tests cover servers that ignore ranges, cancel mid-read,
 * retries up to state 5, and the rows a later DownloadManager reloads. FileDownloader, which
 * copies a file and then messages a handler, is also checked.
 */
package com.vellafen.game.android.oxYouMi.download2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.Constants;
import com.vellafen.game.android.oxYouMi.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.vellafen.game.android.oxYouMi.HostExample.last;
import static com.vellafen.game.android.oxYouMi.HostExample.newProcess;
import static com.vellafen.game.android.oxYouMi.HostExample.random;
import static com.vellafen.game.android.oxYouMi.HostExample.read;
import static com.vellafen.game.android.oxYouMi.HostExample.until;
import static com.vellafen.game.android.oxYouMi.HostExample.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	/**
	 * Fresh random bytes per test, so a match can only come from actually downloading this test's
	 * data.
	 */
	private final byte[] data = random(50000);
	private Application app;
	private File served;
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		served = new File(app.getCacheDir(), "served");
		write(new File(served, "app.bin"), data);
		server = new StandInServer(served).start();
		// newProcess is called before getInstance so each test works with a manager created for
		// this app.
		newProcess(DownloadManager.class);
		DownloadManager.getInstance(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Listener callbacks come from the download thread while the test polls, hence the
	 * copy-on-write list and the volatile byte count.
	 */
	private static class Recorder implements DownloadListener {
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		volatile long bytes;

		public void onProgress(DownloadTask task, long size) {
			// Adds up each progress step, so a full download totals the file length.
			bytes += size;
		}

		public void onStateChanged(DownloadTask task, int state) {
			states.add(state);
		}
	}

	@Test
	public void downloadsThroughTheTempFileWithProgress() throws Exception {
		File target = new File(app.getFilesDir(), "app.bin");
		final DownloadTask task = new DownloadTask(server.url("app.bin"), target, 0);
		Recorder recorder = new Recorder();
		task.setListener(recorder);
		task.start();
		until(() -> recorder.states.contains(4));
		// A plain download passes through states 1 and 2 before 4, and its progress totals exactly
		// 50000 bytes.
		assertEquals(Arrays.asList(1, 2, 4), recorder.states);
		assertEquals(data.length, recorder.bytes);
		assertEquals(data.length, task.fetchFileSize());
		assertArrayEquals(data, read(target));
		assertFalse(new File(target + Constants.TEMP_SUFFIX).exists());
	}

	@Test
	public void type1ResumesFromTheTempFileLength() throws Exception {
		File target = new File(app.getFilesDir(), "app.bin");
		// The temp file already holds the first 20000 bytes. A type 1 task asks for "bytes=20000-"
		// and reports only 50000-20000=30000 bytes of progress.
		write(new File(target + Constants.TEMP_SUFFIX), Arrays.copyOf(data, 20000));
		final DownloadTask task = new DownloadTask(server.url("app.bin"), target, 1);
		Recorder recorder = new Recorder();
		task.setListener(recorder);
		task.start();
		until(() -> recorder.states.contains(4));
		assertEquals("bytes=20000-", last(server.received).headers.get("range"));
		assertEquals(30000, recorder.bytes);
		assertArrayEquals(data, read(target));
	}

	@Test
	public void aResumeOnAServerWithoutRangesRestartsOnceFromZero() throws Exception {
		// This answer returns the whole file whatever range is asked for, so the resume cannot
		// continue from the temp file.
		server.answer("/plain.bin", request -> data);
		File target = new File(app.getFilesDir(), "plain.bin");
		write(new File(target + Constants.TEMP_SUFFIX), Arrays.copyOf(data, 20000));
		final DownloadTask task = new DownloadTask(server.url("plain.bin"), target, 1);
		task.start();
		until(() -> task.getState() == 4);
		// The pause gives any further request time to arrive. Exactly two requests are expected,
		// the resume and a single restart from zero.
		Thread.sleep(300);
		assertEquals(2, server.receivedOn("/plain.bin").size());
		assertArrayEquals(data, read(target));
	}

	@Test
	public void aTaskCancelledWhileReadingKeepsItsTempFileForTheNextStart() throws Exception {
		File target = new File(app.getFilesDir(), "app.bin");
		DownloadTask cancelled = new DownloadTask(server.url("app.bin"), target, 0);
		// Cancels on the first progress callback, so the task stops while reading and must end in
		// state 0.
		final Recorder recorder = new Recorder() {
			public void onProgress(DownloadTask task, long size) {
				task.cancel();
			}
		};
		cancelled.setListener(recorder);
		cancelled.start();
		until(() -> recorder.states.contains(0));
		Thread.sleep(300);
		// The type 1 restart continues from the kept temp file, and two requests in all produce
		// the whole file.
		final DownloadTask again = new DownloadTask(server.url("app.bin"), target, 1);
		again.start();
		until(() -> again.getState() == 4);
		assertEquals(2, server.receivedOn("/app.bin").size());
		assertArrayEquals(data, read(target));
	}

	@Test
	public void failuresAreRetriedThenEndAt5AndResumeRestarts() throws Exception {
		File target = new File(app.getFilesDir(), "late.bin");
		final DownloadTask task = new DownloadTask(server.url("late.bin"), target, 0);
		task.start();
		until(() -> task.getState() == 5);
		// late.bin is not served yet, so the task ends in state 5 after four requests. Once the
		// file exists, resume() completes it.
		assertEquals(4, server.receivedOn("/late.bin").size());
		write(new File(served, "late.bin"), data);
		task.resume();
		until(() -> task.getState() == 4);
		assertArrayEquals(data, read(target));
	}

	@Test
	public void rowsAreReloadedByALaterManager() throws Exception {
		// One row is left in state 2 and one in state 4 for the same URL. A third task fails and
		// is then cancelled.
		TaskDao dao = new TaskDao(app);
		TaskInfo running = new TaskInfo();
		running.url = server.url("app.bin");
		running.path = new File(app.getFilesDir(), "running.bin").getPath();
		running.state = 2;
		dao.insert(running);
		TaskInfo done = new TaskInfo();
		done.url = running.url;
		done.path = new File(app.getFilesDir(), "done.bin").getPath();
		done.state = 4;
		dao.insert(done);
		final DownloadTask cancelled = new DownloadTask(server.url("gone.bin"), new File(app.getFilesDir(), "gone.bin"), 0);
		cancelled.start();
		until(() -> cancelled.getState() == 5);
		cancelled.cancel();

		newProcess(DownloadManager.class);
		// The later manager reloads only the row left in state 2, now in state 5, and a resume
		// finishes its download.
		List tasks = DownloadManager.getInstance(app).getTasks();
		assertEquals(1, tasks.size());
		final DownloadTask reloaded = (DownloadTask) tasks.get(0);
		assertEquals(running.path, reloaded.getFile().getPath());
		assertEquals(5, reloaded.getState());
		reloaded.resume();
		until(() -> reloaded.getState() == 4);
		assertArrayEquals(data, read(reloaded.getFile()));
	}

	@Test
	public void fileDownloaderCopiesThenSendsTheMessage() throws Exception {
		File source = new File(served, "app.bin");
		final File copy = new File(app.getFilesDir(), "copies/app.bin");
		final List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				messages.add(message.what);
			}
		};
		// The source is a local path, not a URL. The copy lands in a copies/ subfolder, and the
		// handler then receives message 3.
		new FileDownloader().download(source.getPath(), copy.getPath(), handler, handler.obtainMessage(3));
		until(() -> !messages.isEmpty());
		assertEquals(Arrays.asList(3), messages);
		assertArrayEquals(data, read(copy));
	}
}
