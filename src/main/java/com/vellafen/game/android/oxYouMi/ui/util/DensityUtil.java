/*
 * Converts dp to pixels by handing the same context and value to the core DensityUtil's dip2px.
 */
package com.vellafen.game.android.oxYouMi.ui.util;

import android.content.Context;

/**
 * Sizes of the detail screen.
 */
public class DensityUtil {

	public static int dpToPx(Context context, float dp) {
		return com.vellafen.game.android.oxYouMi.core.util.DensityUtil.dip2px(context, dp);
	}
}
