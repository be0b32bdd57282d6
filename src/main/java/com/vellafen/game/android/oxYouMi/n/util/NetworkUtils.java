package com.vellafen.game.android.oxYouMi.n.util;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

public class NetworkUtils {
	/** The host's views of each download, by its URL: the ProgressBar, the percent text, the action text. */
	public static Map progressBars = new Hashtable();

	public static Map progressTexts = new Hashtable();

	public static Map actionTexts = new Hashtable();

	public static boolean isNetworkAvailable(Context context) {
		return AppUtils.getNetworkType(context) != null;
	}
}
