/*
 * Runnable that saves a URL to a file through DensityUtil.downloadFile and, on success, sends
 * empty message 0 to the handler, which handles it on its own thread.
 */
package com.vellafen.game.android.oxYouMi.download4;

import android.os.Handler;

import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

import java.io.IOException;

class DownloadTask implements Runnable {

	final Downloader downloader;
	
	final String url;
	final String filePath;
	final Handler handler;

	DownloadTask(Downloader downloader, final String url, final String saveto,
			final Handler handler) {
		this.downloader = downloader;
		this.url = url;
		this.filePath = saveto;
		this.handler = handler;
	}

	public void run() {
		try {
			
			DensityUtil.downloadFile(url, filePath);
			
			handler.sendEmptyMessage(0);

		} catch (IOException ex) {
			// On IOException no message is sent, so the handler's handleMessage never runs for
			// this download.
			ex.printStackTrace();
		}
	}
}
