package com.vellafen.game.android.oxYouMi.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellafen.game.android.oxYouMi.ui.util.DensityUtil;

import java.util.List;

/**
 * The row of the detail screen that shows up to two screenshots side by side; a tap on one tells
 * the callback its index.
 */
public class ThumbnailStrip extends LinearLayout implements View.OnClickListener {
	private ImageView[] images = new ImageView[2];
	private DetailCallback callback;

	public ThumbnailStrip(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < images.length; i++) {
			images[i] = new ImageView(context);
			images[i].setAdjustViewBounds(true);
			images[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			images[i].setOnClickListener(this);
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			params.leftMargin = params.rightMargin = DensityUtil.dpToPx(context, 4);
			addView(images[i], params);
		}
	}

	public void setCallback(DetailCallback callback) {
		this.callback = callback;
	}

	/** Shows the first two images; a slot with none is hidden. */
	public void setImages(List<Bitmap> bitmaps) {
		for (int i = 0; i < images.length; i++) {
			images[i].setVisibility(i < bitmaps.size() ? VISIBLE : GONE);
			if (i < bitmaps.size()) {
				images[i].setImageBitmap(bitmaps.get(i));
			}
		}
	}

	public void setImage(Bitmap bitmap, int position) {
		images[position].setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < images.length && callback != null; i++) {
			if (images[i] == v) {
				callback.selectPreviewItem(i);
			}
		}
	}
}
