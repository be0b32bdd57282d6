/*
 * Turns touches on the floating icon into vertical drags, a long-press action and a saved
 * position. Its state lives in fields of the owning FloatWindowManager: press and move
 * coordinates, the largest vertical move and the press time. Dragging takes effect only once
 * EnableDragTask has run 100 ms after the press. DisableDragTask ends it 100 ms after release.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.vellafen.game.android.oxYouMi.sdk.cache.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.cache.DisplayUtils;

class DragTouchListener implements View.OnTouchListener {
	final FloatWindowManager owner;
	DisplayMetrics metrics;
	int screenHeight;

	DragTouchListener(FloatWindowManager owner) {
		this.owner = owner;
		metrics = DisplayUtils.getDisplayMetrics(FloatWindowManager.appContext);
		// Screen height is read once here; later size or rotation changes are not picked up.
		screenHeight = metrics.heightPixels;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int savedX = 0;
		// Moves count only between lowerY and upperY; with a 1920 px screen and a 195 px margin
		// that is raw Y 195 to 1725.
		int upperY = screenHeight
				- DisplayUtils.dip2px(FloatWindowManager.appContext, owner.edgeMargin);
		int lowerY = DisplayUtils.dip2px(FloatWindowManager.appContext, owner.edgeMargin);
		int touchY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			owner.downRawX = event.getRawX();
			owner.downRawY = event.getRawY();
			owner.maxMove = 0;
			owner.downY = event.getY();
			owner.pressTime = System.currentTimeMillis();

			Handler uiHandler = new Handler();
			uiHandler.postDelayed(new EnableDragTask(this), 100);
			break;
		case MotionEvent.ACTION_MOVE:

			if (touchY <= upperY && touchY >= lowerY) {
				if (Math.abs(event.getY() - owner.downY) > owner.maxMove)
					owner.maxMove = Math.abs(event.getY() - owner.downY);

				// A long press is a hold longer than longPressMillis (1000 ms) with under 10 px of
				// vertical travel; pressTime is zeroed on release, so this can only fire while the
				// finger is down.
				if (owner.pressTime != 0
						&& System.currentTimeMillis() - owner.pressTime > owner.longPressMillis
						&& owner.maxMove < 10) {
					owner.expandPanel();

				}

				owner.moveRawX = event.getRawX();
				owner.moveRawY = event.getRawY();

				int offsetX = (int) (owner.moveRawX - owner.downRawX);
				int offsetY = (int) (owner.moveRawY - owner.downRawY);

				if (owner.dragEnabled ) {
					int centerY = screenHeight / 2;
					// y is an offset from the screen's vertical centre, as in setUpWindow: a raw Y
					// of 1200 on a 1920 px screen gives 240.
					owner.windowParams.y = (int) (owner.moveRawY - centerY);
					if (FloatWindowManager.overlayLayout != null)
						if (Math.abs(offsetY) > 10) {
							try {
								FloatWindowManager.windowManager
										.updateViewLayout(
												FloatWindowManager.overlayLayout,
												owner.windowParams);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			owner.pressTime = 0;
			if (owner.dragEnabled && owner.moveRawY <= upperY
					&& owner.moveRawY >= lowerY) {
				// Only the raw Y is stored; the x saved is always 0.
				int savedY = (int) owner.moveRawY;
				AppInfo
						.savePosition(FloatWindowManager.appContext, savedX, savedY);
			}
			Handler handler = new Handler();
			handler.postDelayed(new DisableDragTask(this), 100);
			break;
		}
		// Returning false lets the view's own touch handling run as well, so its click listener
		// still fires.
		return false;
	}

}
