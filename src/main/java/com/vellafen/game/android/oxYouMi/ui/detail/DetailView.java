/*
 * Builds a whole detail screen in code and offers setters that fill it in. The constructor stacks
 * a top bar with icon and title, a scrolling body of info rows, a collapsible description, a
 * thumbnail strip and a two-column grid behind a loading spinner, then a bottom bar of favourite,
 * action and share buttons. A full-screen preview gallery is laid over all of it and starts
 * hidden. Button taps and grid item taps are only forwarded to listeners the caller installs. The
 * preview opens through the thumbnail strip's callback or a tap on the thumbnail gallery, and
 * closes on a tap or through hidePreview; the helper listener classes do this by reaching into the
 * package-private fields.
 */
package com.vellafen.game.android.oxYouMi.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.vellafen.game.android.oxYouMi.core.GalleryAdapter;
import com.vellafen.game.android.oxYouMi.gallery.CoverGallery;
import com.vellafen.game.android.oxYouMi.gallery.NoScrollGridView;
import com.vellafen.game.android.oxYouMi.ui.util.Constants;
import com.vellafen.game.android.oxYouMi.ui.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.ui.util.Drawables;

import java.util.ArrayList;
import java.util.List;

public class DetailView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, DetailCallback {

	/**
	 * Kept as a field because the helper listeners and the system-service lookup need the context
	 * after construction.
	 */
	protected Context context;
	private LinearLayout rootLayout;
	private ImageView appIcon;
	private TextView titleView,
			firstInfoLabel, secondInfoLabel, thirdInfoLabel, sizeLabel;
	TextView descriptionView;
	CoverGallery previewGallery, thumbnailGallery;
	private ThumbnailStrip thumbnailStrip;
	private NoScrollGridView gridPanel;
	private FrameLayout loadingContainer;
	private ImageView actionIcon;
	ImageView expandButton;
	private TextView actionLabel;

	private View.OnClickListener clickListener;

	/**
	 * Starts true to match the five-line cap set on descriptionView in the constructor;
	 * ExpandToggleListener flips it on each tap.
	 */
	boolean collapsed = true;
	private View.OnClickListener toggleListener = new ExpandToggleListener(this);
	private AdapterView.OnItemClickListener itemClickListener = null;
	private GalleryAdapter adapter;

	/**
	 * Builds the full view hierarchy once, in the order it stacks on screen, and assigns every
	 * field that the setters below later write into.
	 */
	public DetailView(final Context context) {
        super(context);
        this.context = context;
        try {
            rootLayout = new LinearLayout(context);
            rootLayout.setId(0);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams paramsFillScreen = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            // Added before the preview gallery, so the preview, added last to this RelativeLayout,
            // draws on top of it.
            addView(rootLayout, paramsFillScreen);
            LinearLayout.LayoutParams params;

            Color.parseColor(Constants.THEME_COLOR);
            LinearLayout topBar = new LinearLayout(context);
            topBar.setOrientation(LinearLayout.HORIZONTAL);
            topBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff31c7ce, 0xff31c7ce, 0xff31c7ce}));
            rootLayout.addView(topBar, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);

            LinearLayout dividerBar = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            dividerBar.setBackgroundColor(0xffb9bcbd);
            rootLayout.addView(dividerBar, params);

            // 应用icon
            appIcon = new ImageView(context);
            // A platform default icon shows until setIcon replaces it.
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
            params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(DensityUtil.dpToPx(context, 5), DensityUtil
                            .dpToPx(context, 5), DensityUtil.dpToPx(context, 3),
                    DensityUtil.dpToPx(context, 5));
            topBar.addView(appIcon, params);

            titleView = new TextView(context);
            titleView.setText("");
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(15, 5, 5, 5);
            topBar.addView(titleView);

            ScrollView sview = new ScrollView(context);
            // Weight 1 with wrap-content height lets the scrolling body take whatever height is
            // left between the top bar and the bottom button bar.
            rootLayout.addView(sview, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

            LinearLayout wholeLayout = new LinearLayout(context);
            wholeLayout.setOrientation(LinearLayout.VERTICAL);

            wholeLayout.setPadding(DensityUtil.dpToPx(context, 8),
                    DensityUtil.dpToPx(context, 10),
                    DensityUtil.dpToPx(context, 8),
                    DensityUtil.dpToPx(context, 6));

            // A ScrollView accepts only a single direct child, so every scrolling section goes
            // into wholeLayout instead.
            sview.addView(wholeLayout, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            // 基本信息：
            LinearLayout messages = new LinearLayout(context);
            wholeLayout.addView(messages, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout tableLayout = new LinearLayout(context);
            tableLayout.setOrientation(LinearLayout.VERTICAL);
            messages.addView(tableLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            TableLayout table = new TableLayout(context);

            // The first row stays empty; the second holds the first and second info labels, and
            // the third holds the third info label and the size label.
            TableRow tablerow1 = new TableRow(context);
            TableRow tablerow2 = new TableRow(context);
            TableRow tablerow3 = new TableRow(context);
            table.addView(tablerow1);
            table.addView(tablerow2);
            table.addView(tablerow3);
            tableLayout.addView(table);

            firstInfoLabel = new TextView(context);
            // Each label starts as its caption and a full-width colon; the setters rewrite the
            // whole text as caption, colon, space and value instead of appending.
            firstInfoLabel.setText(Constants.LABEL_FIRST_INFO + "：");
            firstInfoLabel.setTextSize(15);
            firstInfoLabel.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
            firstInfoLabel.setTextColor(0xff747778);
            // Single line with an end ellipsis, so a long value is cut off with "…" rather than
            // wrapping and stretching its table row.
            firstInfoLabel.setSingleLine();
            firstInfoLabel.setEllipsize(TextUtils.TruncateAt.END);
            tablerow2.addView(firstInfoLabel);

            secondInfoLabel = new TextView(context);
            secondInfoLabel.setText(Constants.LABEL_SECOND_INFO+"：");
            secondInfoLabel.setTextSize(15);
            secondInfoLabel.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
            secondInfoLabel.setTextColor(0xff747778);
            secondInfoLabel.setSingleLine();
            secondInfoLabel.setEllipsize(TextUtils.TruncateAt.END);
            tablerow2.addView(secondInfoLabel);

            thirdInfoLabel = new TextView(context);
            thirdInfoLabel.setText(Constants.LABEL_THIRD_INFO+"：");
            thirdInfoLabel.setTextSize(15);
            thirdInfoLabel.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
            thirdInfoLabel.setTextColor(0xff747778);
            thirdInfoLabel.setSingleLine();
            thirdInfoLabel.setEllipsize(TextUtils.TruncateAt.END);
            tablerow3.addView(thirdInfoLabel);

            sizeLabel = new TextView(context);
            sizeLabel.setText(Constants.LABEL_SIZE+"：");
            sizeLabel.setTextSize(15);
            sizeLabel.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
            sizeLabel.setTextColor(0xff747778);
            sizeLabel.setSingleLine();
            sizeLabel.setEllipsize(TextUtils.TruncateAt.END);
            tablerow3.addView(sizeLabel);

            // 简短描述
            LinearLayout descLayout = new LinearLayout(context);
            descLayout.setOrientation(LinearLayout.VERTICAL);
            wholeLayout.addView(descLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout descTextLayout = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = params.bottomMargin = DensityUtil.dpToPx(context, 2);
            descLayout.addView(descTextLayout, params);
            TextView descTitle = new TextView(context);
            descTitle.setText(Constants.LABEL_DESCRIPTION + " ");
            descTitle.setTextColor(0xff747778);
            descTitle.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
            descTextLayout.addView(descTitle);
            LinearLayout descLine = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;

            params.leftMargin = params.rightMargin = DensityUtil.dpToPx(context, 8);
            descLine.setBackgroundColor(0xffb9bcbd);
            descTextLayout.addView(descLine, params);

            descriptionView = new TextView(context);
            // The five-line cap is the collapsed state that collapsed = true assumes;
            // ExpandToggleListener lifts it and puts it back.
            descriptionView.setMaxLines(5);
            descriptionView.setText("");
            descriptionView.setTextSize(16);
            descriptionView.setTextColor(Color.BLACK);
            descriptionView.setPadding(DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
            descriptionView.setLineSpacing(DensityUtil.dpToPx(context, 5), 1f);
            descLayout.addView(descriptionView);


            // collapser工具
            expandButton = new ImageView(context);
            // Drawable 1 is also the image the toggle restores on collapsing, so the start state
            // and the collapsed state look the same.
            expandButton.setImageDrawable(Drawables.getDrawable(context, 1));
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = DensityUtil.dpToPx(context, 10);
            params.gravity = Gravity.RIGHT;
            descLayout.addView(expandButton, params);
            // The button and the text share one toggle listener, so tapping either one flips the
            // same collapsed state.
            expandButton.setOnClickListener(toggleListener);
            descriptionView.setOnClickListener(toggleListener);

            // 图片区
            LinearLayout snapLayout = new LinearLayout(context);
            wholeLayout.addView(snapLayout, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            thumbnailGallery = new CoverGallery(context);
            thumbnailGallery.setBackgroundColor(Color.rgb(236, 236, 236));
            thumbnailGallery.setUnselectedAlpha(1.1f);
            thumbnailGallery.setPadding(0, 20, 0, 40);

            thumbnailGallery.setSpacing(10);
            thumbnailGallery.setFadingEdgeLength(0);

            Bitmap left = Drawables.loadBitmap(context, 11);
            Bitmap right = Drawables.loadBitmap(context, 12);
            // Both bitmaps are marked as high-density before being handed to the thumbnail gallery
            // and then to the preview gallery.
            left.setDensity(DisplayMetrics.DENSITY_HIGH);
            right.setDensity(DisplayMetrics.DENSITY_HIGH);

            thumbnailGallery.setBitmaps(left, right);

            LinearLayout.LayoutParams paramz = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            paramz.topMargin = DensityUtil.dpToPx(context, 10);
            thumbnailStrip = new ThumbnailStrip(context);

            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dpToPx(this.context, 4);

            snapLayout.addView(thumbnailStrip, params);

            // The strip gets this view as its DetailCallback, which is how selecting a thumbnail
            // reaches selectPreviewItem and opens the preview.
            thumbnailStrip.setCallback(this);

            LinearLayout dividerBar1 = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.topMargin = DensityUtil.dpToPx(context, 10);
            dividerBar1.setBackgroundColor(0xffb9bcbd);
            wholeLayout.addView(dividerBar1, params);

            LinearLayout commentLayout = new LinearLayout(context);
            commentLayout.setOrientation(LinearLayout.VERTICAL);
            wholeLayout.addView(commentLayout, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            FrameLayout commentLabelLayout = new FrameLayout(context);
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = params.bottomMargin = DensityUtil.dpToPx(context, 2);
            commentLayout.addView(commentLabelLayout, params);
            TextView commentLabel = new TextView(context);
            commentLabel.setText(Constants.LABEL_GRID + "：");
            commentLabel.setTextColor(Color.BLACK);
            commentLabel.setTextSize(16);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            commentLabelLayout.addView(commentLabel, lp);
            ImageView moreButton = new ImageView(context);

            StateListDrawable sd1 = new StateListDrawable();
            int[] pressed = {android.R.attr.state_pressed};
            // A StateListDrawable uses the first state set that matches, so the pressed entry must
            // come before the enabled one; in the reverse order an enabled, pressed button would
            // never show its pressed image.
            sd1.addState(pressed, Drawables.getDrawable(context, 7));
            int[] enabled = {android.R.attr.state_enabled};
            sd1.addState(enabled, Drawables.getDrawable(context, 6));

            moreButton.setBackgroundDrawable(sd1);
            lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp.rightMargin = DensityUtil.dpToPx(context, 8);
            // The integer tags 1 to 4 are the only thing that tells the four clickable views apart
            // once onClick hands them to the single outside listener.
            moreButton.setTag(Integer.valueOf(4));
            moreButton.setOnClickListener(this);
            commentLabelLayout.addView(moreButton, lp);
            LinearLayout gridDivider = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            gridDivider.setBackgroundColor(0xffb9bcbd);
            commentLayout.addView(gridDivider, params);
            FrameLayout progressLayout = new FrameLayout(context);
            commentLayout.addView(progressLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            gridPanel = new NoScrollGridView(context);

            lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
            lp.gravity = Gravity.CENTER_VERTICAL;
            gridPanel.setNumColumns(2);
            gridPanel.setVerticalSpacing(0);
            gridPanel.setHorizontalSpacing(-1);

            gridPanel.setOnItemClickListener(this);
            // The grid and the loading spinner share one FrameLayout. The grid starts hidden and
            // the spinner visible, and showGrid, setGridItems and showLoading swap the two.
            gridPanel.setVisibility(View.GONE);
            progressLayout.addView(gridPanel, lp);
            loadingContainer = new FrameLayout(context);
            progressLayout.addView(loadingContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            ProgressBar bar = new ProgressBar(context);
            lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            loadingContainer.addView(bar, lp);

            loadingContainer.setVisibility(View.VISIBLE);

            // 水平线
            LinearLayout horizontalDividerButtom = new LinearLayout(context);
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            horizontalDividerButtom.setBackgroundColor(0xffb9bcbd);
            // This divider and the button bar are added to rootLayout after the ScrollView, so
            // they stay fixed at the bottom and do not scroll.
            rootLayout.addView(horizontalDividerButtom, params);

            FrameLayout buttons = new FrameLayout(context);
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            rootLayout.addView(buttons, params);

            LinearLayout mdbutton = new LinearLayout(context);
            mdbutton.setOrientation(LinearLayout.VERTICAL);

            LinearLayout buttonPanel = new LinearLayout(context);
            mdbutton.addView(buttonPanel);

            lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            buttons.addView(mdbutton, lp);
            GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xffC0C0C0, 0xffC0C0C0, 0xffC0C0C0});
            buttons.setBackgroundDrawable(grd);

            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 0), DensityUtil.dpToPx(context, 5));

            Button favouriteButton = new Button(context);
            StateListDrawable sd2 = new StateListDrawable();
            int[] pressed1 = {android.R.attr.state_pressed};
            sd2.addState(pressed1, Drawables.getDrawable(context, 15));
            int[] enabled1 = {android.R.attr.state_enabled};
            sd2.addState(enabled1, Drawables.getDrawable(context, 14));
            favouriteButton.setBackgroundDrawable(sd2);
            buttonPanel.addView(favouriteButton, params);
            favouriteButton.setTag(Integer.valueOf(2));
            favouriteButton.setOnClickListener(this);
            LinearLayout action = new LinearLayout(context);
            action.setGravity(Gravity.CENTER);
            StateListDrawable sd = new StateListDrawable();
            int[] statePressed = {android.R.attr.state_pressed};
            sd.addState(statePressed, Drawables.getBackgroundDrawable(context, 3));
            int[] stateEnable = {android.R.attr.state_enabled};
            sd.addState(stateEnable, Drawables.getBackgroundDrawable(context, 2));
            action.setBackgroundDrawable(sd);

            action.setTag(Integer.valueOf(1));
            action.setOnClickListener(this);

            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            params.setMargins(DensityUtil.dpToPx(this.context, 5), DensityUtil.dpToPx(this.context, 5), DensityUtil.dpToPx(this.context, 0), DensityUtil.dpToPx(this.context, 5));
            // Weight 1 makes the action area take all the width left between the favourite and
            // share buttons.
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            buttonPanel.addView(action, params);

            actionIcon = new ImageView(context);
            actionIcon.setBackgroundDrawable(Drawables.getDrawable(context, 4));

            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = DensityUtil.dpToPx(this.context, 5);
            action.addView(actionIcon, params);

            actionLabel = new TextView(context);
            // Starts with the constant caption; setActionText replaces it.
            actionLabel.setText(Constants.LABEL_ACTION);
            actionLabel.setTextColor(Color.WHITE);
            actionLabel.setTextSize(20);
            action.addView(actionLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dpToPx(this.context, 5), DensityUtil.dpToPx(this.context, 5), DensityUtil.dpToPx(this.context, 5), DensityUtil.dpToPx(this.context, 5));
            params.gravity = Gravity.CENTER;
            Button shareButton = new Button(context);
            StateListDrawable drawable2 = new StateListDrawable();
            int[] pressed3 = {android.R.attr.state_pressed};
            drawable2.addState(pressed3, Drawables.getDrawable(context, 9));
            int[] enabled4 = {android.R.attr.state_enabled};
            drawable2.addState(enabled4, Drawables.getDrawable(context, 8));
            shareButton.setBackgroundDrawable(drawable2);
            shareButton.setTag(Integer.valueOf(3));
            buttonPanel.addView(shareButton, params);
            shareButton.setOnClickListener(this);

            // full-screen gallery laid over the whole view, hidden until an image is picked
            previewGallery = new CoverGallery(context, -1);

            previewGallery.setSpacing(10);
            previewGallery.setUnselectedAlpha(1.1f);

            // The 0xd0 alpha makes a mostly opaque black backdrop, so the details underneath show
            // only faintly while the preview is open.
            previewGallery.setBackgroundColor(0xd0000000);
            previewGallery.setPadding(0, 10, 0, 20);
            previewGallery.setBitmaps(left, right);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            addView(previewGallery, params1);
            previewGallery.setVisibility(View.GONE);
            previewGallery.setFadingEdgeLength(0);
            // The two galleries open and close each other: a tap on the thumbnail gallery shows
            // the preview at that position, and a tap on the preview hides it again.
            previewGallery.setOnItemClickListener(new ClosePreviewListener(this));
            thumbnailGallery.setOnItemClickListener(new OpenPreviewListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Values up to 1024 get a "K" suffix and larger ones an "M" suffix with two decimals cut off,
	 * not rounded. For example, 2560 gives 2.5 and then 250, so "2.5M", and 1500 gives 1.4648… and
	 * then 146, so "1.46M". Exactly 1024 stays in the first branch as "1024K". The ceil only
	 * matters for fractional input, so 300.2 gives "301K".
	 */
	private String formatSize(float sum) {
		String size = null;
		if (sum > 1024) {
			float l = sum / 1024;
			int k = (int) (l * 100);
			size = k / 100.0f + "M";
		} else {
			size = "" + (int) Math.ceil(sum) + "K";
		}

		return size;
	}

	/**
	 * Looked up from the context on each call; it is used only to read the default display's
	 * metrics.
	 */
	private WindowManager getWindowManager() {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Holds a single listener; setting a new one replaces the old, and null makes button taps do
	 * nothing.
	 */
	public void setClickListener(final View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setDescription(String text) {
		descriptionView.setText(text);
	}

	public void ignoreFirstInfo(String text) {
	}

	public void setSecondInfo(String text) {
		// Rewrites the whole label, caption included, so calling it again replaces the previous
		// value instead of appending to it.
		secondInfoLabel.setText(Constants.LABEL_SECOND_INFO + "： " + text);
	}

	public void ignoreThirdInfo(String text) {
	}

	public void setThirdInfo(String text) {
		thirdInfoLabel.setText(Constants.LABEL_THIRD_INFO+"： " + text);
	}

	/**
	 * The int size widens to float for formatSize, so the K branch's ceil never changes it.
	 */
	public void setSizeText(int size) {
		sizeLabel.setText(Constants.LABEL_SIZE + "： " + formatSize(size));
	}

	/**
	 * Replaces the default platform icon set in the constructor.
	 */
	public void setIcon(Bitmap bitmap) {
		appIcon.setImageDrawable(Drawables.toDrawable(getContext(), bitmap));
	}

	public void setActionText(String str) {
		actionLabel.setText(str);
	}

	/**
	 * Shared by the favourite, action, share and "more" views; the outside listener receives the
	 * tapped view and reads its integer tag to tell which one it was.
	 */
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}

	}

	/**
	 * Holds a single grid item listener; with none set, grid taps are dropped in onItemClick.
	 */
	public void setItemClickListener(
			final AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void selectPreviewItem(int index) {
		previewGallery.setVisibility(VISIBLE);
		previewGallery.setSelection(index);
	}

	/**
	 * The full list goes to the preview gallery, but the strip only ever gets the first two
	 * images, and showImage keeps that same limit.
	 */
	public void setPreviewImages(List<Bitmap> bmpList) {
		for (Bitmap bitmap : bmpList) {
			DisplayMetrics display = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(display);
			// A bitmap density above the screen's makes density-aware drawing scale it down by
			// 0.8. For example, 240 dpi gives 300, so the image is drawn at 240/300 of its pixel
			// size. The metrics are the same on every pass, so the result does not depend on the
			// bitmap.
			int density = (int) (display.densityDpi / 0.8f);
			bitmap.setDensity(density);
		}
		previewGallery.setItems(bmpList);
		// subList returns a view of bmpList, not a copy, so the strip sees the same list object's
		// first two entries.
		if (bmpList.size() > 2) {
			thumbnailStrip.setImages(bmpList.subList(0, 2));
		} else {
			thumbnailStrip.setImages(bmpList);
		}
	}

	/**
	 * Returns true only when it actually closed an open preview, so a caller can tell whether the
	 * call did anything.
	 */
	public boolean hidePreview() {
		if (previewGallery.getVisibility() == View.VISIBLE) {
			previewGallery.setVisibility(View.GONE);
			// Also forces the main layout visible, in case something else hid it while the preview
			// was open.
			rootLayout.setVisibility(View.VISIBLE);
			return true;
		}

		return false;
	}

	public void setNameText(String name) {
		firstInfoLabel.setText(Constants.LABEL_FIRST_INFO + "： " + name);
	}

	/**
	 * Fills the galleries with count references to one shared placeholder bitmap, giving each
	 * position a slot that showImage can later address. A count of zero gives an empty list, and a
	 * negative count makes the ArrayList constructor throw IllegalArgumentException.
	 */
	public void showPlaceholders(int count) {
        Bitmap placeholder = Drawables.loadBitmap(getContext(), 10);
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        int density = (int) (display.densityDpi / 0.8f);
        // Set once on the shared placeholder; setPreviewImages then sets the same density on it
        // again for each list entry.
        placeholder.setDensity(density);
		List<Bitmap> bmpList = new ArrayList<Bitmap>(count);
		for (int i = 0; i < count; i++) {
			bmpList.add(placeholder);
		}
		setPreviewImages(bmpList);
	}

	public void showGrid() {
		// Switches the grid/spinner pair to the grid without touching the adapter.
		gridPanel.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
	}

	/**
	 * Scales the image the same way setPreviewImages does, then puts it into the preview gallery
	 * at the given position.
	 */
	public void showImage(Bitmap image, int position) {
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		int density = (int) (display.densityDpi / 0.8f);
		image.setDensity(density);

        // The strip holds only positions 0 and 1, as set by setPreviewImages, so only those
        // positions are mirrored into it.
        if (position < 2) {
            thumbnailStrip.setImage(image, position);
        }
		previewGallery.setItemBitmap(image, position);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Creates a fresh adapter on each call instead of updating the old one, then replaces the
	 * spinner with the grid. The raw List is handed to GalleryAdapter unchanged.
	 */
	public void setGridItems(List list) {
        // 设置列表
		adapter = new GalleryAdapter(context, list);
		gridPanel.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Unfocusable, so the grid does not take focus inside the ScrollView.
		gridPanel.setFocusable(false);

		gridPanel.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
	}

	public void showLoading() {
		// The reverse of showGrid: hides the grid and shows the spinner again until the next
		// showGrid or setGridItems call.
		gridPanel.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}
}
