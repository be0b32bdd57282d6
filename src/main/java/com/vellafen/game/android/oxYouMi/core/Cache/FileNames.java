package com.vellafen.game.android.oxYouMi.core.Cache;

/**
 * Names of downloaded files.
 */
public class FileNames {

	/** The last part of the URL's path, without its query and extension: ".../game.apk?v=2" gives "game". */
	public static String getFileName(String url) {
		String name = url.replaceAll("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
