/*
 * Custom view that draws the side-tab bitmap and makes it pulse by changing its alpha on every
 * frame. The bitmap comes from ResourceBitmaps (index 1 for side 1, 5 for side 2), is scaled to 40
 * x 80, and is drawn 3 dip toward its screen edge.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.vellafen.game.android.oxYouMi.sdk.cache.DisplayUtils;
import com.vellafen.game.android.oxYouMi.sdk.cache.ResourceBitmaps;

/**
 * 图标组件类
 */
public class SideIcon extends View {

	Bitmap icon;
	private int side;
	public int anchorX = 0;

	/**
	 * 图标黯淡过程1：从亮变暗 true
	 */
	boolean fadeDown = true;
	/**
	 * Vertical offset in px used when drawing the bitmap.
	 */
	public int offsetY = 0;
	/**
	 * 图标黯淡过程1：从亮变暗
	 */
	private int alphaStep = 5, alpha = 255;
	private Context mCtx;

	public SideIcon(Context context, int side) {
		super(context);
		mCtx = context;
		this.side = side;
		if (side == 1) {
			try {
				icon = ResourceBitmaps.getBitmap(context, 1);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} else if (side == 2) {
			try {
				icon = ResourceBitmaps.getBitmap(context, 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		icon = DisplayUtils.scaleBitmap(icon, context, 40, 80);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Alpha bounces between 95 and 255 in steps of 5: on the way down it passes 100 to 95 and
		// then turns up; on the way up it reaches 255 and turns down.
		Paint paint = new Paint();
		if (alpha > 250)
			fadeDown = true;
		else if (alpha < 100)
			fadeDown = false;
		if (fadeDown)
			alpha -= alphaStep;
		else
			alpha += alphaStep;
		paint.setAlpha(alpha);
		if (icon != null) {
			if (side == 1)
				canvas.drawBitmap(icon, DisplayUtils.dip2px(mCtx, -3), offsetY, paint);

			else if (side == 2)
				canvas.drawBitmap(icon, DisplayUtils.dip2px(mCtx, 3), offsetY, paint);
		}
		// Requests the next frame at once, so the view redraws continuously while it is shown.
		postInvalidate();
	}

}
