package com.vellafen.game.android.oxYouMi.n.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {
	/**
	 * The active network's type: its access point name on a mobile network that has one, else the
	 * type name; null with no connected network.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
			return info.getExtraInfo().toLowerCase();
		}
		return info.getTypeName();
	}

	/** A mobile network through a WAP access point, which needs the proxy. */
	public static boolean isWapNetwork(Context context) {
		String type = getNetworkType(context);
		return type != null && type.endsWith("wap");
	}

	public static void handleNoNetwork(Context context) {
		showToast(context, Constants.NO_NETWORK_MESSAGE);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** The folder of the downloads of one id. */
	public static String getStoragePath(int storageId) {
		return Environment.getExternalStorageDirectory() + "/" + Constants.STORAGE_FOLDER + "/" + storageId;
	}

	public static File getStorageDir(int storageId) {
		return new File(getStoragePath(storageId));
	}

	public static void deleteFile(String fileName, Context context, int storageId) {
		new File(getStoragePath(storageId), fileName).delete();
	}

	/** Whether the file is a whole APK: the package manager reads its package from it. */
	public static boolean isApkComplete(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	/** The intent that opens (installs) the file. */
	public static Intent getFileIntent(Context context, File file, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setDataAndType(Uri.fromFile(file), Constants.MIME_TYPE);
		return intent;
	}

	/** Fetches an image; null when it can't be had. */
	public static Bitmap loadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Keeps an image as ICON_FILE in the download folder of its id. */
	public static void saveBitmap(int storageId, Bitmap bitmap) throws Exception {
		File dir = getStorageDir(storageId);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, Constants.ICON_FILE));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
