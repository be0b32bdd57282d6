/*
 * Starts downloads either directly through startDownload or as a Service whose onStartCommand
 * reads the url, mode, preference key, task id and title from intent extras. startDownload reports
 * the action and builds a DownloadTask. Task id 11111 aims the task at the data directory; every
 * other id aims it at that task's download directory. The task runs on a new thread, and without a
 * network the method only shows a toast.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.vellafen.game.android.oxYouMi.sdk.ClientHelper;
import com.vellafen.game.android.oxYouMi.sdk.ActionReporter;
import com.vellafen.game.android.oxYouMi.core.Cache.AppInfo;
import com.vellafen.game.android.oxYouMi.core.Cache.Constants;
import com.vellafen.game.android.oxYouMi.core.Cache.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadStarter extends Service {

	public static Map runningTasks = new HashMap();
	private static Map pendingTasks = new HashMap();

	public static void startDownload(String downloadUrl, Context context,
			int downloadMode, String prefKey, int taskId,String title) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// ActionReporter receives action code 1 for this task before any download work begins.
			ActionReporter.getInstance().report(context,taskId,1);
			DownloadTask downloadTask = null;
			// Task id 11111 downloads into NetworkUtils.dataDir with no notification and no entry
			// in ImageLoader.pendingUrls; Downloader saves it as d.dat.
			if (taskId==11111) {
				downloadTask = new DownloadTask(downloadUrl, NetworkUtils.dataDir,
						context, downloadMode, prefKey,taskId,title);
			} else {
				// Listing the url in pendingUrls marks it as running. Downloader.onComplete starts
				// a queued url only while fewer than three are listed, and onFailure removes the
				// entry.
				ImageLoader.pendingUrls.add(downloadUrl);
				ClientHelper.showNotification(context, android.R.drawable.stat_sys_download,
						Constants.DOWNLOADING_TITLE, 100, Notification.FLAG_AUTO_CANCEL, new Intent(), title, 0);
				downloadTask = new DownloadTask(downloadUrl, AppInfo
					.getDownloadDir(taskId), context, downloadMode, prefKey,taskId,title);
			}
			// startDownload returns at once; the Downloader's blocking network work happens on
			// this new thread, not the caller's.
			new Thread(downloadTask).start();
		} else
			Toast.makeText(context, Constants.NO_NETWORK_TEXT, Toast.LENGTH_LONG).show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Started by RecordStore.loadAndDispatch(1): starts the stored download that the extras
	 * describe, which then runs on a thread of its own.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts nothing. A missing mode defaults to 1, and a missing COLUMN_TYPE
		// extra gives task id 0.
		if (intent != null)
			startDownload(intent.getStringExtra(com.vellafen.game.android.oxYouMi.sdk.common.Constants.EXTRA_URL),
					getApplicationContext(), intent.getIntExtra(com.vellafen.game.android.oxYouMi.sdk.common.Constants.EXTRA_MODE, 1),
					intent.getStringExtra(com.vellafen.game.android.oxYouMi.sdk.common.Constants.EXTRA_NAME),
					intent.getIntExtra(com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_TYPE, 0),
					intent.getStringExtra(com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_PATH));
		// The service stops itself right away because the download continues on its own thread;
		// START_NOT_STICKY asks Android not to recreate it after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
