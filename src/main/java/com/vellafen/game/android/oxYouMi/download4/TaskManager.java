/*
 * Keeps one in-memory list of DownloadTask2 objects that is mirrored in TaskDatabase, and runs
 * their connections through a TaskCache. The first getInstance(context) reloads stored records. It
 * discards finished, blank-URL, stale or duplicate tasks and marks states 1 to 3 as 5 before
 * listing the rest. add, remove, resume and update keep the list, the database and the connections
 * in step while holding the list's lock.
 */
package com.vellafen.game.android.oxYouMi.download4;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.core.cache.TaskCache;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskManager {

	Context context;
	private LinkedList tasks;
	private TaskCache cache;
	private static TaskManager instance;
	private boolean finished;
	private TaskDatabase database;
	private boolean paused;

	private TaskManager(Context context) {
		
		// Sets the static singleton before loading, so getInstance() already returns this object
		// while the constructor runs.
		this.instance = this;
		this.context = context;
		
		cache = new TaskCache();
		tasks = new LinkedList();
		database = new TaskDatabase(context);
		
		List list = database.queryAll();

		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			
			TaskRecord row = (TaskRecord) iterator.next();
			
			DownloadTask2 downloadTask = new DownloadTask2(context, row);
			
			int state = downloadTask.getState();
			
			// Precedence reads this as state 4, or a non-null URL that is blank after trimming.
			// The age test below uses 30L·24·60·60·1000 = 2,592,000,000 ms, which exceeds int
			// range, hence the long literal.
			if ((state == 4) || (downloadTask.getUrl() != null) && "".equals(downloadTask.getUrl().trim())) {
				
				remove(downloadTask);
				
			} else {

				// drop tasks older than 30 days
				if (System.currentTimeMillis() - downloadTask.getStartTime() > 30L * 24 * 60 * 60 * 1000)
					remove(downloadTask);
				else {
					// States 1, 2 and 3 read at startup are set to 5 in the task; other states are
					// kept.
					switch (state) {
						case 1: // '\001'
						case 2: // '\002'
						case 3: // '\003'
							downloadTask.setState(5);
							break;
					}

					// contains uses equals, so a record equal to one already loaded is removed
					// from the database instead of listed.
					if (!contains(downloadTask))
						tasks.add(downloadTask);
					else
						remove(downloadTask);
				}
			}
		}

		for (DownloadTask2 downloadTask : (LinkedList<DownloadTask2>) tasks) {
		}
	}

	public static TaskManager getInstance() {
		// Returns null until getInstance(context) has created the manager.
		return instance;
	}

	public static synchronized TaskManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, which outlives any single Activity passed in.
			context = context.getApplicationContext();
			instance = new TaskManager(context);
		}
		return instance;
	}

	private TaskRecord toRecord(DownloadTask2 downloadTask) {
		
		TaskRecord taskRecord = new TaskRecord();
		taskRecord.url = downloadTask.getUrl();
		// A task without a file is stored with an empty path.
		taskRecord.filePath = downloadTask.getFile() != null ? downloadTask.getFile().toString() : "";
		
		taskRecord.state = downloadTask.getState();
		taskRecord.totalBytes = downloadTask.getTotalBytes();
		taskRecord.downloadedBytes = downloadTask.getDownloadedBytes();
		taskRecord.etag = downloadTask.getEtag();
		taskRecord.name = downloadTask.getName();
		taskRecord.mode = downloadTask.getMode();
		taskRecord.fileName = downloadTask.getFileName();
		taskRecord.timestamp = downloadTask.getStartTime();

		return taskRecord;
	}

	public boolean contains(DownloadTask2 downloadTask) {
		return tasks.contains(downloadTask);
	}

	public boolean isPaused() {
		return paused;
	}

	public DownloadTask2 find(DownloadTask2 downloadTask) {
		// Returns the tracked instance equal to the argument, or null when none matches.
		synchronized (tasks) {
			
			for (int i = 0; i < tasks.size(); i++) {
				DownloadTask2 downloadTask2 = (DownloadTask2) tasks.get(i);
				if (downloadTask2.equals(downloadTask))
					return downloadTask2;
			}
		}
		return null;
	}

	void add(DownloadTask2 downloadTask) {
		synchronized (tasks) {
			tasks.add(downloadTask);

			database.insert(toRecord(downloadTask));
			cache.execute(downloadTask.getConnection());
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public List getTasks() {
		return tasks;
	}

	public void removeIfPresent(DownloadTask2 downloadTask) {
		synchronized (tasks) {
			// Only a task that was in the list is deleted from the database and cancelled; remove
			// does both in every case.
			if (tasks.remove(downloadTask)) {
				
				database.delete(toRecord(downloadTask));
				downloadTask.getConnection().cancel();
			}
		}
	}

	public void remove(DownloadTask2 downloadTask) {
		synchronized (tasks) {
			
			tasks.remove(downloadTask);
			database.delete(toRecord(downloadTask));
			downloadTask.getConnection().cancel();
		}
	}

	void resume(DownloadTask2 downloadTask) {
		synchronized (tasks) {
			if (tasks.contains(downloadTask)) {
				// Only tracked tasks restart; the connection is reset before the cache runs it
				// again.
				downloadTask.getConnection().reset();
				cache.execute(downloadTask.getConnection());
			}
		}
	}

	public void update(DownloadTask2 downloadTask) {
		synchronized (tasks) {
			if (tasks.contains(downloadTask))
				database.updateRecord(toRecord(downloadTask));
		}
	}
}
