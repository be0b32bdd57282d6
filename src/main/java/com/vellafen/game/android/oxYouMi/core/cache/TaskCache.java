package com.vellafen.game.android.oxYouMi.core.cache;

import com.vellafen.game.android.oxYouMi.core.http.Request;
import com.vellafen.game.android.oxYouMi.core.http.RequestQueue;

/**
 * RequestQueue under the name that download4 uses.
 */
public class TaskCache extends RequestQueue {
	public void execute(Request request) {
		executor.execute(request);
	}
}
