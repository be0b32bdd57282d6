package com.vellafen.game.android.oxYouMi.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.vellafen.game.android.oxYouMi.core.FileUtils;
import com.vellafen.game.android.oxYouMi.core.NetUtils;
import com.vellafen.game.android.oxYouMi.core.NotificationDownloadListener;
import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.download4.TaskManager;
import com.vellafen.game.android.oxYouMi.n.util.AppUtils;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.remote.ItemRecord;
import com.vellafen.game.android.oxYouMi.ui.detail.BitmapLoader;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers of the detail part: sizes, the files of the items on external storage, the saved items
 * and settings, the cache file, and the device and its packages.
 */
public class DensityUtil {
	/** 60 marks that no item refresh has run yet, which CacheUpdateHandler lets through. */
	private static long lastUpdateTime = 60;

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The cache file that CacheManager fetches. */
	private static File getCacheFile() {
		return new File(Environment.getExternalStorageDirectory() + Constants.ROOT_DIR + "/" + Constants.CACHE_DIR
				+ Constants.CACHE_FILE_NAME);
	}

	/** The cache file's text, or null when it is missing. */
	public static String readCache(Context context) {
		try {
			return new String(FileUtils.read(getCacheFile()), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** The cache file's text names the cache path; an empty one changes nothing. */
	public static void applyCache(Context context, String cache) {
		if (cache != null && cache.trim().length() > 0) {
			getPreferences(context).edit().putString(Constants.KEY_CACHE_PATH, cache.trim()).commit();
		}
	}

	/** The applied cache path; the default one while none was applied or an update is forced. */
	public static String getCachePath(Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences.getBoolean(Constants.KEY_FORCE_UPDATE, false)) {
			return Constants.DEFAULT_CACHE_PATH;
		}
		return preferences.getString(Constants.KEY_CACHE_PATH, Constants.DEFAULT_CACHE_PATH);
	}

	public static void setForceUpdate(Context context, boolean forced) {
		getPreferences(context).edit().putBoolean(Constants.KEY_FORCE_UPDATE, forced).commit();
	}

	/** When the item refresh last ran in this process, 60 before it. */
	public static long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public static void setLastUpdateTime(long time) {
		lastUpdateTime = time;
	}

	public static String getPendingReports(Context context) {
		return getPreferences(context).getString(Constants.KEY_PENDING_REPORTS, "");
	}

	public static void savePendingReports(Context context, String reports) {
		getPreferences(context).edit().putString(Constants.KEY_PENDING_REPORTS, reports).commit();
	}

	/** Keeps the package and time of the last item list that did not arrive. */
	public static void recordFailedFetch(Context context, String packageName) {
		getPreferences(context).edit()
				.putString(Constants.KEY_FAILED_FETCH, packageName + "," + System.currentTimeMillis()).commit();
	}

	public static String getNetworkType(Context context) {
		return NetUtils.getNetworkType(context);
	}

	public static boolean isPreferredNetwork(Context context, String networkType) {
		return "WIFI".equalsIgnoreCase(networkType);
	}

	public static String getDeviceDetail(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", "
				+ getScreenWidth(context) + "x" + getScreenHeight(context);
	}

	public static File getFilePath(Context context, String name, String folderName) {
		return new File(Environment.getExternalStorageDirectory() + Constants.ROOT_DIR + "/" + folderName + "/" + name);
	}

	/** A file of the item with this id. */
	public static File getFile(Context context, String name, int id) {
		return getFilePath(context, name, String.valueOf(id));
	}

	public static String getPackageFileName(AppInfo item) {
		return item.packageName + Constants.APK_SUFFIX;
	}

	public static String[] split(String text, String separator) {
		return text == null || text.length() == 0 ? null : text.split(Pattern.quote(separator));
	}

	/** Fetches url into the file at path, making its folder; any answer but 200 fails. */
	public static void downloadFile(String url, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			FileUtils.copy(connection.getInputStream(), new File(path));
		} finally {
			connection.disconnect();
		}
	}

	/** The bitmap of the file, a mutable copy when asked for; null when it does not decode. */
	public static Bitmap loadBitmap(Context context, String path, boolean mutable) {
		Bitmap bitmap = BitmapLoader.decodeFile(context, path);
		return mutable && bitmap != null ? bitmap.copy(bitmap.getConfig(), true) : bitmap;
	}

	public static void saveItem(Context context, AppInfo item) {
		context.getSharedPreferences(Constants.PREFS_ITEMS, Context.MODE_PRIVATE).edit()
				.putString(String.valueOf(item.id), item.serialize()).commit();
	}

	/** Every saved item. */
	public static List loadItems(Context context) {
		List items = new ArrayList();
		Iterator it = context.getSharedPreferences(Constants.PREFS_ITEMS, Context.MODE_PRIVATE).getAll().values()
				.iterator();
		while (it.hasNext()) {
			try {
				AppInfo item = new AppInfo();
				item.fromJson(new JSONObject((String) it.next()));
				items.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/** A recommendation as an item of the grid. */
	public static AppInfo toGridItem(ItemRecord record) {
		return record;
	}

	/** Starts the download of the item's APK, shown in a notification and installed once done. */
	public static void startDownload(Context context, AppInfo item) {
		TaskManager.getInstance(context);
		DownloadTask2 task = new DownloadTask2(item.apkUrl, getFile(context, getPackageFileName(item), item.id), 1);
		NetUtils.startOrAttach(context, task, new NotificationDownloadListener(context, item, null));
	}

	public static Intent getInstallIntent(String path) {
		return AppUtils.getFileIntent(null, new File(path), true);
	}

	public static void installApk(Context context, String path, String packageName) {
		context.startActivity(getInstallIntent(path));
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
