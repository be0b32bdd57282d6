package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;
import android.widget.ListView;

/**
 * The side panel's list of ads, above the spin button that reloads it.
 */
class SpinListView extends ListView {

	SpinListView(Context context) {
		super(context);
	}
}
