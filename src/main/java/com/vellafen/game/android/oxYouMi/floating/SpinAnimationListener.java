/*
 * Restarts the spin each time a run ends while the panel's repeatSpin is set, giving a continuous
 * rotation until it is cleared; start and repeat events are ignored.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.view.animation.Animation;

class SpinAnimationListener implements Animation.AnimationListener {
	final SidePanel panel;

	SpinAnimationListener(SidePanel panel) {
		this.panel = panel;

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (panel.repeatSpin)
			panel.startSpin();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
