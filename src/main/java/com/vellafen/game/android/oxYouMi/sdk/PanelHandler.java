package com.vellafen.game.android.oxYouMi.sdk;

import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;
import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;

import java.util.List;

/**
 * The side panel's messages: 0 (the spin button) reloads the ad list from the server on a thread
 * of its own; 1 shows the list it got (the old one stays when the request failed) and stops the
 * spin.
 */
final class PanelHandler extends Handler implements Runnable {
    final SettingsActivity owner;

    PanelHandler(SettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            new Thread(this).start();
        } else if (message.what == 1) {
            if (message.obj != null) {
                FloatWindowManager.dataList = (List) message.obj;
                this.owner.showList(FloatWindowManager.dataList);
            }
            this.owner.panel.setRepeatSpin(false);
        }
    }

    @Override
    public void run() {
        obtainMessage(1, AppInfo.loadAdList(this.owner.getApplicationContext(), true)).sendToTarget();
    }
}
