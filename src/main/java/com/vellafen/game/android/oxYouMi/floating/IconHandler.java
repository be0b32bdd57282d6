package com.vellafen.game.android.oxYouMi.floating;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the list when an ad's icon has arrived on the storage card.
 */
class IconHandler extends Handler {
	final AppListAdapter owner;

	IconHandler(AppListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message message) {
		owner.notifyDataSetChanged();
	}
}
