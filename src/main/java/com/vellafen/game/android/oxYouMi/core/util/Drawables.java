package com.vellafen.game.android.oxYouMi.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The art of the core views: the detail part's art, by the same indexes.
 */
public class Drawables {

	public static Bitmap getBitmap(Context context, int index) {
		return com.vellafen.game.android.oxYouMi.ui.util.Drawables.loadBitmap(context, index);
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return com.vellafen.game.android.oxYouMi.ui.util.Drawables.toDrawable(context, bitmap);
	}
}
