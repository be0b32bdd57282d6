package com.vellafen.game.android.oxYouMi.remote;

import com.vellafen.game.android.oxYouMi.model.JsonModel;

import org.json.JSONObject;

/**
 * The outcome that the API and config servers put beside their data; code 0 is success.
 */
public class ResultInfo implements JsonModel {
	public int code = -1;

	@Override
	public void fromJson(JSONObject object) {
		code = object.optInt("code", -1);
	}

	@Override
	public String getKey() {
		return "result";
	}
}
