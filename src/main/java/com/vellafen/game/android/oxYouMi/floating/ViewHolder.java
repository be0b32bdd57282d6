/*
 * Builds one row of the floating list as a vertical, horizontally centred layout: a 50 dp square
 * icon view above a one-line white 12 sp title, with both views left for the owning adapter to
 * fill.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellafen.game.android.oxYouMi.sdk.cache.DisplayUtils;

/**
 * One row of the side panel's list: the ad's icon above its title.
 */
class ViewHolder extends LinearLayout {
	final AppListAdapter owner;
	ImageView iconView;
	TextView titleView;

	ViewHolder(AppListAdapter owner, Context context) {
		super(context);
		this.owner = owner;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(DisplayUtils.dip2px(context, 50), DisplayUtils.dip2px(context, 50)));
		titleView = new TextView(context);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextSize(12);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		// FILL_PARENT lets the title span the row's full width, so the END ellipsis cuts a long
		// title only at the row's edge.
		addView(titleView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
