package com.vellafen.game.android.oxYouMi.ui.detail;

import android.content.Context;
import android.widget.ImageView;

import com.vellafen.game.android.oxYouMi.remote.AppInfo;

/**
 * The content of a float ad's dialog: the item's float image.
 */
public class PanelView extends ImageView {

	public PanelView(Context context, AppInfo item) {
		super(context);
		setAdjustViewBounds(true);
		setImageBitmap(BitmapLoader.loadFloatImage(context, item));
	}
}
