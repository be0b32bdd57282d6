package com.vellafen.game.android.oxYouMi.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.vellafen.game.android.oxYouMi.core.image.ImageUtils;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

/**
 * Reads the images that the item downloads left on storage; a missing file gives null.
 */
public class BitmapLoader {

	public static Bitmap decodeFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap load(Context context, String path) {
		return decodeFile(context, path);
	}

	public static Drawable loadDrawable(Context context, String path) {
		return ImageUtils.toDrawable(context, decodeFile(context, path));
	}

	/** The float image of the item, fetched by the item refresh. */
	static Bitmap loadFloatImage(Context context, AppInfo item) {
		return decodeFile(context, DensityUtil.getFile(context, Constants.FLOAT_IMAGE_FILE, item.id).getAbsolutePath());
	}
}
