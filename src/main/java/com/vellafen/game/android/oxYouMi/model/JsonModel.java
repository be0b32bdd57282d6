/*
 * Contract for types filled from a JSON object and located by key.
 */
package com.vellafen.game.android.oxYouMi.model;

import org.json.JSONObject;

public interface JsonModel {
	public abstract void fromJson(JSONObject object);

	public abstract String getKey();
}
