/*
 * Marks the panel's game item installed and sets its action text to LABEL_INSTALLED ("Open").
 */
package com.vellafen.game.android.oxYouMi.core;

import com.vellafen.game.android.oxYouMi.core.util.Constants;

class PackageAddedRunnable implements Runnable {

	final GamePanel panel;
	
	PackageAddedRunnable(GamePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void run() {
		panel.gameItem.installed = true;
		panel.panel.setActionText(Constants.LABEL_INSTALLED);
	}
}
