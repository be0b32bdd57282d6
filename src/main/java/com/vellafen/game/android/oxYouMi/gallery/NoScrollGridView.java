package com.vellafen.game.android.oxYouMi.gallery;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that reports the full height of all its rows, for use inside a scrolling parent.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure with a very large AT_MOST height so that all rows are laid out
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// The shift keeps the size within the bits MeasureSpec leaves for size; the top two hold
		// the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
