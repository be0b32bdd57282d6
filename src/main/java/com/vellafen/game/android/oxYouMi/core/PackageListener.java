package com.vellafen.game.android.oxYouMi.core;

import com.vellafen.game.android.oxYouMi.remote.AppInfo;

/**
 * Hears that the package of a saved item was added to the device.
 */
public interface PackageListener {
	void onPackageChanged(AppInfo item);
}
