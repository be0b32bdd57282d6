package com.vellafen.game.android.oxYouMi.remote;

/**
 * Hears the recommendations that a ShareDialog loaded, on the main thread.
 */
public interface ItemCallback {
	void onItemsLoaded(ItemRecord[] items);
}
