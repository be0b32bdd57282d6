package com.vellafen.game.android.oxYouMi.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vellafen.game.android.oxYouMi.core.ClientHelper;
import com.vellafen.game.android.oxYouMi.core.DownloadStats;
import com.vellafen.game.android.oxYouMi.core.Cache.AppInfo;
import com.vellafen.game.android.oxYouMi.core.Cache.Constants;
import com.vellafen.game.android.oxYouMi.core.Cache.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class DownloadStarter {

	public static Map runningTasks = new HashMap();
	private static Map pendingTasks = new HashMap();

	public static void startDownload(String downloadUrl, Context context,
			int downloadMode, String prefKey, int tag,String p_str_md5) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			DownloadStats.getInstance().record(context,tag,1);
			DownloadTask downloadTask = null;
			if (tag==11111) {
				downloadTask = new DownloadTask(downloadUrl, NetworkUtils.dataDir,
						context, downloadMode, prefKey,tag,p_str_md5);
			} else {
				ImageLoader.pendingUrls.add(downloadUrl);
				ClientHelper.showNotification(context, android.R.drawable.stat_sys_download,
						Constants.DOWNLOADING_TITLE, 100, 16, new Intent(), p_str_md5, 0);
				downloadTask = new DownloadTask(downloadUrl, AppInfo
					.getDownloadDir(tag), context, downloadMode, prefKey,tag,p_str_md5);
			}
			new Thread(downloadTask).start();
		} else
			Toast.makeText(context, Constants.NO_NETWORK_TEXT, Toast.LENGTH_LONG).show();
	}
}
