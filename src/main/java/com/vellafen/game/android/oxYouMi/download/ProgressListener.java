/*
 * Callback that Downloader.download calls about once a second with the bytes written so far.
 */
package com.vellafen.game.android.oxYouMi.download;

public abstract interface ProgressListener {

	public abstract void onProgress(int downloadedBytes);
}
