package com.vellafen.game.android.oxYouMi.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

/**
 * The side bar's service: while it runs, ScreenWatcher ticks every second and the side icon shows
 * while the host app is in the foreground.
 */
public class Tb extends Service {
    boolean running;
    Handler handler;
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        this.running = true;
        this.handler = new ScreenWatcher(this, Looper.getMainLooper());
        this.handler.sendEmptyMessage(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ends the ticks; message 2 drops the window, so that a later start shows the icon again.
     */
    @Override
    public void onDestroy() {
        this.running = false;
        this.handler.removeMessages(0);
        AdController.messageHandler.sendEmptyMessage(2);
        super.onDestroy();
    }

    /**
     * Message 1 shows the side icon while the host app's process is in the foreground, 2 hides it.
     */
    void updateWindow() {
        boolean foreground = false;
        ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = manager.getRunningAppProcesses();
        for (int i = 0; processes != null && i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) processes.get(i);
            if (process.processName.equals(this.context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                foreground = true;
        }
        AdController.messageHandler.sendEmptyMessage(foreground ? 1 : 2);
    }
}
