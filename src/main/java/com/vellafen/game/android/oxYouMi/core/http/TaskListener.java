package com.vellafen.game.android.oxYouMi.core.http;

/**
 * ResponseListener under the name that download4 uses, with the same codes.
 */
public interface TaskListener {
	void onResponse(Request connector, int code);
}
