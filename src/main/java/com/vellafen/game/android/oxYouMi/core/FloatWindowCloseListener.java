/*
 * Runs when the dialog closes itself: it clears FloatWindow's showing flag, cancels the timer and
 * notifies DownloadNotifier, matching the state steps of dismissWindow type 2.
 */
package com.vellafen.game.android.oxYouMi.core;

import com.vellafen.game.android.oxYouMi.ui.detail.CloseCallback;

class FloatWindowCloseListener implements CloseCallback {

	FloatWindow master;
	
	FloatWindowCloseListener(FloatWindow master) {
		this.master = master;
	}
	
	@Override
	public void onClose() {
		master.showing = false;
		if (master.timer != null) {
			master.timer.cancel();
		}
		DownloadNotifier.getInstance(master.context).notifyCallback();
	}
}
