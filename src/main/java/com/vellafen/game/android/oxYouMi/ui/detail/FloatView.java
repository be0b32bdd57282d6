package com.vellafen.game.android.oxYouMi.ui.detail;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vellafen.game.android.oxYouMi.remote.AppInfo;

/**
 * The view of a float ad window, one a type: 0 full screen (the float image fitted on a dim
 * screen), 1 float (the image at its size). Each touch goes to the touch listener with the type.
 */
public class FloatView extends ImageView {
	private static FloatView[] instance;
	private AppInfo item;
	private int type;
	private TouchListener touchListener;

	private FloatView(Context context) {
		super(context);
	}

	/** The view of this type, made once, now showing this item. */
	public static FloatView get(Context context, AppInfo item, int type) {
		if (instance == null) {
			instance = new FloatView[2];
		}
		if (instance[type] == null) {
			instance[type] = new FloatView(context.getApplicationContext());
		}
		instance[type].item = item;
		return instance[type];
	}

	public void setType(int type) {
		this.type = type;
		setScaleType(type == 0 ? ScaleType.FIT_CENTER : ScaleType.CENTER);
		setBackgroundColor(type == 0 ? 0xc0000000 : 0);
	}

	/** Shows the float image of the current item. */
	public void update() {
		setImageBitmap(BitmapLoader.loadFloatImage(getContext(), item));
	}

	public void setTouchListener(TouchListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchListener == null ? super.onTouchEvent(event) : touchListener.onTouch(event, type);
	}
}
