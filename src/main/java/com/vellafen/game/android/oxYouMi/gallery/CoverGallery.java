/*
 * A Gallery of Bitmaps that, after drawing its items, paints a row of indicators near its bottom
 * edge. Each item gets one indicator, and the selected item's indicator uses the second bitmap.
 * Each constructor creates its own GalleryAdapter; setItems and setItemBitmap reach that adapter's
 * list. A fling becomes a single key press, so it moves one item at a time. Indicators appear only
 * after setBitmaps has supplied both bitmaps.
 */
package com.vellafen.game.android.oxYouMi.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;

import java.util.List;

public class CoverGallery extends Gallery {
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	/**
	 * Used as both the width and height of each item's layout params; WRAP_CONTENT unless the
	 * second constructor sets it.
	 */
	int itemSize = ViewGroup.LayoutParams.WRAP_CONTENT;

	public CoverGallery(Context context) {
		super(context, null);
		setAdapter(new GalleryAdapter(this));
	}

	public CoverGallery(Context context, int itemSize) {
		super(context, null);
		this.itemSize = itemSize;
		setAdapter(new GalleryAdapter(this));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawIndicators(canvas);
	}

	/**
	 * Only called after drawIndicators has checked that normalBitmap is not null.
	 */
	private int getBitmapHeight() {
		return normalBitmap.getHeight();
	}

	// draws one indicator per item along the bottom edge, centred horizontally
	private void drawIndicators(Canvas canvas) {
		Adapter adapter = getAdapter();
		int height = getHeight();
		int count = adapter.getCount();
		if (count > 0 && normalBitmap != null && selectedBitmap != null) {
			int indicatorWidth = normalBitmap.getWidth();
			int indicatorHeight = getBitmapHeight();
			int selectedPosition = getSelectedItemPosition();
			int space = 10;
			// This centres the whole row. For example, with width 480, a 12-pixel indicator, 5
			// items and 10-pixel gaps, the row is 60 + 40 = 100 wide and starts at (480 - 100) / 2
			// = 190.
			int left = (getWidth() - indicatorWidth * count - (count - 1) * space) / 2;
			// The bottom of each indicator sits 10 pixels above the view's bottom edge.
			int top = height - indicatorHeight - 10;
			for (int i = 0; i < count; i++) {
				// If nothing is selected, the position matches no index and every indicator uses
				// the normal bitmap.
				if (i != selectedPosition) {
					canvas.drawBitmap(normalBitmap, left, top, null);
				} else {
					canvas.drawBitmap(selectedBitmap, left, top, null);
				}
				left += indicatorWidth + space;
			}
		}
	}

	private boolean isForward(MotionEvent e1, MotionEvent e2) {
		// Forward means the finger moved right, which maps to DPAD_LEFT and so shows the previous
		// item.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling is taken as one DPAD key press, so each fling moves exactly one item whatever its
		// velocity.
		onKeyDown(isForward(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	/**
	 * position must already exist in the list, because List.set only replaces an entry. The list
	 * may be the same object the caller passed to setItems.
	 */
	public void setItemBitmap(Bitmap item, int position) {
		GalleryAdapter adapter = (GalleryAdapter) getAdapter();
		List items = adapter.getItems();
		items.set(position, item);
		adapter.notifyDataSetChanged();
	}

	public void setBitmaps(Bitmap normalBitmap, Bitmap selectedBitmap) {
		this.normalBitmap = normalBitmap;
		this.selectedBitmap = selectedBitmap;
		// Both bitmaps must be non-null. Marking them high density makes drawBitmap scale them to
		// the canvas density as high-density images.
		this.normalBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
		this.selectedBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
	}

	public void setItems(List items) {
		GalleryAdapter adapter = (GalleryAdapter) getAdapter();
		adapter.setItems(items);
	}
}
