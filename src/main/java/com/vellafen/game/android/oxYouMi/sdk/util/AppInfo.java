package com.vellafen.game.android.oxYouMi.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellafen.game.android.oxYouMi.model.AdInfo;
import com.vellafen.game.android.oxYouMi.model.JsonParser;
import com.vellafen.game.android.oxYouMi.sdk.ServerClient;
import com.vellafen.game.android.oxYouMi.sdk.cache.DataLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The side bar's settings (one preferences file), its ad list and the network state. The AppInfo
 * classes of sdk.cache and sdk.common extend this one.
 */
public class AppInfo {

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The app id that ConfigManager.init saved, "" before. */
	public static String getAppId(Context context) {
		return getPreferences(context).getString(Constants.KEY_APP_ID, "");
	}

	/** The app id, or null when none is saved. */
	public static String getAppKey(Context context) {
		String id = getAppId(context);
		return "".equals(id) ? null : id;
	}

	public static void saveX(Context context, int x) {
		getPreferences(context).edit().putInt(Constants.KEY_X, x).commit();
	}

	public static void saveY(Context context, int y) {
		getPreferences(context).edit().putInt(Constants.KEY_Y, y).commit();
	}

	/** Display needs the permission to put the side icon over other windows. */
	public static boolean isEnabled(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
	}

	/** The side icon's side: 2 (right) when startDisplay's x lies on the right half, else 1. */
	public static int getSide(Context context) {
		int x = getPreferences(context).getInt(Constants.KEY_X, 0);
		return x > DisplayUtils.getDisplayMetrics(context).widthPixels / 2 ? 2 : 1;
	}

	/** The icon's saved x and y; before any is saved, x 0 and startDisplay's y. */
	public static int[] getPosition(Context context) {
		SharedPreferences preferences = getPreferences(context);
		return new int[] { preferences.getInt(Constants.KEY_POSITION_X, 0),
				preferences.getInt(Constants.KEY_POSITION_Y, preferences.getInt(Constants.KEY_Y, 0)) };
	}

	public static void savePosition(Context context, int x, int y) {
		getPreferences(context).edit().putInt(Constants.KEY_POSITION_X, x).putInt(Constants.KEY_POSITION_Y, y).commit();
	}

	public static void saveRequestTime(long time, Context context) {
		getPreferences(context).edit().putLong(Constants.KEY_LAST_REQUEST_TIME, time).commit();
	}

	/** The decrypted answer of the last ad request. */
	public static void saveConfig(Context context, String config) {
		getPreferences(context).edit().putString(Constants.KEY_CONFIG, config).commit();
		DataLoader.data = null;
	}

	public static String getCachedConfig(Context context) {
		return getPreferences(context).getString(Constants.KEY_CONFIG, null);
	}

	/** The ads of the cached answer, null when nothing is cached. */
	public static List getCachedAdList(Context context) {
		if (DataLoader.data == null)
			DataLoader.load(context);
		return DataLoader.data;
	}

	/** The ads from the server, or from the twelve-hour cache; null when the request failed. */
	public static List loadAdList(Context context, boolean override) {
		HashMap map = ServerClient.getInstance(context).loadConfig(override);
		return map == null ? null : toList((AdInfo[]) map.get(AdInfo.class.getName()));
	}

	public static List toList(AdInfo[] ads) {
		return ads == null ? new ArrayList() : new ArrayList(Arrays.asList(ads));
	}

	/** The package names of the ads in a cached answer. */
	public static String[] splitPackages(String config) {
		List ads = toList((AdInfo[]) JsonParser.parseArray(AdInfo.class, config));
		String[] packages = new String[ads.size()];
		for (int i = 0; i < packages.length; i++)
			packages[i] = ((AdInfo) ads.get(i)).packageName;
		return packages;
	}

	/** True when one of the packages is installed. */
	public static boolean hasAnyPackage(String[] packages, Context context) {
		for (int i = 0; i < packages.length; i++) {
			try {
				if (packages[i] != null && context.getPackageManager().getPackageInfo(packages[i], 0) != null)
					return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	/** The reports that were not accepted yet, "" when none; they are taken out. */
	public static synchronized String getPendingReport(Context context) {
		String pending = getPreferences(context).getString(Constants.KEY_PENDING_REPORT, "");
		getPreferences(context).edit().remove(Constants.KEY_PENDING_REPORT).commit();
		return pending;
	}

	public static synchronized void savePendingReport(Context context, String report) {
		getPreferences(context).edit().putString(Constants.KEY_PENDING_REPORT, report == null ? "" : report).commit();
	}

	/** The host's own service in place of the SDK's: one its manifest declares that extends it. */
	public static Class resolveServiceClass(Context context, Class base) {
		return resolve(context, base, PackageManager.GET_SERVICES);
	}

	protected static Class resolve(Context context, Class base, int flags) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
			ComponentInfo[] components = flags == PackageManager.GET_SERVICES ? info.services : info.activities;
			for (int i = 0; components != null && i < components.length; i++) {
				Class declared = Class.forName(components[i].name);
				if (base.isAssignableFrom(declared))
					return declared;
			}
		} catch (Exception e) {
		}
		return base;
	}

	/** The active network, null when offline. */
	public static NetworkInfo getNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** "wifi", or the mobile network's access point (or kind); null when offline. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		if (info == null)
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		String type = info.getExtraInfo() != null ? info.getExtraInfo() : info.getSubtypeName();
		return type == null ? info.getTypeName() : type.toLowerCase();
	}
}
