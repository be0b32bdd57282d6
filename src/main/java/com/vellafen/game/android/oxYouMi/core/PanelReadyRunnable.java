package com.vellafen.game.android.oxYouMi.core;

import com.vellafen.game.android.oxYouMi.core.util.Constants;

class PanelReadyRunnable implements Runnable {

	final GamePanel panel;
	
	PanelReadyRunnable(GamePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void run() {
		panel.gameItem.installed = true;
		panel.panel.setActionText(Constants.LABEL_INSTALLED);
	}
}
