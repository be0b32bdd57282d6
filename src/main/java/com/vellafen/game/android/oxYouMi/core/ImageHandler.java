/*
 * Receives finished image downloads for a GamePanel and shows them: position -1 sets the icon, 0
 * and above fills that screenshot slot, and any other value is ignored. Each bitmap is loaded from
 * the path given in the message.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.ui.detail.BitmapLoader;
import com.vellafen.game.android.oxYouMi.core.util.Constants;

class ImageHandler extends Handler {

	final GamePanel panel;
	
	ImageHandler(GamePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void handleMessage(Message message) {
		Bundle data = message.getData();
		int position = data.getInt(Constants.KEY_POSITION);
		String path = data.getString(Constants.KEY_PATH);
		if (position == -1) {
			// icon
			panel.panel.setIcon(BitmapLoader.load(panel.activity, path));
		} else if (position > -1) {
			panel.panel.showImage(BitmapLoader.load(panel.activity, path),
					position);
		}
	}

}
