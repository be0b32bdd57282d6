package com.vellafen.game.android.oxYouMi.core.http;

/**
 * Hears the end of a request on the queue's thread: 200 with the body ready to read (a 206 answer
 * to a Range request counts as 200), -3 when no answer came, -4 for an error answer, -2 when the
 * request was cancelled; any other code is the server's own status.
 */
public interface ResponseListener {
	void onResponse(HttpResponse response, int httpStatus);
}
