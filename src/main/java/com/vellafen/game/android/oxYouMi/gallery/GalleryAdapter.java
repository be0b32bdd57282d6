/*
 * Supplies ImageViews for CoverGallery from a list of Bitmaps. It reuses the ImageView the Gallery
 * passes in, or builds a new one sized to the owner's itemSize in both directions. The list is
 * held by reference: setItems stores the caller's list and getItems returns it, so changes made
 * through either show up after notifyDataSetChanged.
 */
package com.vellafen.game.android.oxYouMi.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vellafen.game.android.oxYouMi.core.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {
	final CoverGallery owner;

	public GalleryAdapter(CoverGallery owner) {
		this.owner = owner;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Starts as an empty list, so getCount is 0 until setItems runs.
	 */
	private List items = new ArrayList();

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is assumed to be an ImageView made by this method.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(owner.getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(owner.itemSize, owner.itemSize));
		}
		// Each list entry must be a Bitmap, or the cast throws a ClassCastException.
		Bitmap bitmap = (Bitmap) items.get(position);
		Drawable drawable = ImageUtils.toDrawable(owner.getContext(), bitmap);
		
		imageView.setImageDrawable(drawable);

		return imageView;
	}
}
