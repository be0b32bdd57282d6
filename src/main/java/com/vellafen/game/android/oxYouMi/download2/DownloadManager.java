/*
 * Keeps one process-wide list of download tasks in memory, saves each task to the database through
 * TaskDao, and hands their HTTP requests to a single RequestQueue. On construction it reloads the
 * saved rows and skips state 4. Tasks saved in state 1, 2 or 3 become 5, because no request is
 * queued for them after a reload. Methods that change or search the list lock on it, but getTasks
 * returns the live list itself.
 */
package com.vellafen.game.android.oxYouMi.download2;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.core.http.RequestQueue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {

	private TaskDao dao;
	private LinkedList tasks;
	private boolean finished;
	private boolean paused;
	private RequestQueue queue;
	private static DownloadManager instance;

	private DownloadManager(Context context) {
		// instance is set before any DownloadTask is rebuilt, because the DownloadTask constructor
		// reads DownloadManager.getInstance(). Without this step, the reloaded tasks would hold a
		// null manager.
		instance = this;
		this.context = context;
		queue = new RequestQueue();
		tasks = new LinkedList();
		dao = new TaskDao(context);
		List taskInfos = dao.loadAll();
		for (Iterator iterator = taskInfos.iterator(); iterator.hasNext();) {
			TaskInfo taskInfo = (TaskInfo) iterator.next();
			DownloadTask task = new DownloadTask(context, taskInfo);
			int state = task.getState();
			if (state != 4) {
				switch (state) {
				case 1:
				case 2:
				case 3:
					task.setState(5);
					break;
				}
				tasks.add(task);
			}
		}

		for (Iterator iterator1 = tasks.iterator(); iterator1.hasNext(); iterator1.next()) {

		}
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			// The singleton keeps the application context rather than the caller's context.
			Context appContext = context.getApplicationContext();
			instance = new DownloadManager(appContext);
		}
		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has run once; both DownloadTask constructors call
	 * it.
	 */
	public static DownloadManager getInstance() {
		return instance;
	}

	private TaskInfo toTaskInfo(DownloadTask task) {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.url = task.getUrl();
		// A null file is saved as an empty path. TaskDao matches rows on url and path, so later
		// calls must produce the same empty string.
		taskInfo.path = task.getFile() == null ? "" : task.getFile().toString();
		taskInfo.state = task.getState();
		taskInfo.downloaded = task.getDownloaded();
		taskInfo.fileSize = task.fetchFileSize();
		taskInfo.contentType = task.getContentType();
		taskInfo.fileName = task.getFileName();
		taskInfo.type = task.getType();
		taskInfo.extra = task.getExtra();
		return taskInfo;
	}

	/**
	 * Matching uses DownloadTask.equals, which compares url and file, so this can return a
	 * different object from the one passed in.
	 */
	public DownloadTask find(DownloadTask task) {
		DownloadTask curTask;
		synchronized (tasks) {
			for (int i = 0; i < tasks.size(); i++) {
				curTask = (DownloadTask) tasks.get(i);
				if (curTask.equals(task)) {
					return curTask;
				}
			}
		}
		return null;
	}

	Context context;

	/**
	 * There is no check for an existing equal entry. start() calls this again when the earlier
	 * equal task is in state 4 or 5, which adds a second list entry and a second row.
	 */
	void add(DownloadTask task) {
		synchronized (tasks) {
			tasks.add(task);
			dao.insert(toTaskInfo(task));
			queue.add(task.getRequest());
		}
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * LinkedList.remove matches by equals. The row is deleted and the passed task's request is
	 * closed only when an equal entry was actually in the list.
	 */
	public void remove(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.remove(task)) {
				dao.delete(toTaskInfo(task));
				task.getRequest().close();
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public List getTasks() {
		return tasks;
	}

	/**
	 * A retried task's request is reset and queued again only if the task is still listed. A task
	 * that was cancelled and removed is not requeued.
	 */
	void refreshTask(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				task.getRequest().reset();
				queue.add(task.getRequest());
			}
		}
	}

	/**
	 * Tasks no longer in the list are not written, so a state change after remove() is not saved.
	 */
	public void update(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				dao.update(toTaskInfo(task));
			}
		}
	}
}
