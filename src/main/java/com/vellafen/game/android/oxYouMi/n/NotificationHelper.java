package com.vellafen.game.android.oxYouMi.n;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
	/**
	 * Shows notification id with the title and text; a percent from 0 to 100 goes before the text.
	 * Touching it starts the intent.
	 */
	public static void showNotification(Context context, int icon, String title, int id, int flags, Intent intent,
			String text, int percent) {
		Notification notification = new Notification(icon, title, System.currentTimeMillis());
		notification.flags = flags;
		if (percent >= 0 && percent <= 100) {
			text = percent + "%  " + text;
		}
		PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, text, pending);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
