package com.vellafen.game.android.oxYouMi.core.http;

import java.io.InputStream;
import java.util.Map;

/**
 * A request that a RequestQueue runs as an HTTP GET, and then its response.
 */
public interface HttpResponse extends Runnable {
	HttpConnection.Headers getRequestHeaders();

	void setListener(ResponseListener listener);

	int getStatusCode();

	/** Header names ignore case; each maps to its first value. */
	Map getResponseHeaders();

	InputStream getInputStream();

	Exception getException();

	void close();

	/** Clears the last response so that the request can be queued again. */
	void reset();
}
