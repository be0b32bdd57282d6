/*
 * Turns each progress callback from a Downloader into a percentage and records it in
 * DownloadTask.progressMap under a shortened title. It then refreshes the shared in-progress
 * notification, which has id 100. Tasks with id 11111 are skipped entirely.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.app.Notification;
import android.content.Intent;

import com.vellafen.game.android.oxYouMi.sdk.ClientHelper;
import com.vellafen.game.android.oxYouMi.core.Cache.Constants;

class DownloadProgressListener implements ProgressListener {
	final DownloadTask owner;

	DownloadProgressListener(DownloadTask task) {
		this.owner = task;
	}

	@Override
	public void onProgress(int downloadedBytes) {
		try {
			if (owner.taskId!=11111) {
				// The percent is downloadedBytes over the length SegmentThread.contentLengths
				// holds for this url, times 100, truncated: 512000 of 2048000 gives 25. With no
				// stored length the rate is 0.
				int rate = (int) ((SegmentThread.contentLengths.get(this.owner.url) != null
						? (float) downloadedBytes / (Integer) SegmentThread.contentLengths
								.get(this.owner.url)
						: 0.0F) * 100.0F);
				// Titles longer than four characters are keyed by their first four characters plus
				// "../", so "Puzzle" becomes "Puzz../"; Downloader.onComplete removes both key
				// forms.
				if(owner.title.length()>4){
					DownloadTask.progressMap.put(owner.title.substring(0, 4)+"../", rate + "%:");
				}else{
				DownloadTask.progressMap.put(owner.title+"/", rate + "%:");
				}
				ClientHelper.showNotification(this.owner.context,
						android.R.drawable.stat_sys_download, Constants.DOWNLOADING_TITLE,
						100, Notification.FLAG_AUTO_CANCEL, new Intent(),
						owner.title, rate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
