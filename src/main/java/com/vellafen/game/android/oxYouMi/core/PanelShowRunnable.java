package com.vellafen.game.android.oxYouMi.core;

class PanelShowRunnable implements Runnable {

	final GamePanel panel;
	
	PanelShowRunnable(GamePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void run() {
		panel.loadRecommendations();
	}
}
