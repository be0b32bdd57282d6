/*
 * Builds a small confirmation panel in code: a white vertical root holding a gradient strip with a
 * one-line message and, beneath it, a row of two equal buttons. The buttons carry the Integer tags
 * 1 (confirm text) and 2 (cancel text). Every click is forwarded unchanged to one listener set
 * from outside, which tells the buttons apart by tag. FloatWindowManager adds it to the window
 * manager and gives it a PanelClickListener.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellafen.game.android.oxYouMi.sdk.cache.Constants;
import com.vellafen.game.android.oxYouMi.sdk.cache.DisplayUtils;

@SuppressWarnings("deprecation")
public class ChoicePanel extends LinearLayout implements View.OnClickListener {
	/**
	 * rootLayout stacks contentLayout above buttonRow; both fill the panel's width.
	 */
	private LinearLayout rootLayout, contentLayout, buttonRow;
	private TextView messageView;
	private Button leftButton, rightButton;
	private View.OnClickListener clickListener;

	public ChoicePanel(Context context) {
		super(context);
		LinearLayout.LayoutParams rootParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout = new LinearLayout(context);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffc0c0c0, 0xffffffff });
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		addView(rootLayout, rootParams);

		contentLayout = new LinearLayout(context);
		// Bottom-to-top gradient from light grey to white behind the message.
		contentLayout.setBackgroundDrawable(new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xffc0c0c0, 0xffffffff }));
		rootLayout.addView(contentLayout, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams textParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The message is centred with 40 dip side margins and 10 dip top and bottom margins.
		textParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		textParams.setMargins(DisplayUtils.dip2px(context, 40),
				DisplayUtils.dip2px(context, 10),
				DisplayUtils.dip2px(context, 40),
				DisplayUtils.dip2px(context, 10));

		messageView = new TextView(context);
		// Single line, so a long PANEL_MESSAGE is cut off rather than wrapping and making the
		// panel taller.
		messageView.setSingleLine(true);
		messageView
				.setText(Constants.PANEL_MESSAGE);
		messageView.setTextSize(18);
		messageView.setTextColor(Color.BLACK);
		contentLayout.addView(messageView, textParams);

		LinearLayout.LayoutParams buttonRowParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonRowParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		buttonRowParams.setMargins(DisplayUtils.dip2px(context, 20),
				DisplayUtils.dip2px(context, 10),
				DisplayUtils.dip2px(context, 20),
				DisplayUtils.dip2px(context, 10));
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(buttonRow, buttonRowParams);

		LinearLayout.LayoutParams buttonParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both buttons have weight 1, so they split the row width equally; this 20 dip right
		// margin plus the right button's 20 dip left margin leave a 40 dip gap between them.
		buttonParams.weight = 1;
		buttonParams.rightMargin = DisplayUtils.dip2px(context, 20);
		leftButton = new Button(context);
		leftButton
				.setText(Constants.CONFIRM_BUTTON_TEXT);
		leftButton.setPadding(0, DisplayUtils.dip2px(context, 10),
						  0, DisplayUtils.dip2px(context, 10));
		leftButton.setTextSize(20);
		leftButton.setTextColor(Color.BLACK);
		leftButton.setBackgroundColor(Color.WHITE);
		leftButton.setOnClickListener(this);
		// Tag 1 is the value PanelClickListener reads as confirm; it must stay an Integer because
		// the listener casts it.
		leftButton.setTag(1);
		buttonRow.addView(leftButton, buttonParams);

		LinearLayout.LayoutParams rightButtonParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightButtonParams.weight = 1;
		rightButtonParams.leftMargin = DisplayUtils.dip2px(context, 20);
		rightButton = new Button(context);
		rightButton
				.setText(Constants.CANCEL_BUTTON_TEXT);
		rightButton.setTextSize(20);
		rightButton.setPadding(0, DisplayUtils.dip2px(context, 10),
				0, DisplayUtils.dip2px(context, 10));
		rightButton.setTextColor(Color.BLACK);
		rightButton.setBackgroundColor(Color.WHITE);
		rightButton.setOnClickListener(this);
		// Tag 2 routes the click to the cancel branch of PanelClickListener.
		rightButton.setTag(2);
		buttonRow.addView(rightButton, rightButtonParams);
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored; the clicked button itself is passed on so the
		// receiver can read its tag.
		if (clickListener != null)
			clickListener.onClick(v);
	}

}
