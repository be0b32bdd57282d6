package com.vellafen.game.android.oxYouMi.sdk;

import android.content.Context;

/**
 * Reports what the user did with an ad (its position and the action: 1 download started, 2
 * downloaded) to the ad server. A report the server does not accept is kept and sent with the
 * next one.
 */
public class ActionReporter {
    private static ActionReporter instance;

    public static synchronized ActionReporter getInstance() {
        if (instance == null)
            instance = new ActionReporter();
        return instance;
    }

    public void report(Context context, int position, int action) {
        new RequestTask(this, context.getApplicationContext(), action, position).execute();
    }
}
