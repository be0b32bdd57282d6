package com.vellafen.game.android.oxYouMi.ui.detail;

/**
 * Hears which screenshot of the strip was tapped.
 */
public interface DetailCallback {
	void selectPreviewItem(int index);
}
