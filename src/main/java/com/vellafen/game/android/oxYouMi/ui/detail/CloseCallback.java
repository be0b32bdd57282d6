package com.vellafen.game.android.oxYouMi.ui.detail;

/**
 * Hears that a float ad's dialog was closed by the user.
 */
public interface CloseCallback {
	void onClose();
}
