package com.vellafen.game.android.oxYouMi.ui.detail;

import android.view.View;

import com.vellafen.game.android.oxYouMi.ui.util.Drawables;

class ExpandToggleListener implements View.OnClickListener {

	final DetailView outer;

	ExpandToggleListener(DetailView outer) {
		this.outer = outer;
	}

	/**
	 * While collapsed is true the 5-line cap applies. A click lifts it and shows drawable 13, and
	 * the next click restores 5 lines and drawable 1.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (outer.collapsed) {
				outer.descriptionView.setMaxLines(Integer.MAX_VALUE);
				outer.expandButton.setImageDrawable(Drawables.getDrawable(outer.context, 13));
				outer.collapsed = false;
			} else {
				outer.descriptionView.setMaxLines(5);
				outer.expandButton.setImageDrawable(Drawables.getDrawable(outer.context, 1));
				outer.collapsed = true;
			}
		} catch (Exception e) {
		}	
	}

}
