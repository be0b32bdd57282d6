/*
 * DownloadTask calls back here; onProgress gets each chunk's byte count, not a running total.
 */
package com.vellafen.game.android.oxYouMi.download2;

public interface DownloadListener {
	void onProgress(DownloadTask task , long size);
	void onStateChanged(DownloadTask task , int state);
}
