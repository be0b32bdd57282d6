/*
 * Runnable that sets the manager's dragEnabled flag; DragTouchListener posts it 100 ms after a
 * finger goes down.
 */
package com.vellafen.game.android.oxYouMi.floating;

class EnableDragTask implements Runnable {
	final DragTouchListener owner;

	EnableDragTask(DragTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.dragEnabled = true;

	}
}
