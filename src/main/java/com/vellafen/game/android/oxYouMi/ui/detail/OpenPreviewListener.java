/*
 * Opens the full-screen preview gallery and jumps it to the tapped item's position; DetailView
 * attaches it to its thumbnail gallery.
 */
package com.vellafen.game.android.oxYouMi.ui.detail;

import android.view.View;
import android.widget.AdapterView;

class OpenPreviewListener implements AdapterView.OnItemClickListener {

	final DetailView outer;

	OpenPreviewListener(DetailView outer) {
		this.outer = outer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		outer.previewGallery.setVisibility(View.VISIBLE);
		outer.previewGallery.setSelection(position);
	}
}
