package com.vellafen.game.android.oxYouMi.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers shared by the SDK's views.
 */
public class ImageUtils {

	/** Wraps a bitmap in a drawable scaled for the context's screen density. */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
