/*
 * Lazily creates one shared instance whose update makes sure a cache file exists under the
 * external storage root. A missing file is downloaded on a background thread that messages a
 * CacheUpdateHandler when done. An existing file sends that handler message 0 at once, so both
 * paths end in the same handleMessage.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.vellafen.game.android.oxYouMi.download4.Downloader;
import com.vellafen.game.android.oxYouMi.core.util.Constants;

import java.io.File;

public class CacheManager {

	private static CacheManager instance = null;
	/**
	 * 300000 ms is five minutes, the age below which CacheUpdateHandler skips a download.
	 */
	long updateInterval = 300000L;
	String cachePath;

	public static CacheManager getInstance() {

		if (instance == null) {
			instance = new CacheManager();
		}

		return instance;
	}

	public void update(Context context, boolean isForceUpdate) {

		// The handler is built here, so update must run on a thread with a Looper, and
		// handleMessage later runs on that thread.
		Handler handler = new CacheUpdateHandler(this, context, isForceUpdate);
		// 将远程数据拷贝到本地

		File cacheFile = new File(
				Environment.getExternalStorageDirectory() + Constants.ROOT_DIR + "/"
						+ Constants.CACHE_DIR + Constants.CACHE_FILE_NAME);

		if (!cacheFile.exists()) {

			new Downloader().download(Constants.CACHE_URL , Environment.getExternalStorageDirectory() 
					+ Constants.ROOT_DIR + "/"
					+ Constants.CACHE_DIR + Constants.CACHE_FILE_NAME, handler);

		} else {

			handler.sendEmptyMessage(0);
		}
	}
}
