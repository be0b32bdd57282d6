package com.vellafen.game.android.oxYouMi.core.http;

/**
 * The address that a request fetches.
 */
public class RequestUrl {
	final String url;

	public RequestUrl(String url) {
		this.url = url;
	}
}
