package com.vellafen.game.android.oxYouMi.remote;

import android.content.Context;

/**
 * Reports a page shown for an item to the config server, with the reports that failed before.
 */
public class AdManager {
	private static AdManager instance;

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void report(Context context, int id, int page) {
		new ReportTask(context, id, page).execute();
	}
}
