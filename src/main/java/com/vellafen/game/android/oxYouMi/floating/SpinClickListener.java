/*
 * Handles a spin-button click: when AppInfo.getNetworkInfo returns non-null it starts the spin and
 * sends empty message 0 to the handler the panel was given; otherwise it calls
 * AppInfo.openNetworkSettings instead.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.vellafen.game.android.oxYouMi.sdk.cache.AppInfo;

class SpinClickListener implements View.OnClickListener {
	final SidePanel panel;
	final Context context;
	final Handler handler;

	SpinClickListener(SidePanel panel, Context context, Handler handler) {
		this.panel = panel;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		if (AppInfo.getNetworkInfo(context) != null) {
			panel.startSpin();
			handler.sendEmptyMessage(0);
		} else
			AppInfo.openNetworkSettings(context);
	}
}
