package com.vellafen.game.android.oxYouMi.sdk.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The side icon's settings and components; the rest is sdk.util's AppInfo.
 */
public class AppInfo extends com.vellafen.game.android.oxYouMi.sdk.util.AppInfo {

	public static int[] getSavedPosition(Context context) {
		return getPosition(context);
	}

	public static Class getServiceClass(Context context, Class base) {
		return resolveServiceClass(context, base);
	}

	/** The host's own activity in place of the SDK's: one its manifest declares that extends it. */
	public static Class getActivityClass(Context context, Class base) {
		return resolve(context, base, PackageManager.GET_ACTIVITIES);
	}

	/** After a screen width change the window is rebuilt for the new width. */
	public static String getUpdateKey(Context context) {
		return Constants.KEY_SCREEN_WIDTH;
	}

	public static int getUpdateValue(Context context) {
		return DisplayUtils.getDisplayMetrics(context).widthPixels;
	}

	public static void setRefreshing(Context context, boolean refreshing) {
		getPreferences(context).edit().putBoolean(Constants.KEY_REFRESHING, refreshing).commit();
	}

	public static void openNetworkSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
