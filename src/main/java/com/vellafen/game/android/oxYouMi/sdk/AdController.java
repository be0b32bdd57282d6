package com.vellafen.game.android.oxYouMi.sdk;

import android.content.Context;
import android.os.Handler;

import com.vellafen.game.android.oxYouMi.floating.FloatWindowManager;

import java.util.List;

/**
 * Static state shared by ListLoader, MessageDispatcher and the window: appContext, items and
 * window.
 */
public class AdController {
    private static AdController instance = null;

    static Context appContext;
    static List items = null;
    static FloatWindowManager window = null;

    /**
     * Created when the class loads. A Handler built this way binds to that thread's looper, so the
     * class must first be used on a thread that has a looper.
     */
    static Handler messageHandler = new MessageDispatcher();
    public static Handler handler;

    private int x;
    private int y;

    private AdController(Context context, int x, int y) {
        appContext = context.getApplicationContext();
        this.x = x;
        this.y = y;
        handler = messageHandler;
    }

    /**
     * Only the first call's x and y are kept.
     */
    public static synchronized AdController getInstance(Context context, int x, int y) {
        if (instance == null)
            instance = new AdController(context, x, y);
        return instance;
    }

    public static void startLoader() {
        new ListLoader().start();
    }
}
