package com.vellafen.game.android.oxYouMi.remote;

import android.content.Context;

/**
 * The body of a config request: one pair, the request key and the package name (or the reports)
 * that it asks about.
 */
public class RequestParams {
	public String requestKey;
	public String packageName;

	public RequestParams(Context context) {
	}

	public String getJsonKey() {
		return requestKey;
	}

	public String getJsonValue() {
		return packageName;
	}
}
