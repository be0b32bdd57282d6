/*
 * Holds a result code and message read from a JSON object found under KEY_FOURTH; a missing code
 * becomes -1.
 */
package com.vellafen.game.android.oxYouMi.model;

import org.json.JSONObject;

import com.vellafen.game.android.oxYouMi.sdk.common.Constants;

/**
 * 状态信息对象
 */
public class StatusInfo implements JsonModel {
	//返回码
	public int code;
	//错误信息
	public String message;

	@Override
	public void fromJson(JSONObject object) {
		// A null object throws NullPointerException here, which is caught and printed, leaving
		// code and message unchanged.
		try {
			// 获取错误标签code
			code = object.isNull(Constants.KEY_FIRST) ? -1 : object
					.getInt(Constants.KEY_FIRST);
			// 获取错误标签message
			message = object.isNull(Constants.KEY_SECOND) ? null : object
					.getString(Constants.KEY_SECOND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "[" + code + "," + message + "]";
	}

	@Override
	public String getKey() {
		// 获取错误信息标签
		return Constants.KEY_FOURTH;
	}

}
