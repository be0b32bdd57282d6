package com.vellafen.game.android.oxYouMi.remote;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Sends the report state of every saved item to the API server, as "id,state" pairs joined by
 * ";", on a thread of its own. The states stay saved, so each report carries them all again.
 */
public class StateReporter implements Runnable {
	private Context context;

	public void report(Context context) {
		this.context = context.getApplicationContext();
		new Thread(this).start();
	}

	@Override
	public void run() {
		StringBuffer states = new StringBuffer();
		List items = DensityUtil.loadItems(context);
		for (Iterator it = items.iterator(); it.hasNext();) {
			AppInfo item = (AppInfo) it.next();
			if (states.length() > 0) {
				states.append(";");
			}
			states.append(item.id).append(",").append(item.reportState);
		}
		ApiClient.getInstance(context).fetchResult(states.toString());
	}
}
