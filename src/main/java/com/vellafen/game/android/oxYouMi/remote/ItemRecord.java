package com.vellafen.game.android.oxYouMi.remote;

/**
 * A recommendation of the config server: an item like AppInfo, listed under its own key.
 */
public class ItemRecord extends AppInfo {
	@Override
	public String getKey() {
		return "records";
	}
}
