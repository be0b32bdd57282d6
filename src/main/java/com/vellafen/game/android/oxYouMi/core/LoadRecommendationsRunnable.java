/*
 * Lets GamePanel.loadRecommendations run as a Runnable, on whatever thread or handler takes it.
 */
package com.vellafen.game.android.oxYouMi.core;

class LoadRecommendationsRunnable implements Runnable {

	final GamePanel panel;
	
	LoadRecommendationsRunnable(GamePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void run() {
		panel.loadRecommendations();
	}
}
