/*
 * Forwards a click on the dialog panel to FloatWindow.onButtonClick as type 2, the dialog case.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.view.View;

class FloatWindowClickListener implements View.OnClickListener {

	FloatWindow master;
	
	FloatWindowClickListener(FloatWindow master) {
		this.master = master;
	}
	
	@Override
	public void onClick(View v) {
		master.onButtonClick(2);
	}

}
