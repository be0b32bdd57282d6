package com.vellafen.game.android.oxYouMi.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Conversions between dp and pixels; the screen's metrics are sdk.util's DisplayUtils.
 */
public class DisplayUtils extends com.vellafen.game.android.oxYouMi.sdk.util.DisplayUtils {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * getDisplayMetrics(context).density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / getDisplayMetrics(context).density + 0.5f);
	}

	/** The bitmap scaled to width x height dp; null stays null. */
	public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int width, int height) {
		if (bitmap == null)
			return null;
		return Bitmap.createScaledBitmap(bitmap, dip2px(context, width), dip2px(context, height), true);
	}
}
