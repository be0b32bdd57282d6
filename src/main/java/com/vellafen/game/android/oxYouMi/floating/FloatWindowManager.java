/*
 * Owns the floating side icon: an AbsoluteLayout holding a SideIcon, added to the WindowManager as
 * an overlay window. The constructor stores the application context and data list in static
 * fields, starts a background preload and builds the window. show attaches the window and hide
 * sets it GONE. A long press swaps it for a centred ChoicePanel, and PanelClickListener handles
 * clicks on both. Most state is static, so a second instance replaces the window manager, layout
 * and context of the first.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.vellafen.game.android.oxYouMi.sdk.ConfigManager;
import com.vellafen.game.android.oxYouMi.sdk.cache.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.cache.Constants;
import com.vellafen.game.android.oxYouMi.sdk.cache.DisplayUtils;

import java.util.List;

public class FloatWindowManager {
	/**
	 * Shared list the caller passed in; each new instance replaces it.
	 */
	public static List dataList;
	WindowManager.LayoutParams windowParams;
	static WindowManager windowManager;
	private SideIcon iconView;
	private AbsoluteLayout.LayoutParams layoutParams;
	ChoicePanel panel;
	static Context appContext;
	int side;
	static AbsoluteLayout overlayLayout;
	/**
	 * Touch state written by DragTouchListener: raw coordinates of the press and the last move,
	 * plus the press's view-relative Y.
	 */
	float downRawX, downRawY, moveRawX, moveRawY, downY;
	/**
	 * Distance in dip kept free at the top and bottom of the screen while dragging.
	 */
	int edgeMargin = 65;
	public static boolean enabled = false;
	private static boolean visible = false;
	/**
	 * hideWhenIdle lets hide take effect; dragEnabled is toggled by the enable and disable drag
	 * tasks.
	 */
	boolean hideWhenIdle = true, dragEnabled = false;
	private PanelClickListener clickHandler = null;
	int longPressMillis = 1000;
	long pressTime = 0;
	public FloatWindowManager(Context context, List list, int side) {
		appContext = context.getApplicationContext();
		dataList = list;

		this.side = side;
		preloadData(context);
		setUpWindow(context, side);
	}

	/**
	 * Largest vertical move in px since the current press began.
	 */
	float maxMove = 0;

	public static void dismiss() {
		try {

			// Exceptions are swallowed, such as removing a layout that is not attached; the config
			// update only runs after a successful removal.
			if (windowManager != null && overlayLayout != null) {
				windowManager.removeView(overlayLayout);
				ConfigManager.getInstance(appContext)
						.update(AppInfo.getUpdateKey(appContext),
								AppInfo.getUpdateValue(appContext));
			}
		} catch (Exception e) {
		}
	}

	private void preloadData(Context context) {
		new Thread(new PreloadTask(this, context)).start();
	}

	/**
	 * Also called by PanelClickListener to rebuild the icon after expandPanel has overwritten
	 * windowParams; each call creates a new SideIcon and layout.
	 */
	final void setUpWindow(Context context, int side) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		clickHandler = new PanelClickListener(this);
		windowParams = new WindowManager.LayoutParams();

		// TYPE_PHONE overlay that is neither focusable nor touch-modal, so touches outside the
		// small window reach what lies beneath it.
		windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		int[] position = AppInfo.getSavedPosition(context);
		SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		// -666 marks that no Y has been stored yet; the position returned above is then saved with
		// x 0.
		if (sp.getInt(Constants.KEY_POSITION_Y, -666) == -666) {
			AppInfo.savePosition(context, 0, position[1]);

		}
		windowParams.x = position[0];
		// Window y is an offset from the screen centre: a saved Y of 1200 on a 1920 px screen
		// gives 240.
		windowParams.y = position[1] - screenHeight/2;

		// Sides other than 1 and 2 leave gravity unset.
		if (side == 1)
			windowParams.gravity = Gravity.LEFT;
		else if (side == 2)
			windowParams.gravity = Gravity.RIGHT;

		// 40 x 80 dip, the same size SideIcon scales its bitmap to.
		windowParams.width = DisplayUtils.dip2px(context, 40);
		windowParams.height = DisplayUtils.dip2px(context, 80);
		iconView = new SideIcon(context, side);
		iconView.setOnTouchListener(new DragTouchListener(this));
		iconView.setOnClickListener(clickHandler);
		// Tag 3 sends icon clicks to the settings branch of PanelClickListener.
		iconView.setTag(3);

		overlayLayout = new AbsoluteLayout(context);
		layoutParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dip2px(context, 80), 0, 0);

		overlayLayout.addView(iconView, layoutParams);

	}

	/**
	 * Static, so it reflects the latest show or hide call on any instance.
	 */
	public static boolean isVisible() {
		return visible;
	}

	public void show() {
		if (iconView != null) {
			// a layout that hide() left attached is shown again instead of being added twice
			overlayLayout.setVisibility(View.VISIBLE);
			if (overlayLayout.getParent() == null)
				windowManager.addView(overlayLayout, windowParams);
		}
		visible = true;
	}

	public void hide() {
		// While hideWhenIdle is false the layout stays on screen, yet visible is still reported as
		// false.
		if (hideWhenIdle && iconView != null)
			overlayLayout.setVisibility(View.GONE);
		visible = false;
	}

	public void expandPanel() {
		// The layout must be attached or removeView throws. windowParams is reused and overwritten
		// for a centred 200 x 200 dip panel, which is why the cancel path calls setUpWindow again.
		windowManager.removeView(overlayLayout);
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = DisplayUtils.dip2px(appContext, 200);
		windowParams.height = DisplayUtils.dip2px(appContext, 200);
		windowParams.gravity = Gravity.CENTER;
		panel = new ChoicePanel(appContext);
		panel.setClickListener(clickHandler);
		windowManager.addView(panel, windowParams);
	}

}
