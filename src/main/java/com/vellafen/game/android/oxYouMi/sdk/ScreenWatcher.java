/*
 * Handler on the given looper that works only while the service's running flag is set. Each
 * message updates the window, sends message 0 to the service's handler one second later, and
 * compares the screen width with the width saved in preferences. A changed width dismisses the
 * floating window and moves the stored position to the left edge at half the screen height. The
 * first tick only records the width. When running is false the message is ignored and no further
 * one is sent from here.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.util.Constants;
import com.vellafen.game.android.oxYouMi.sdk.util.DisplayUtils;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;

final class ScreenWatcher extends Handler {
    final Tb service;

    public ScreenWatcher(Tb service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        if (this.service.running) {
            this.service.updateWindow();
            this.service.handler.sendEmptyMessageDelayed(0, 1000);
            DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(this.service.context);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            int[] position = AppInfo.getPosition(this.service.context);
            int savedY = position[1];
            SharedPreferences sharedPreferences = this.service.context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            // -1 marks that no width has been stored yet.
            int savedWidth = sharedPreferences.getInt(Constants.KEY_SCREEN_WIDTH, -1);
            // a changed screen width means the orientation changed: reset the window position
            if (width != savedWidth && savedWidth != -1) {
                FloatWindowManager.dismiss();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(Constants.KEY_SCREEN_WIDTH, width);
                editor.commit();
                // Example: on a screen 1280 pixels high the position becomes (0, 640).
                AppInfo.savePosition(this.service.context, 0, height / 2);
            } else if (savedWidth == -1) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(Constants.KEY_SCREEN_WIDTH, width);
                editor.commit();
            }
        }
    }
}
