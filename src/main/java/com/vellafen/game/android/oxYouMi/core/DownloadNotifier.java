package com.vellafen.game.android.oxYouMi.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.download4.DownloadListener;
import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Hands the saved items to the float window: when one closes, or a float image of the item
 * refresh arrives, the next saved item whose float image is ready and that this process has not
 * shown yet is shown as a float ad, on the main thread.
 */
public class DownloadNotifier extends Handler implements DownloadListener {
	private static DownloadNotifier instance;
	private final Context context;
	private final Set shown = new HashSet();

	private DownloadNotifier(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	public static synchronized DownloadNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadNotifier(context.getApplicationContext());
		}
		return instance;
	}

	public void notifyCallback() {
		sendEmptyMessage(0);
	}

	@Override
	public void handleMessage(Message msg) {
		FloatWindow window = FloatWindow.getInstance(context);
		for (Iterator it = DensityUtil.loadItems(context).iterator(); it.hasNext() && !window.isShowing();) {
			AppInfo item = (AppInfo) it.next();
			if (DensityUtil.getFile(context, Constants.FLOAT_IMAGE_FILE, item.id).exists()
					&& shown.add(Integer.valueOf(item.id))) {
				window.showFloatView(item);
			}
		}
	}

	/** A float image of the item refresh that arrives. */
	@Override
	public void onStatusChanged(DownloadTask2 task, int statusCode) {
		if (statusCode == 4) {
			notifyCallback();
		}
	}

	@Override
	public void onTimeChanged(DownloadTask2 task, long usedTime) {
	}
}
