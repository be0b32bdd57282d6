/*
 * Runs each download on a new thread and returns at once; only success is reported, through the
 * handler.
 */
package com.vellafen.game.android.oxYouMi.download4;

import android.os.Handler;

public class Downloader {
	public void download(final String url, final String saveto,
			final Handler handler) {
		new Thread(new DownloadTask(this, url, saveto, handler)).start();
	}
}
