package com.vellafen.game.android.oxYouMi.n;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.n.util.Constants;

/**
 * Keeps each app's download state (1 downloading, 2 downloaded), by its id, in the shared
 * preferences STATE_PREFERENCES.
 */
public class DownloadManager {
	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void updateState(Context context, int id, int state) {
		context.getSharedPreferences(Constants.STATE_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putInt(String.valueOf(id), state).commit();
	}
}
