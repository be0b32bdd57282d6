/*
 * The progress handler is static, so every listener reports to whichever panel set it last;
 * Jote.onBackPressed points it back at the panel that returns to view. Each listener keeps its own
 * last percent, so a notification is posted again only when the whole-number percent changes.
 * Status 4 is handled as finished and 5 as failed.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.download4.DownloadListener;
import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;

/**
 * The download4 listener of an item's downloads. An image task (tag -1 the icon, n screenshot n)
 * that finishes tells its handler the position and path. An APK task (no tag) shows its progress
 * in a notification, tells the progress handler of it, and starts the install once finished.
 */
public class NotificationDownloadListener implements DownloadListener {
	private static Handler progressHandler;
	private final Context context;
	private final AppInfo item;
	private final Handler handler;
	/**
	 * Starts at -1 so the first progress callback, even at 0%, differs and posts a notification; a
	 * download that fails before any progress reports -1.
	 */
	private int percent = -1;

	public NotificationDownloadListener(Context context, AppInfo item, Handler handler) {
		this.context = context.getApplicationContext();
		this.item = item;
		this.handler = handler;
	}

	public static void setProgressHandler(Handler handler) {
		progressHandler = handler;
	}

	@Override
	public void onStatusChanged(DownloadTask2 task, int statusCode) {
		// An Integer tag marks an image task: it gets no notification and reports only its
		// completion.
		if (task.getTag() instanceof Integer) {
			if (statusCode == 4 && handler != null) {
				Message message = handler.obtainMessage();
				message.getData().putInt(Constants.KEY_POSITION, ((Integer) task.getTag()).intValue());
				message.getData().putString(Constants.KEY_PATH, task.getFile().getAbsolutePath());
				message.getData().putInt(Constants.KEY_RESULT_CODE, -1);
				handler.sendMessage(message);
			}
		} else if (statusCode == 4) {
			String path = task.getFile().getAbsolutePath();
			NetUtils.showNotification(context, android.R.drawable.stat_sys_download_done, item.name, item.id, Notification.FLAG_AUTO_CANCEL,
					DensityUtil.getInstallIntent(path), Constants.LABEL_DOWNLOADED, -1);
			// The done notification is posted first, then the panel is told 100% finished, then
			// the install starts.
			sendProgress(100, true, false);
			DensityUtil.installApk(context, path, item.packageName);
		} else if (statusCode == 5) {
			NetUtils.showNotification(context, android.R.drawable.stat_notify_error, item.name, item.id, Notification.FLAG_AUTO_CANCEL,
					new Intent(), Constants.LABEL_FAILED, -1);
			// A failure reports the last percent reached, not zero.
			sendProgress(percent, false, true);
		}
	}

	@Override
	public void onTimeChanged(DownloadTask2 task, long usedTime) {
		// A total of zero or less means the size is unknown; returning here also avoids a division
		// by zero.
		if (task.getTag() instanceof Integer || task.getTotalBytes() <= 0) {
			return;
		}
		// 100L keeps the product in long: with 31,457,280 of 62,914,560 bytes done, 100 times the
		// done count is about 3.1 billion, which would overflow an int, while the long result is
		// 50.
		int now = (int) (100L * task.getDownloadedBytes() / task.getTotalBytes());
		if (now != percent) {
			percent = now;
			NetUtils.showNotification(context, android.R.drawable.stat_sys_download, item.name, item.id, Notification.FLAG_NO_CLEAR,
					new Intent(), Constants.LABEL_DOWNLOADING, percent);
			sendProgress(percent, false, false);
		}
	}

	/**
	 * Does nothing while no panel has set a handler.
	 */
	private void sendProgress(int progress, boolean finished, boolean failed) {
		if (progressHandler != null) {
			Message message = progressHandler.obtainMessage();
			Bundle data = message.getData();
			data.putInt(Constants.KEY_ITEM_ID, item.id);
			data.putInt(Constants.KEY_PROGRESS, progress);
			data.putBoolean(Constants.KEY_FINISHED, finished);
			data.putBoolean(Constants.KEY_FAILED, failed);
			progressHandler.sendMessage(message);
		}
	}
}
