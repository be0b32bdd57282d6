/*
 * Shows one promotional item at a time in one of three forms: a full-screen overlay (type 0), a
 * centred draggable float view (type 1) or a dialog panel (type 2). It hides the item when tapped,
 * when closed or when a countdown ends. Each show method records the item, adds the view or
 * dialog, resets the item's report state, sets showing and starts a FloatWindowTimer with the same
 * type code, so that the timer's onFinish reaches the matching case of dismissWindow. The showing
 * flag blocks any further show until a dismiss or close clears it. Touches on the float views go
 * through onTouch, which moves the type-1 view and treats a press with little movement as a click
 * that downloads or opens the item and then dismisses it.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.remote.StateReporter;
import com.vellafen.game.android.oxYouMi.core.ui.AppDialog;
import com.vellafen.game.android.oxYouMi.ui.detail.BitmapLoader;
import com.vellafen.game.android.oxYouMi.ui.detail.FloatView;
import com.vellafen.game.android.oxYouMi.ui.detail.PanelView;
import com.vellafen.game.android.oxYouMi.ui.detail.TouchListener;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

public class FloatWindow implements TouchListener {

	/**
	 * Latest touch position in screen coordinates, with rawY shifted by offsetY so that it lines
	 * up with layoutParams.y.
	 */
	private float rawX;
	private float rawY;
	/**
	 * Position at ACTION_DOWN, used to measure how far the gesture has travelled.
	 */
	private float lastRawX;
	private float lastRawY;
	/**
	 * Touch point inside the view at ACTION_DOWN; subtracting it keeps the grabbed point under the
	 * finger while dragging.
	 */
	private float downX;
	private float downY;

	private WindowManager windowManager;
	Context context;
	private int displayWidth;
	/**
	 * Shared instance from getInstance; the context of the first caller supplies the stored
	 * application context.
	 */
	private static FloatWindow instance = null;
	/**
	 * One LayoutParams object is reused by every show and every drag; showFloatView and
	 * showFullWindow overwrite x, y, width and height each time.
	 */
	private WindowManager.LayoutParams layoutParams;
	private AppDialog dialog;

	/**
	 * True from a successful show until a dismiss or close; each show method does nothing while it
	 * is set.
	 */
	boolean showing = false;
	/**
	 * Set on ACTION_DOWN and cleared once a move goes beyond the click tolerance, so ACTION_UP can
	 * tell a tap from a drag.
	 */
	private boolean moved = false;
	/**
	 * Gap between the raw screen Y and the window's own Y, measured from a touch event; -1 means
	 * it has not been measured yet.
	 */
	private int offsetY = -1;

	/**
	 * Item currently shown; each show method sets it, and click handling, dismissing and reporting
	 * read it.
	 */
	private AppInfo item = null;
	/**
	 * Fixed position for the float view; -1 means the view is centred on screen instead.
	 */
	private int fixedX = -1;
	private int fixedY = -1;
	/**
	 * Countdown for the current show; every dismiss path cancels it so that onFinish does not fire
	 * for a window already removed.
	 */
	CountDownTimer timer;

	public FloatWindow(Context c) {

		// The application context is stored because this object is kept as a static instance
		// beyond any single caller.
		context = c.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
 
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_PHONE places the view above other apps. NOT_TOUCH_MODAL lets touches outside it
		// reach windows behind, and NOT_FOCUSABLE leaves key input with the app below.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Top-left gravity makes x and y plain offsets from the screen corner, which the centring
		// and drag arithmetic rely on.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	public static FloatWindow getInstance(Context context) {
		if (instance == null) {
			instance = new FloatWindow(context);
		}
		return instance;
	}

	/**
	 * A displaySeconds of 0 is replaced by 120 and written back into the item, so the timer runs
	 * 120000 ms; 30 would give 30000 ms with one-second ticks. The type is handed to dismissWindow
	 * when the timer ends.
	 */
	private void startTimer(AppInfo item, final int type) {
		if (item.displaySeconds == 0) {
			item.displaySeconds = 120;
		}
		timer = new FloatWindowTimer(this, item.displaySeconds * 1000, 1000L, type).start();
	}

	/**
	 * A clickAction of 1 starts a download of the item, and any other value opens the detail
	 * activity; the window of the given type is dismissed afterwards either way.
	 */
	void onButtonClick(int type) {
		if (item.clickAction == 1) {
			DensityUtil.startDownload(context, item);
		} else {
			openGameActivity();
		}
		dismissWindow(type);
	}

	
	/**
	 * Decodes the item's saved float image to read its width; returns 0 when decoding gives no
	 * bitmap, so centring then uses the bare screen centre.
	 */
	private int getImageWidth(AppInfo item) {
		Bitmap bmp = BitmapLoader.decodeFile(
				context,
				DensityUtil.getFile(context, Constants.FLOAT_IMAGE_FILE, item.id)
						.getAbsolutePath());
		return bmp == null ? 0 : bmp.getWidth();
	}

	/**
	 * Runs on every show: sets reportState back to 0, saves the item and sends a state report.
	 */
	private void resetReportState() {
		item.reportState = 0;
		DensityUtil.saveItem(context, item);
		new StateReporter().report(context);
	}

	private int getImageHeight(AppInfo item) {
		Bitmap bmp = BitmapLoader.decodeFile(
				context,
				DensityUtil.getFile(context, Constants.FLOAT_IMAGE_FILE, item.id)
						.getAbsolutePath());
		return bmp == null ? 0 : bmp.getHeight();
	}

	/**
	 * The new-task flag is set because the stored context is an application context rather than an
	 * activity; the item travels in serialized form under EXTRA_ITEM.
	 */
	private void openGameActivity() {
		Intent intent = new Intent();
		intent.setClass(context, Jote.class);
		intent.putExtra(Constants.EXTRA_ITEM, item.serialize());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Keeps the grabbed point under the finger: rawX 500 with downX 40 gives x 460. Errors from
	 * updateViewLayout, such as the view not being attached, are swallowed.
	 */
	private void updateWindowPosition() {
		layoutParams.x = (int) (rawX - downX);
		layoutParams.y = (int) (rawY - downY);
		try {
			windowManager.updateViewLayout(
					FloatView.get(context, item, 1), layoutParams);
		} catch (Exception ignored) {
		}
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/**
	 * Each type removes its own view or dismisses the dialog, then clears showing, cancels the
	 * timer and notifies DownloadNotifier. For types 0 and 1, an exception from removeView skips
	 * those steps and showing stays true. For type 2, nothing happens when there is no dialog. Any
	 * other type does nothing.
	 */
	public void dismissWindow(int type) {
		switch (type) {
		case 0:
			try {
				windowManager.removeView(FloatView.get(context,
						item, 0));
				showing = false;
				if (timer != null) {
					timer.cancel();
				}
				DownloadNotifier.getInstance(context)
						.notifyCallback();
			} catch (Exception ignored) {
			}
			break;
		case 1:
			try {
				windowManager.removeView(FloatView.get(context,
						item, 1));
				showing = false;
				if (timer != null) {
					timer.cancel();
				}
				DownloadNotifier.getInstance(context)
						.notifyCallback();
			} catch (Exception ignored) {
			}
			break;
		case 2:
			if (dialog != null) {
				dialog.dismiss();
				showing = false;
				if (timer != null) {
					timer.cancel();
				}
				DownloadNotifier.getInstance(context)
						.notifyCallback();
			}
			break;
		}
	}

	
	/**
	 * Uses the caller's context rather than the stored application context for the panel and the
	 * dialog. Panel clicks go through FloatWindowClickListener as type 2, and the close callback
	 * clears state through FloatWindowCloseListener.
	 */
	public void showDialog(Context context_, AppInfo item) {
		if (!showing) {
			this.item = item;
			PanelView panel = new PanelView(context_, this.item);
			panel.setOnClickListener(new FloatWindowClickListener(this));
			dialog = new AppDialog(context_, true, null,item);
			dialog.setContentView(panel);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCloseCallback(new FloatWindowCloseListener(this));
			dialog.show();
			resetReportState();
			showing = true;
			startTimer(item, 2);
		}
	}

	
	/**
	 * Without a fixed position the image is centred: screen width 1080 and image width 400 give x
	 * = 540 - 200 = 340. The type-1 view is refreshed and given this object as its touch listener
	 * before it is added.
	 */
	public void showFloatView(AppInfo appInfo) {
		if (!showing) {
			item = appInfo;
			if (fixedX != -1) {
				layoutParams.x = fixedX;
			} else {
				layoutParams.x = (DensityUtil.getScreenWidth(context) / 2)
						- (getImageWidth(item) / 2);
			}
			if (fixedY != -1) {
				layoutParams.y = fixedY;
			} else {
				layoutParams.y = (DensityUtil.getScreenHeight(context) / 2)
						- (getImageHeight(item) / 2);
			}
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			FloatView.get(context, item, 1).setType(1);
			FloatView.get(context, item, 1).update();
			FloatView.get(context, item, 1).setTouchListener(this);
			windowManager.addView(FloatView.get(context, item, 1),
					layoutParams);
			showing = true;
			resetReportState();
			startTimer(appInfo, 1);
		}
	}

	/**
	 * Fills the whole screen from the origin using the type-0 view, which receives touches through
	 * this object like the float view does.
	 */
	public void showFullWindow(AppInfo item) {
		if (!showing) {
			this.item = item;
			layoutParams.x = 0;
			layoutParams.y = 0;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			FloatView.get(context, this.item, 0).setType(0);
			FloatView.get(context, this.item, 0).update();
			FloatView.get(context, this.item, 0).setTouchListener(this);
			windowManager.addView(
					FloatView.get(context, this.item, 0), layoutParams);
			showing = true;
			resetReportState();
			startTimer(item, 0);
		}
	}

	public boolean isShowing() {
		return this.showing;
	}

	@Override
	public boolean onTouch(MotionEvent ev, int type) {
		// offsetY is the screen Y minus the window's Y plus the Y inside the view: raw 300, window
		// 200 and view 40 give 60.
		if (offsetY == -1) {
			offsetY = (int) (ev.getRawY() - (layoutParams.y + ev.getY()));
		}
		rawX = ev.getRawX();
		rawY = ev.getRawY() - offsetY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = true;
			// Measured again on every press, because the window may have moved since the last
			// gesture.
			offsetY = -1;
			if (offsetY == -1) {
				offsetY = (int) (ev.getRawY() - (layoutParams.y + ev.getY()));
			}
			downX = ev.getX();
			downY = ev.getY();
			lastRawX = rawX;
			lastRawY = rawY;
			displayWidth = windowManager.getDefaultDisplay().getWidth();
			break;
		case MotionEvent.ACTION_MOVE:
			updateWindowPosition();
			// A move of more than 40 dp horizontally or 13 dp vertically from the press point
			// marks the gesture as a drag until the next press.
			if (Math.abs(rawX - lastRawX) > DensityUtil
					.dipToPx(context, 40)
					|| Math.abs(rawY - lastRawY) > DensityUtil.dipToPx(
							context, 13)) {
				moved = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			updateWindowPosition();
			// The local offsetY shadows the field here. A tap needs the flag still set and an end
			// point within 40 dp by 13 dp of the press, so a 5 dp wobble still counts as a click
			// of the given type.
			float offsetX = Math.abs(rawX - lastRawX);
			float offsetY = Math.abs(rawY - lastRawY);
			if (moved
					&& offsetX < DensityUtil.dipToPx(context, 40)
					&& offsetY < DensityUtil
							.dipToPx(context, 13)) {
				onButtonClick(type);
			}
			downY = 0;
			downX = 0;
			break;
		}
		// Every touch event is consumed.
		return true;
	}
}
