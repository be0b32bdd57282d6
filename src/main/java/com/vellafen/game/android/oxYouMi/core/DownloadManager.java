package com.vellafen.game.android.oxYouMi.core;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.download4.TaskManager;
import com.vellafen.game.android.oxYouMi.remote.ApiClient;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;

/**
 * The item refresh that a cache update starts: the item list of the host's package from the API
 * server, each item saved and its float image fetched through download4; each float image that
 * arrives lets DownloadNotifier show the next ready item, so that the refresh ends in a float ad.
 */
public class DownloadManager implements Runnable {
	private static DownloadManager instance;
	private final Context context;

	private DownloadManager(Context context) {
		this.context = context;
		TaskManager.getInstance(context);
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Type 1, the only one, is the item refresh; it runs on a thread of its own. */
	public void startDownload(int type) {
		if (type == 1) {
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		AppInfo[] items = ApiClient.getInstance(context).fetchItemList(context.getPackageName());
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			DensityUtil.saveItem(context, items[i]);
			DownloadTask2 task = new DownloadTask2(items[i].floatImageUrl,
					DensityUtil.getFile(context, Constants.FLOAT_IMAGE_FILE, items[i].id), 0);
			NetUtils.startOrAttach(context, task, DownloadNotifier.getInstance(context));
		}
	}
}
