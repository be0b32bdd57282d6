package com.vellafen.game.android.oxYouMi.sdk.cache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * Drawables from the icon files on the storage card.
 */
public class ImageUtils {

	public static Drawable loadDrawable(Context context, String path) {
		return com.vellafen.game.android.oxYouMi.core.image.ImageUtils.toDrawable(context, BitmapFactory.decodeFile(path));
	}
}
