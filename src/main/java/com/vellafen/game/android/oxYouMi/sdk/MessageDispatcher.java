/*
 * Runs the three message codes that AdController and its helpers send. Code 0 starts the service
 * class resolved from Tb, code 1 shows the floating window when there is something to show and
 * keeps items filled, and code 2 hides and forgets the window. Every case reads or writes
 * AdController's static fields and needs appContext, which AdController's constructor sets.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;

import java.util.List;

final class MessageDispatcher extends Handler {
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                Intent intent = new Intent(AdController.appContext, AppInfo.resolveServiceClass(AdController.appContext, Tb.class));
                AdController.appContext.startService(intent);
            }
            break;
            case 1: {
                String content = AppInfo.getCachedConfig(AdController.appContext);
                String[] packages = new String[0];
                // A missing or empty cached config leaves packages empty, so then only a non-empty
                // item list can bring the window up.
                if (content != null && !content.equals(""))
                    packages = AppInfo.splitPackages(content);
                if (AdController.window == null) {
                    // && binds tighter than ||, so the window is built when items is non-empty, or
                    // when any package named in the config is present.
                    if (AdController.items != null && !AdController.items.isEmpty()
                            || AppInfo.hasAnyPackage(packages, AdController.appContext))
                        if (!FloatWindowManager.isVisible()) {
                            AdController.window = new FloatWindowManager(AdController.appContext, AdController.items, AppInfo
                                    .getSide(AdController.appContext));
                            AdController.window.show();
                        }
                }
                // While items is null the cached list is used. Only when there is no cache does a
                // new ListLoader start, and its message 0 starts the service again.
                if (AdController.items == null) {
                    List list = AppInfo.getCachedAdList(AdController.appContext);
                    if (list != null)
                        AdController.items = list;
                    else
                        AdController.startLoader();
                }
            }
            break;
            case 2:
                if (AdController.window != null) {
                    AdController.window.hide();
                    // A missing or empty cached list leaves the current items in place.
                    List list = AppInfo.getCachedAdList(AdController.appContext);
                    if (list != null && !list.isEmpty()) {
                        AdController.items = list;
                    }
                    // Clearing window lets the next message 1 create a new window.
                    AdController.window = null;
                }
                break;
        }
    }
}
