package com.vellafen.game.android.oxYouMi.core.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request added to it on a background thread.
 */
public class RequestQueue {
	protected final ExecutorService executor = Executors.newCachedThreadPool();

	public void add(HttpResponse request) {
		executor.execute(request);
	}
}
