/*
 * Builds a side panel in code: a 100 dip column pinned to the left or right edge, with a second
 * image filling the rest of the width. The column holds a hidden list of app rows, a green divider
 * and a spin button. setItems installs a new AppListAdapter and shows the list. The spin button,
 * through SpinClickListener and SpinAnimationListener, starts a repeating 720 degree rotation and
 * notifies the caller's handler. The adapter sits in a static field, so the latest panel's adapter
 * replaces any earlier one.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellafen.game.android.oxYouMi.sdk.cache.DisplayUtils;
import com.vellafen.game.android.oxYouMi.sdk.cache.ResourceBitmaps;

import java.util.List;

@SuppressLint("NewApi")
public class SidePanel extends LinearLayout {
	private SpinListView listView;
	private ImageView spinView, dividerView;
	private List items;
	/**
	 * Replaced by every setItems call on any panel.
	 */
	public static AppListAdapter listAdapter;
	private Context context;
	private RotateAnimation spinAnimation;
	/**
	 * Read by SpinAnimationListener after each run; clearing it stops the spin once the current
	 * run ends.
	 */
	boolean repeatSpin = true;
	private Animation.AnimationListener spinListener = new SpinAnimationListener(
			this);

	public SidePanel(Context context, int side, Handler mHandler) {

		super(context);
		this.context = context;
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		LinearLayout hostLayout = new LinearLayout(context);
		LayoutParams hostParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		if (side == 1) {
			hostLayout.setBackgroundDrawable(new BitmapDrawable(
					ResourceBitmaps.getBitmap(context, 3)));
			// A right margin of screen width minus 100 dip leaves the host 100 dip wide at the
			// left; the right side mirrors this with a left margin.
			hostParams.rightMargin = DisplayUtils.getDisplayMetrics(context).widthPixels
					- DisplayUtils.dip2px(context, 100);
			hostParams.gravity = Gravity.LEFT;
		}

		else if (side == 2) {
			hostLayout.setBackgroundDrawable(new BitmapDrawable(
					ResourceBitmaps.getBitmap(context, 6)));
			hostParams.leftMargin = DisplayUtils.getDisplayMetrics(context).widthPixels
					- DisplayUtils.dip2px(context, 100);
			hostParams.gravity = Gravity.RIGHT;

		}
		addView(hostLayout, hostParams);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Content is inset 15 dip from the top and 10 dip from the inner edge.
		layoutParams.topMargin = DisplayUtils.dip2px(context, 15);
		if (side == 1)
			layoutParams.rightMargin = DisplayUtils.dip2px(context, 10);
		else if (side == 2)
			layoutParams.leftMargin = DisplayUtils.dip2px(context, 10);

		hostLayout.addView(layout, layoutParams);

		listView = new SpinListView(context);
		// Hidden until setItems supplies rows.
		listView.setVisibility(View.GONE);
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
		// List height is the screen height in dip minus 100; a screen 640 dip tall gives 540 dip,
		// leaving room for the divider and the 50 dip spin button.
		int heightDp = DisplayUtils.px2dip(context,
				metrics.heightPixels);
		LinearLayout.LayoutParams listViewParams = new LayoutParams(DisplayUtils.dip2px(
				context, 80), DisplayUtils.dip2px(context,
				heightDp-100));
		listViewParams.gravity = Gravity.CENTER_HORIZONTAL;

		layout.addView(listView, listViewParams);

		dividerView = new ImageView(context);
		dividerView.setBackgroundColor(Color.GREEN);

		layout.addView(dividerView, new LayoutParams(
				DisplayUtils.dip2px(context, 90), DisplayUtils.dip2px(
						context, 1)));

		spinView = new ImageView(context);
		try {
			spinView.setImageBitmap(ResourceBitmaps
					.getBitmap(context, 7));

		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout.LayoutParams spinViewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtils.dip2px(context, 50));
		spinViewParams.gravity = Gravity.CENTER_HORIZONTAL;

		// The caller's handler is passed through so a spin click can notify it.
		spinView.setOnClickListener(new SpinClickListener(this, context,
				mHandler));

		layout.addView(spinView, spinViewParams);
		ImageView targetView = new ImageView(context);
		targetView.setBackgroundDrawable(new BitmapDrawable(
				ResourceBitmaps.
						getBitmap(context, 2)));

		// Second child of the horizontal root, filling the width outside the host column.
		addView(targetView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

	}

	public void startSpin() {
		repeatSpin = true;
		// The pivot uses spinView's current size, so before layout both values are 0 and the image
		// turns about its top-left corner. Each run turns twice in one second.
		spinAnimation = new RotateAnimation(0, 720, spinView.getWidth()
				/ 2, spinView.getHeight() / 2);
		spinAnimation.setDuration(1000);
		spinAnimation.setAnimationListener(spinListener);
		spinView.startAnimation(spinAnimation);

	}

	public AdapterView.OnItemClickListener itemClickListener = null;

	/**
	 * Builds a new adapter on each call rather than updating the old one, then makes the list
	 * visible.
	 */
	public void setItems(Context context, List itemList) {
		items = itemList;
		listAdapter = new AppListAdapter(context, items);
		listView.setAdapter(listAdapter);
		if (itemClickListener != null)
			listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemClickListener(itemClickListener);
		listAdapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);

	}

	/**
	 * Only applied by the next setItems call.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;

	}

	public void setRepeatSpin(boolean repeat) {
		repeatSpin = repeat;

	}

}
