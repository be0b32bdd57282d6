/*
 * Counts down a shown window's display time, then calls dismissWindow with the type it was created
 * for; the per-second ticks do nothing.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.os.CountDownTimer;

class FloatWindowTimer extends CountDownTimer {

	FloatWindow master;
	final int type;
	
	FloatWindowTimer(FloatWindow master, long millisInFuture,
			long countDownInterval, int type) {
		super(millisInFuture, countDownInterval);
		this.master = master;
		this.type = type;
	}

	@Override
	public void onFinish() {
		master.dismissWindow(type);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

}
