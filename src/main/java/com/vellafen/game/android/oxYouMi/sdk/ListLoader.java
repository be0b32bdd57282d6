/*
 * Background thread that loads the ad list, stores it in AdController.items (an empty list when
 * loading returned null) and sends message 0. It does nothing while appContext is null.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

final class ListLoader extends Thread {
    @Override
    public void run() {
        super.run();
        List list = null;
        if (AdController.appContext != null) {
            list = AppInfo.loadAdList(AdController.appContext, false);
            if (list == null) {
                list = new ArrayList();
            }
        }
        if (list != null) {
            AdController.items = list;
            AdController.messageHandler.sendEmptyMessage(0);
        }
    }
}
