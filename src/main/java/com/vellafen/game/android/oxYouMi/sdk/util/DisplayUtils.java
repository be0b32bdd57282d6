/*
 * Returns the display metrics held by the context's resources, as the platform reports them,
 * without changes.
 */
package com.vellafen.game.android.oxYouMi.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density.
 */
public class DisplayUtils {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
