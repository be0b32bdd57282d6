package com.vellafen.game.android.oxYouMi.sdk.cache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Drawables from the icon files on the storage card.
 */
public class ImageUtils {

	/** The image of the file, null when it can't be read. */
	public static Drawable loadDrawable(Context context, String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return com.vellafen.game.android.oxYouMi.core.image.ImageUtils.toDrawable(context, BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
