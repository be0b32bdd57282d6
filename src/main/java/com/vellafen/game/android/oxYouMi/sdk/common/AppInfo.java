/*
 * Static helpers that read device and app details from Android system services and the shared
 * settings: the saved secret, the app label, the carrier name, the last known location, the Wi-Fi
 * state and the status code of the cached server answer. Each call queries afresh and keeps no
 * state of its own. The secret and the cached answer come through the inherited getPreferences and
 * getCachedConfig.
 */
package com.vellafen.game.android.oxYouMi.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.vellafen.game.android.oxYouMi.model.JsonParser;
import com.vellafen.game.android.oxYouMi.model.StatusInfo;

import java.util.Locale;

/**
 * What the device description tells of the device; the settings are sdk.util's AppInfo.
 */
public class AppInfo extends com.vellafen.game.android.oxYouMi.sdk.util.AppInfo {

	public static String getAppSecret(Context context) {
		// An unset secret reads as "", not null, so callers cannot tell it apart from an empty
		// saved one.
		return getPreferences(context).getString(com.vellafen.game.android.oxYouMi.sdk.util.Constants.KEY_APP_SECRET, "");
	}

	/**
	 * NameNotFoundException is passed to the caller rather than caught here.
	 */
	public static String getAppLabel(Context context, PackageManager pm) throws PackageManager.NameNotFoundException {
		return pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
	}

	public static String getCarrier(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	/** The last known location of the network or GPS provider; null without one or its permission. */
	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// The network provider comes first, and GPS is asked only when the network provider
			// has no fix.
			return location != null ? location : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The place as "latitude,longitude". */
	public static String getAddress(double longitude, double latitude) {
		// Latitude is printed first, though longitude is the first parameter; Locale.US keeps the
		// decimal point a dot, so (13.4, 52.52) gives "52.52000,13.40000".
		return String.format(Locale.US, "%.5f,%.5f", latitude, longitude);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/** The code of the server's last answer, -1 before any. */
	public static int getStatusCode(Context context) {
		StatusInfo status = (StatusInfo) JsonParser.parseObject(StatusInfo.class, getCachedConfig(context));
		// When the cached answer yields no StatusInfo, the result is -1.
		return status == null ? -1 : status.code;
	}
}
