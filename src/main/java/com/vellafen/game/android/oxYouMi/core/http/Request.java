package com.vellafen.game.android.oxYouMi.core.http;

import java.io.InputStream;
import java.util.Map;

/**
 * HttpResponse under the names that download4 uses, plus cancel.
 */
public interface Request extends Runnable {
	HttpConnection.Headers getHeaders();

	void setTaskListener(TaskListener listener);

	int getResponseCode();

	Map<String, String> getResponseHeaders();

	InputStream getInputStream();

	Exception getException();

	void close();

	void reset();

	/** Stops the request; a run that has not answered yet reports -2. */
	void cancel();
}
