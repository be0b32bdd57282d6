package com.vellafen.game.android.oxYouMi.ui.detail;

import android.view.MotionEvent;

/**
 * Gets each touch of a FloatView with the view's type (0 full screen, 1 float).
 */
public interface TouchListener {
	boolean onTouch(MotionEvent event, int type);
}
