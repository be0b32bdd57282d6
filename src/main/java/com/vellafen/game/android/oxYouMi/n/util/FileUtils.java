package com.vellafen.game.android.oxYouMi.n.util;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class FileUtils {
	/** Package names of the apps installed on the device; the host fills it. */
	public static List installedPackages = new Vector();

	/** The file name of a URL or path: what follows its last slash. */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** Whether the finished (renamed) file is in the download folder of the id. */
	public static boolean isFileComplete(String fileName, int storageId) {
		return new File(AppUtils.getStoragePath(storageId), fileName).isFile();
	}

	public static boolean isFileMissing(String fileName, int storageId) {
		return !isFileComplete(fileName, storageId);
	}
}
