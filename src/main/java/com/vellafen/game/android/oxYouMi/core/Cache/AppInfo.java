package com.vellafen.game.android.oxYouMi.core.Cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.vellafen.game.android.oxYouMi.n.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Each ad's files on the storage card: its folder (ROOT_DIR + its position), the APK downloaded
 * there and its icon.
 */
public class AppInfo {

	public static File getDownloadDir(int position) {
		return new File(Environment.getExternalStorageDirectory(), com.vellafen.game.android.oxYouMi.sdk.cache.Constants.ROOT_DIR + position);
	}

	public static String getDownloadPath(int position) {
		return getDownloadDir(position).getPath();
	}

	/** Removes a download and what is left of its partial file. */
	public static void deleteDownload(String name, Context context, int position) {
		new File(getDownloadDir(position), name).delete();
		new File(getDownloadDir(position), name + Constants.FILE_SUFFIX.substring(Constants.FILE_SUFFIX.length() - 1)).delete();
	}

	public static boolean isValidApk(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	public static Intent getInstallIntent(Context context, File apk) {
		return AppUtils.getFileIntent(context, apk, true);
	}

	/** The image at the URL, null when it can't be had. */
	public static Bitmap loadBitmap(String url) {
		return AppUtils.loadBitmap(url);
	}

	/** Stores an ad's icon where the side panel's list reads it. */
	public static void cacheBitmap(int position, Bitmap bitmap) throws Exception {
		File file = new File(getDownloadDir(position), com.vellafen.game.android.oxYouMi.sdk.cache.Constants.ICON_DIR
				+ com.vellafen.game.android.oxYouMi.sdk.cache.Constants.ICON_EXTENSION);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
