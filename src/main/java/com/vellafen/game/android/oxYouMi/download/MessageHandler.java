/*
 * Receives messages posted to RecordStore's shared handler: one code sets up ConfigManager with
 * the app id and secret from AppInfo, and any other code goes to ActionReporter. Both branches
 * read RecordStore.appContext, which the RecordStore constructor sets.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.sdk.ConfigManager;
import com.vellafen.game.android.oxYouMi.sdk.ActionReporter;
import com.vellafen.game.android.oxYouMi.sdk.common.AppInfo;

final class MessageHandler extends Handler{
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
        // -10 initialises ConfigManager. Every other what value is reported to ActionReporter with
        // 2.
        case -10:
        	ConfigManager manager = ConfigManager.getInstance(RecordStore.appContext);
        	manager.init(AppInfo.getAppId(RecordStore.appContext),AppInfo.getAppSecret(RecordStore.appContext));
			break;
		default:
			ActionReporter.getInstance().report(RecordStore.appContext, msg.what, 2);
			break;
		}
    }
}
