/*
 * Background task started by FloatWindowManager that calls DataLoader.load off the UI thread, only
 * while DataLoader.data is still null.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.sdk.cache.DataLoader;

class PreloadTask implements Runnable {
	final FloatWindowManager owner;
	final Context context;

	PreloadTask(FloatWindowManager owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		if (DataLoader.data == null) {
			DataLoader.load(context);
		}
	}
}
