package com.vellafen.game.android.oxYouMi.sdk.util;

/**
 * Constants of the ad server client, its settings and the side icon's service.
 */
public class Constants {
	/** The ad server: built from the address setting. */
	public static final String SERVER_URL = com.vellafen.game.android.oxYouMi.core.Constants.SERVER + "/ads";
	public static final String PARAM_REQUEST_TYPE = "t";
	/** The protocol's key: 16 bytes, one AES-128 key. */
	public static final String CIPHER_KEY = "oxYouMi-ads-key1";

	/** WAP networks reach the server through a proxy on port 80, which is the address setting's host. */
	public static final String NETWORK_PROXY_A = "cmwap";
	public static final String NETWORK_PROXY_B = "uniwap";
	public static final String NETWORK_PROXY_C = "ctwap";
	public static final String ALT_PROXY_NETWORK = "ctwap";
	public static final String DEFAULT_PROXY_HOST = com.vellafen.game.android.oxYouMi.core.Constants.SERVER_HOST;
	public static final String ALT_PROXY_HOST = com.vellafen.game.android.oxYouMi.core.Constants.SERVER_HOST;

	public static final String PREFS_NAME = "oxyoumi_sdk";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_SECRET = "app_secret";
	public static final String KEY_X = "start_x";
	public static final String KEY_Y = "start_y";
	public static final String KEY_POSITION_X = "position_x";
	public static final String KEY_POSITION_Y = "position_y";
	public static final String KEY_LAST_REQUEST_TIME = "last_request_time";
	public static final String KEY_CONFIG = "config";
	public static final String KEY_PENDING_REPORT = "pending_report";
	public static final String KEY_SCREEN_WIDTH = "screen_width";
	public static final String KEY_REFRESHING = "refreshing";

	public static final String LOG_TAG = "oxYouMi";
	public static final String LOG_REQUEST = "request over";
	public static final String LOG_POST_BODY = "posting the encrypted device description";
	public static final String LOG_RESPONSE_CODE = "response code ";
	public static final String NOTIFY_TEXT_PREFIX = "Downloading ";
	public static final String MSG_NO_APP_ID = "No app id: call ConfigManager.init(appId, secret) first.";
	public static final String MSG_NO_SDCARD = "No storage card: the side bar needs external storage.";
}
