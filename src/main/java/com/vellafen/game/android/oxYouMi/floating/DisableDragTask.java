/*
 * Runnable that clears the manager's dragEnabled flag; DragTouchListener posts it 100 ms after a
 * finger lifts.
 */
package com.vellafen.game.android.oxYouMi.floating;

class DisableDragTask implements Runnable {
	final DragTouchListener owner;

	DisableDragTask(DragTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.dragEnabled = false;
	}
}
