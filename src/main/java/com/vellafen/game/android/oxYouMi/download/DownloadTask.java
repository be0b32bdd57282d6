/*
 * Runnable that builds a Downloader for one url and drives it with a DownloadProgressListener. The
 * static progressMap holds the percentage text shown for each title, and downloaders collects
 * mode-1 downloaders. If anything throws, the task restarts the same download through
 * DownloadStarter in mode 1.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask implements Runnable {

	public static Map progressMap = new ConcurrentHashMap();
	public static List downloaders = new ArrayList();
	public Downloader downloader = null;
	private int downloadMode;
	private int tries = 0;
	String url;
	private String prefKey;
	private File targetDir;
	Context context;
	int taskId;
	String title;

	public DownloadTask(String downloadUrl, File target, Context context,
			int mode, String prefKey, int taskId,String title) {
		this.taskId = taskId;
		this.title = title;
		this.prefKey = prefKey;
		this.context = context;
		this.url = downloadUrl;
		this.targetDir = target;
		this.downloadMode = mode;
	}

	@Override
	public void run() {
		try {
			// Both modes build the same single-segment Downloader; only mode 1 adds it to the
			// shared list. Any other mode leaves downloader null and ends in the catch below.
			if (this.downloadMode == 1) {
				downloader = new Downloader(this.context.getApplicationContext(),
						this.url, this.targetDir, 1, this.downloadMode,
						this.prefKey, this.taskId,title);
				if (!downloaders.contains(downloader))
					downloaders.add(downloader);
			} else if (this.downloadMode == 2) {
				downloader = new Downloader(this.context.getApplicationContext(),
						this.url, this.targetDir, 1, this.downloadMode,
						this.prefKey, this.taskId,title);
			}
			downloader.download(new DownloadProgressListener(this));
		} catch (Exception e) {
			// The retry goes back through startDownload, so the network is checked again and a
			// fresh thread is used; each failure starts one new attempt.
			DownloadStarter.startDownload(this.url, this.context, 1,
					this.prefKey, taskId,title);
		}
	}
}
