package com.vellafen.game.android.oxYouMi.n.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.vellafen.game.android.oxYouMi.download3.DownloadHelper;
import com.vellafen.game.android.oxYouMi.n.util.NetworkUtils;

/**
 * Carries the download threads' messages to the host's views on the main thread: 1 progress,
 * 3 a finished download, 4 a retry (obj = {url, title, storage id, tag}).
 */
public class UiMessenger extends Handler {
	public static UiMessenger handler = new UiMessenger();

	/** The context retried downloads begin in; the download service sets it. */
	public static Context context;

	UiMessenger() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			DownloadHelper.updateProgress(msg);
		} else if (msg.what == 3) {
			String url = (String) msg.obj;
			DownloadHelper.progressMap.remove(url);
			setVisibility(NetworkUtils.progressBars, url, View.GONE);
			setVisibility(NetworkUtils.progressTexts, url, View.GONE);
			setVisibility(NetworkUtils.actionTexts, url, View.VISIBLE);
		} else if (msg.what == 4) {
			String[] info = (String[]) msg.obj;
			DownloadHelper.beginDownload(info[0], context, 1, info[1], Integer.parseInt(info[2]), info[3]);
		}
	}

	private static void setVisibility(java.util.Map views, String url, int visibility) {
		View view = (View) views.get(url);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
