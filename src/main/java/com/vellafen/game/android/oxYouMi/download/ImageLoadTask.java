/*
 * Loads one image url on a background thread, trying once more if the first load returns null, and
 * caches any result under its position through AppInfo. After two seconds it sends message 0 to
 * the caller's handler, whether or not loading worked.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.graphics.Bitmap;
import android.os.Handler;

import com.vellafen.game.android.oxYouMi.core.Cache.AppInfo;

class ImageLoadTask implements Runnable {
	final ImageLoader owner;
	final String url;
	final int index;
	final Handler handler;

	ImageLoadTask(ImageLoader imageLoader, String downloadUrl, int position,
			Handler handler) {
		this.owner = imageLoader;
		this.url = downloadUrl;
		this.index = position;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Bitmap image = AppInfo.loadBitmap(this.url);
			// A single retry, made immediately with no delay.
			if (image == null)
				image = AppInfo.loadBitmap(this.url);
			if (image != null)
				AppInfo.cacheBitmap(this.index, image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The message is sent even on failure, so the handler cannot tell success from failure by
		// it alone.
		this.handler.sendEmptyMessage(0);
	}
}
