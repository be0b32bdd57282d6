package com.vellafen.game.android.oxYouMi.core.Cache;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * The network state and the folder of the SDK's own data downloads.
 */
public class NetworkUtils {
	public static File dataDir = new File(Environment.getExternalStorageDirectory(), "oxyoumi/data");

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = com.vellafen.game.android.oxYouMi.sdk.util.AppInfo.getNetworkInfo(context);
		return info != null && info.isConnected();
	}
}
