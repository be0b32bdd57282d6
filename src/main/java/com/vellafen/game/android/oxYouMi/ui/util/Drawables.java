package com.vellafen.game.android.oxYouMi.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.vellafen.game.android.oxYouMi.core.image.ImageUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The detail part's art, shipped beside this class and drawn for a medium-density screen: 1 and
 * 13 the description's expand and collapse button, 2 and 3 the action button's background
 * (pressed 3), 4 the action icon, 5 a recommendation's icon until its own arrives, 6 and 7 the
 * more button (pressed 7), 8 and 9 the share button (pressed 9), 10 a screenshot until it
 * arrives, 11 and 12 the page dots (12 the selected one), 14 and 15 the favourite button (pressed
 * 15).
 */
public class Drawables {

	public static Bitmap loadBitmap(Context context, int index) {
		InputStream in = Drawables.class.getResourceAsStream(index + ".png");
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
		return bitmap;
	}

	public static Drawable getDrawable(Context context, int index) {
		return toDrawable(context, loadBitmap(context, index));
	}

	public static Drawable getBackgroundDrawable(Context context, int index) {
		return getDrawable(context, index);
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return ImageUtils.toDrawable(context, bitmap);
	}
}
