/*
 * Callbacks for a DownloadTask2 status code change and its elapsed time.
 */
package com.vellafen.game.android.oxYouMi.download4;

public interface DownloadListener {
	
	void onStatusChanged(DownloadTask2 task, int statusCode);

	void onTimeChanged(DownloadTask2 task, long usedTime);
}
