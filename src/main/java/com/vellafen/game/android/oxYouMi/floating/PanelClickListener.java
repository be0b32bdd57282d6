/*
 * Dispatches clicks from the floating icon and ChoicePanel by the Integer tag on the clicked view;
 * every view it listens to must carry one. Tag 1 removes the panel and stops the service, tag 2
 * removes the panel and rebuilds and shows the icon, and tag 3 removes the icon and opens the
 * settings screen.
 */
package com.vellafen.game.android.oxYouMi.floating;

import android.content.Intent;
import android.view.View;

import com.vellafen.game.android.oxYouMi.sdk.Tb;
import com.vellafen.game.android.oxYouMi.sdk.SettingsActivity;
import com.vellafen.game.android.oxYouMi.sdk.cache.AppInfo;

public class PanelClickListener implements View.OnClickListener {
	final FloatWindowManager owner;

	public PanelClickListener(FloatWindowManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 1:
			FloatWindowManager.windowManager.removeView(owner.panel);
			// The service class to stop is obtained from AppInfo.getServiceClass, given Tb.class.
			FloatWindowManager.appContext.stopService(new Intent(FloatWindowManager.appContext,
					AppInfo.getServiceClass(FloatWindowManager.appContext, Tb.class)));
			break;
		case 2:

			FloatWindowManager.windowManager.removeView(owner.panel);
			owner.setUpWindow(FloatWindowManager.appContext, owner.side);
			owner.show();
			break;
		case 3:
			if (FloatWindowManager.windowManager != null) {
				try {
					FloatWindowManager.windowManager
							.removeView(FloatWindowManager.overlayLayout);
				} catch (Exception e) {
				}
				Intent intent = new Intent(FloatWindowManager.appContext,
						AppInfo.getActivityClass(FloatWindowManager.appContext, SettingsActivity.class));
				// The side goes along as extra "l"; FLAG_ACTIVITY_NEW_TASK is required to start an
				// activity from the application context.
				intent.putExtra("l", owner.side);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FloatWindowManager.appContext.startActivity(intent);
				// Keeps later hide calls from hiding the layout.
				owner.hideWhenIdle = false;
			}
			break;
		default:
			break;
		}
	}

}
