/*
 * Refreshes the gallery list when a download message carries result code -1 and a path whose
 * bitmap loads, so the adapter's next getView uses the newly saved icon.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

class AdapterRefreshHandler extends Handler {
	final GalleryAdapter adapter;

	AdapterRefreshHandler(GalleryAdapter adapter) {
		// Binds to the creating thread's Looper, so notifyDataSetChanged runs on that thread.
		super();
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		int resultCode = bundle.getInt(Constants.KEY_RESULT_CODE);
		String path = bundle.getString(Constants.KEY_PATH);
		if (path != null && DensityUtil.loadBitmap(adapter.context, path, false) != null
				&& resultCode == -1) {
			adapter.notifyDataSetChanged();
		}
	}
}
