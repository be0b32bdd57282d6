/*
 * Turns download progress messages into the panel's action label, but only when the message's item
 * id matches the shown item. Failure takes precedence over finished, and otherwise the label shows
 * the percent.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.util.Constants;

class ProgressHandler extends Handler {

	final GamePanel panel;
	
	ProgressHandler(GamePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// Missing keys default to id -1, not failed, not finished and 0 percent, so a message
		// without an id is ignored unless the item's own id is -1.
		int itemId = data.getInt(Constants.KEY_ITEM_ID, -1);
		boolean error = data.getBoolean(Constants.KEY_FAILED, false);
		boolean done = data.getBoolean(Constants.KEY_FINISHED, false);
		int percent = data.getInt(Constants.KEY_PROGRESS, 0);
		if (panel.gameItem.id == itemId) {
			if (error) {
				panel.panel.setActionText(Constants.LABEL_FAILED);
			} else if (done) {
				panel.panel.setActionText(Constants.LABEL_DOWNLOADED);
			} else {
				// A percent of 45 gives the downloading label followed by "    45 %".
				panel.panel.setActionText(Constants.LABEL_DOWNLOADING + "    " + percent
						+ " %");
			}
		}
	}
}
