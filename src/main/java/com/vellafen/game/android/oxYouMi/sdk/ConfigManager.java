/*
 * Entry point for the host app. init stores the app id and secret. startDisplay checks external
 * storage and the id, saves the position and, when AppInfo reports the feature enabled, starts the
 * ad list load and enables the floating window. update writes one int setting and then asks
 * MessageDispatcher to drop the current window. The singleton keeps the Context from its first
 * call and ignores later ones.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.vellafen.game.android.oxYouMi.download.RecordStore;
import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.util.Constants;
import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;

public class ConfigManager {
    private static ConfigManager instance = null;
    private Context context;
    private int y = 0;
    private int x = 0;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null)
            instance = new ConfigManager(context);
        return instance;
    }

    /**
     * Each failure only shows a toast and saves nothing. On success x and y are written to
     * preferences every time, even though AdController keeps only its first pair.
     */
    public void startDisplay(int x, int y) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if ("".equals(AppInfo.getAppId(this.context))) {
                Toast.makeText(this.context, Constants.MSG_NO_APP_ID, Toast.LENGTH_LONG).show();
            } else {
                AppInfo.saveX(this.context, x);
                AppInfo.saveY(this.context, y);
                new RecordStore(this.context);
                if (AppInfo.isEnabled(this.context)) {
                    // Only the first call's x and y are kept.
                    AdController.getInstance(this.context, x, y);
                    AdController.startLoader();
                    this.y = y;
                    this.x = x;
                    FloatWindowManager.enabled = true;
                }
            }
        } else {
            Toast.makeText(this.context, Constants.MSG_NO_SDCARD, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the host's app id and secret; startDisplay needs the id.
     */
    public void init(String appId, String secret) {
        // commit writes synchronously on the calling thread before returning.
        AppInfo.getPreferences(this.context).edit().putString(Constants.KEY_APP_ID, appId)
                .putString(Constants.KEY_APP_SECRET, secret).commit();
    }

    /**
     * Saves a changed setting and drops the side icon's window, which the next tick builds anew.
     */
    public void update(String key, int value) {
        AppInfo.getPreferences(this.context).edit().putInt(key, value).commit();
        // Message 2 acts only when a window exists; otherwise the new value takes effect when a
        // window is next created.
        AdController.messageHandler.sendEmptyMessage(2);
    }
}
