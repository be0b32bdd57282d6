package com.vellafen.game.android.oxYouMi.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * The side bar's art, shipped beside this class: 1 and 5 the side icon (left, right), 3 and 6 the
 * side panel's background (left, right), 2 the shade beside the panel, 7 the reload button.
 */
public class ResourceBitmaps {

	public static Bitmap getBitmap(Context context, int index) {
		InputStream in = ResourceBitmaps.class.getResourceAsStream(index + ".png");
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
