/*
 * Adapts HttpConnection to the Request interface. The renamed methods forward to the base ones,
 * and deliver is overridden so that the outcome goes to the TaskListener rather than to any
 * ResponseListener set on the base.
 */
package com.vellafen.game.android.oxYouMi.core.http;

import android.content.Context;

/**
 * HttpConnection under the names that download4 uses.
 */
public class HttpRequestTask extends HttpConnection implements Request {
	private TaskListener taskListener;

	public HttpRequestTask(Context context, RequestUrl requestUrl) {
		super(context, requestUrl);
	}

	@Override
	void deliver(int code) {
		if (taskListener != null) {
			taskListener.onResponse(this, code);
		}
	}

	@Override
	public Headers getHeaders() {
		return getRequestHeaders();
	}

	@Override
	public void setTaskListener(TaskListener listener) {
		taskListener = listener;
	}

	@Override
	public int getResponseCode() {
		return getStatusCode();
	}
}
