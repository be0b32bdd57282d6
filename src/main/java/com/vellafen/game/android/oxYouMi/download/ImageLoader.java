/*
 * Holds static lists shared with the download code and starts one ImageLoadTask thread per image
 * request.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {

	public static Map bitmapCache = new HashMap();
	public static List activeUrls = new ArrayList();
	/**
	 * Urls being downloaded; the list is synchronized because download threads add and remove
	 * entries.
	 */
	public static List pendingUrls = Collections.synchronizedList(new ArrayList());
	/**
	 * Queue keyed by url; Downloader.onComplete reads each value as a String array of url,
	 * preference key, task id and title.
	 */
	public static Map loadingUrls = new ConcurrentHashMap();

	public void loadImage(String downloadUrl, int position, Handler handler) {
		// A null url starts nothing, and the handler is never notified.
		if (downloadUrl != null) {
			new Thread(new ImageLoadTask(this, downloadUrl, position, handler))
					.start();
		}
	}
}
