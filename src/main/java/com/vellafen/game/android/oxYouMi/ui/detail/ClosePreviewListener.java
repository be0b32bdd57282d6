/*
 * Hides the full-screen preview gallery when one of its items is tapped and moves the thumbnail
 * gallery to the same position; taps are ignored while the preview is already hidden.
 */
package com.vellafen.game.android.oxYouMi.ui.detail;

import android.view.View;
import android.widget.AdapterView;

class ClosePreviewListener implements AdapterView.OnItemClickListener {

	final DetailView outer;

	ClosePreviewListener(DetailView outer) {
		this.outer = outer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (outer.previewGallery.getVisibility() == View.VISIBLE) {
			outer.previewGallery.setVisibility(View.GONE);
			outer.thumbnailGallery.setSelection(position);
		}	
	}

}
