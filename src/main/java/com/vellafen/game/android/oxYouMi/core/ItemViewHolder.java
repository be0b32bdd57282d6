/*
 * Builds one gallery row in code: a vertical container holding a horizontal title strip with a
 * 1-pixel horizontal divider under it. The strip has a 1-pixel vertical divider on each side of a
 * weighted content area. That area shows the icon next to a column of title and subtitle text.
 * GalleryAdapter fills icon, titleView and subtitleView on each getView.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

public class ItemViewHolder extends LinearLayout
{
	final GalleryAdapter adapter;

	ImageView icon;
	/**
	 * Reassigned during construction, so after the constructor it refers to the right-hand
	 * vertical divider.
	 */
	private ImageView divider;
	TextView titleView;
	TextView subtitleView;

	/**
	 * Horizontal icon margin in dip, converted to pixels by DensityUtil.dip2px.
	 */
	private final int AD_PADDING = 5;

	public ItemViewHolder(GalleryAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;

		setOrientation(LinearLayout.VERTICAL);

		// title's container to hold title text view and icon view
		LinearLayout titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(titleContainer, containerLp);

		{
			divider = new ImageView(context);
			divider.setBackgroundColor(0xffb9bcbd);

			// Width 1 pixel and height matching the strip give a vertical rule on the left edge,
			// added first.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1,
					LinearLayout.LayoutParams.FILL_PARENT);
			titleContainer.addView(divider, lp);
		}

		
		{
			LinearLayout layout = new LinearLayout(context);
			titleContainer.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the content area take the strip width left after both 1-pixel
			// dividers.
			lp.weight = 1;
			lp.topMargin = lp.bottomMargin = DensityUtil
					.dip2px(context, 7);
			titleContainer.addView(layout, lp);

			{
				LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				imageLp.leftMargin = imageLp.rightMargin = DensityUtil.dip2px(
						context, AD_PADDING);

				icon = new ImageView(context);
				layout.addView(icon, imageLp);
			}

			{

				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp2.leftMargin = DensityUtil.dip2px(context, 2);
				layout.addView(linearLayout, lp2);
				
				{
					
					titleView = new TextView(context);
					// A single line with an end ellipsis stops long titles from wrapping and
					// changing row height; size 12 is in sp, TextView's default unit.
					titleView.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.CENTER_HORIZONTAL);
					titleView.setTextSize(12);
					titleView.setTextColor(Color.BLACK);
					titleView.setSingleLine();
					titleView.setEllipsize(TextUtils.TruncateAt.END);
					LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.addView(titleView, topLp);
				}
				
				{
					LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					subtitleView = new TextView(context);
					subtitleView.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.CENTER_HORIZONTAL);
					subtitleView.setTextSize(12);
					subtitleView.setTextColor(Color.BLACK);
					subtitleView.setSingleLine();
					subtitleView.setEllipsize(TextUtils.TruncateAt.END);
					linearLayout.addView(subtitleView, bottomLp);
				}
			}
		}
		
		{
			// A local divider, separate from the field: a full-width 1-pixel rule added to the row
			// under the title strip.
			ImageView divider = new ImageView(context);
			divider.setBackgroundColor(0xffb9bcbd);

			LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			addView(divider, dividerLp);
		}

		{
			// Added last, so it sits at the strip's right edge after the content area.
			divider = new ImageView(context);
			divider.setBackgroundColor(0xffb9bcbd);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1,
					LinearLayout.LayoutParams.FILL_PARENT);
			titleContainer.addView(divider, lp);
		}
	}

	public void applyOddStyle() {
	}
}
