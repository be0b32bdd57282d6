/*
 * Once the cache file is present, records the forced flag and applies the local cache unless
 * forced. It then checks the stored cache path and last update time to decide whether download 1
 * starts.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

import java.util.Date;

class CacheUpdateHandler extends Handler {

	final CacheManager manager;
	final Context context;
	final boolean forced;
	
	CacheUpdateHandler(CacheManager manager, Context context , boolean forced) {
		super();
		this.manager = manager;
		this.context = context;
		this.forced = forced;
	}

	@Override
	public void handleMessage(Message msg) {
		
		super.handleMessage(msg);

		DensityUtil.setForceUpdate(context, forced);

		if (!forced) {

			String cache = DensityUtil.readCache(context);
			DensityUtil.applyCache(context, cache);
		}

		long now = new Date().getTime();

		long lastUpdate = DensityUtil.getLastUpdateTime();

		manager.cachePath = DensityUtil.getCachePath(context);
		
		// A default cache path always starts download 1 and leaves the stored update time
		// unchanged.
		if (manager.cachePath.equals(Constants.DEFAULT_CACHE_PATH)) {

			DownloadManager.getInstance(context).startDownload(1);

		} else if ((now - lastUpdate) <= manager.updateInterval
				&& lastUpdate != 60L) {

			// Reached when the last update is at most 300000 ms old and not 60; for example now −
			// last = 120000 skips. A stored 60 always falls through to a download.
			Log.d(Constants.TAG, Constants.MSG_SKIP_UPDATE);

		} else {

			DownloadManager.getInstance(context).startDownload(1);

			DensityUtil.setLastUpdateTime(now);
		}
	}
}
