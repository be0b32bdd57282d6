/*
 * Runs as an Android service that hands each start intent to DownloadHelper.beginDownload, reading
 * the URL, mode (1 when absent), title, storage id (0 when absent) and description from its
 * extras; it offers no binding.
 */
package com.vellafen.game.android.oxYouMi.n;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vellafen.game.android.oxYouMi.download3.DownloadHelper;
import com.vellafen.game.android.oxYouMi.n.ui.UiMessenger;
import com.vellafen.game.android.oxYouMi.n.util.Constants;

/**
 * The download service: each start runs the download its extras name (mode, URL, title, storage
 * id, description) through DownloadHelper.beginDownload.
 */
public class Pwdf extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		// UiMessenger begins retried downloads in this context, so a retry message can only start
		// a download once this service has been created.
		UiMessenger.context = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			DownloadHelper.beginDownload(intent.getStringExtra(Constants.EXTRA_URL), this,
					intent.getIntExtra(Constants.EXTRA_MODE, 1), intent.getStringExtra(Constants.EXTRA_TITLE),
					intent.getIntExtra(Constants.COLUMN_STORAGE_ID, 0), intent.getStringExtra(Constants.COLUMN_DESCRIPTION));
		}
		// Once the system kills the service, it does not recreate it unless start requests are
		// still pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
