package com.vellafen.game.android.oxYouMi.sdk.cache;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.model.AdInfo;
import com.vellafen.game.android.oxYouMi.model.JsonParser;

import java.util.List;

/**
 * The ads of the cached server answer, parsed once; saving a new answer clears them.
 */
public class DataLoader {
	public static List data;

	public static void load(Context context) {
		String config = AppInfo.getCachedConfig(context);
		if (config != null)
			data = AppInfo.toList((AdInfo[]) JsonParser.parseArray(AdInfo.class, config));
	}
}
