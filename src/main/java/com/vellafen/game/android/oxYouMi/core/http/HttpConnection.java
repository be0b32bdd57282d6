/*
 * Wraps one HttpURLConnection. run connects with 30-second timeouts, sends the stored headers, and
 * records the status, response headers and open body stream in fields; deliver then calls the
 * listener on the same thread, which reads them through the getters. Codes are folded: 200 and 206
 * become 200, 400 and up become -4 with an exception, an IOException becomes -3, and a cancel
 * becomes -2. close releases the stream and the connection, and reset clears the fields so the
 * object can run again.
 */
package com.vellafen.game.android.oxYouMi.core.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs one HTTP GET with the headers set on it and hands the outcome to its listener; the body is
 * read by the listener from getInputStream.
 */
public class HttpConnection implements HttpResponse {

	/** Request headers, one value per name. */
	public static class Headers extends LinkedHashMap {
		/**
		 * set replaces any earlier value for the name, while the map keeps the order in which
		 * names were first set, so headers are sent in that order.
		 */
		public void set(String name, String value) {
			put(name, value);
		}
	}

	final Context context;
	final RequestUrl requestUrl;
	private final Headers requestHeaders = new Headers();
	private ResponseListener listener;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private Map<String, String> responseHeaders;
	private int statusCode;
	private Exception exception;
	/**
	 * volatile, so a cancel made from another thread is seen by run.
	 */
	private volatile boolean cancelled;

	public HttpConnection(Context context, RequestUrl requestUrl) {
		this.context = context;
		this.requestUrl = requestUrl;
	}

	@Override
	public void run() {
		// A request cancelled before it runs makes no connection and reports -2.
		if (!cancelled) {
			try {
				connection = (HttpURLConnection) new URL(requestUrl.url).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				for (Iterator it = requestHeaders.entrySet().iterator(); it.hasNext();) {
					Map.Entry header = (Map.Entry) it.next();
					connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
				}
				int code = connection.getResponseCode();
				// Case-insensitive, so "content-range" and "Content-Range" find the same entry;
				// only the first value of a repeated header is kept.
				responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					// HttpURLConnection lists the status line under a null key, which is skipped
					// here.
					if (header.getKey() != null) {
						responseHeaders.put(header.getKey(), header.getValue().get(0));
					}
				}
				if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
					inputStream = connection.getInputStream();
					// 206 is folded into 200, so listeners can't tell a partial answer from a full
					// one by the code and must look at Content-Range.
					statusCode = HttpURLConnection.HTTP_OK;
				} else if (code >= 400) {
					exception = new IOException("HTTP " + code + " for " + requestUrl.url);
					statusCode = -4;
				} else {
					// Codes below 400 other than 200 and 206, such as 304, pass through as they
					// are, with no body stream.
					statusCode = code;
				}
			} catch (IOException e) {
				exception = e;
				statusCode = -3;
			}
		}
		// A cancel that lands during the run also turns the result into -2, though the fields
		// already set remain.
		deliver(cancelled ? -2 : statusCode);
	}

	void deliver(int code) {
		if (listener != null) {
			listener.onResponse(this, code);
		}
	}

	@Override
	public Headers getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public void close() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	@Override
	public void reset() {
		cancelled = false;
		// reset only drops references: close must come first, or the old stream and connection
		// stay open.
		connection = null;
		inputStream = null;
		responseHeaders = null;
		statusCode = 0;
		exception = null;
	}

	public void cancel() {
		cancelled = true;
		close();
	}
}
