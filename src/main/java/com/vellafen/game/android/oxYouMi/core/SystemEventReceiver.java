/*
 * Matches each added package against the saved items from DensityUtil.loadItems and calls every
 * registered PackageListener for each match. The listener list is static and only grows:
 * addListener skips a listener that is already present by equals, and nothing here removes one.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Declared in the manifest for added packages: a package that matches a saved item reaches every
 * listener with that item.
 */
public class SystemEventReceiver extends BroadcastReceiver {
	private static List listeners = new ArrayList();

	public static void addListener(PackageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions, and intents with no data URI, are ignored.
		if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
			return;
		}
		// The data URI has the form "package:<name>", so its scheme-specific part is the package
		// name.
		String packageName = intent.getData().getSchemeSpecificPart();
		for (Iterator it = DensityUtil.loadItems(context).iterator(); it.hasNext();) {
			AppInfo item = (AppInfo) it.next();
			if (packageName.equals(item.packageName)) {
				for (Iterator l = listeners.iterator(); l.hasNext();) {
					((PackageListener) l.next()).onPackageChanged(item);
				}
			}
		}
	}
}
