/*
 * Gathers the strings of the detail and ad part. Every server address derives from
 * core.Constants.SERVER, and most header, range and temp-file values alias core.Constants, so both
 * download layers send the same headers.
 */
package com.vellafen.game.android.oxYouMi.core.util;

/**
 * Constants of the detail part: server addresses (built from the address setting), files, the
 * download4 table, message keys and labels.
 */
public class Constants {
	public static final String API_URL = com.vellafen.game.android.oxYouMi.core.Constants.SERVER + "/api";
	public static final String CONFIG_URL = com.vellafen.game.android.oxYouMi.core.Constants.SERVER + "/config";
	public static final String CACHE_URL = com.vellafen.game.android.oxYouMi.core.Constants.SERVER + "/cache.dat";
	/**
	 * Both proxy hosts are the host of the server setting.
	 */
	public static final String DEFAULT_PROXY_HOST = com.vellafen.game.android.oxYouMi.core.Constants.SERVER_HOST;
	public static final String ALT_PROXY_HOST = com.vellafen.game.android.oxYouMi.core.Constants.SERVER_HOST;
	/**
	 * ALT_PROXY_NETWORK has the same value as PROXY_NETWORK_SECONDARY.
	 */
	public static final String ALT_PROXY_NETWORK = "uniwap";
	public static final String PROXY_NETWORK_PRIMARY = "cmwap";
	public static final String PROXY_NETWORK_SECONDARY = "uniwap";
	public static final String PROXY_NETWORK_TERTIARY = "3gwap";

	public static final String PARAM_REQUEST_TYPE = "type";
	public static final String PARAM_PAGE_ID = "page";
	public static final String RECOMMEND_KEY = "recommend";
	public static final String CODEC_KEY_PART = "vellafen";
	public static final String LOG_TAG = "oxYouMi";
	/**
	 * TAG is the same string as LOG_TAG.
	 */
	public static final String TAG = LOG_TAG;
	public static final String CHANNEL_ID_LABEL = "channel id";
	public static final String CHANNEL_NAME_LABEL = "channel name";
	public static final String STATUS_CODE_LABEL = "status code";
	public static final String MSG_SKIP_UPDATE = "updated less than 5 minutes ago";

	/** Under the external storage directory; the leading slash joins it to that path. */
	public static final String ROOT_DIR = "/vellafen";
	/**
	 * CACHE_DIR ends in a slash, so a file name can be appended directly: "cache/" + "cache.dat"
	 * gives "cache/cache.dat".
	 */
	public static final String CACHE_DIR = "cache/";
	public static final String CACHE_FILE_NAME = "cache.dat";
	public static final String DEFAULT_CACHE_PATH = "default";
	public static final String ICON_FILE = "icon.png";
	public static final String ICON_FILE_NAME = ICON_FILE;
	/**
	 * SCREENSHOT_FILE begins with an underscore, unlike the icon and float image names.
	 */
	public static final String SCREENSHOT_FILE = "_screenshot.png";
	/**
	 * DownloadManager fetches each item's float image to DensityUtil.getFile with this name, and
	 * DownloadNotifier shows an item only once that file exists.
	 */
	public static final String FLOAT_IMAGE_FILE = "float.png";
	public static final String APK_SUFFIX = ".apk";
	public static final String PREFS_NAME = "oxYouMi.detail";
	public static final String PREFS_ITEMS = "oxYouMi.items";
	public static final String KEY_CACHE_PATH = "cachePath";
	public static final String KEY_FORCE_UPDATE = "forceUpdate";
	public static final String KEY_PENDING_REPORTS = "pendingReports";
	public static final String KEY_FAILED_FETCH = "failedFetch";

	public static final String DB_NAME = "tasks.db";
	public static final String TABLE_TASKS = "tasks";
	public static final String COL_ID = "_id";
	public static final String COL_URL = "url";
	public static final String COL_FILE_NAME = "file_name";
	/**
	 * COL_FILE_KEY names the same column as COL_FILE_NAME.
	 */
	public static final String COL_FILE_KEY = COL_FILE_NAME;
	public static final String COL_STATE = "state";
	public static final String COL_ERROR_CODE = "error_code";
	public static final String COL_PROGRESS = "progress";
	public static final String COL_TITLE = "title";
	public static final String COL_PATH = "path";
	public static final String COL_FLAGS = "flags";
	public static final String COL_TAG = "tag";
	public static final String COL_TIMESTAMP = "timestamp";

	public static final String FIRST_HEADER_NAME = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_HEADER;
	public static final String FIRST_HEADER_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_VALUE;
	public static final String SECOND_HEADER_NAME = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_LANGUAGE_HEADER;
	public static final String SECOND_HEADER_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_LANGUAGE_VALUE;
	/**
	 * Here the Referer pair carries a value, SERVER + "/", unlike Cache.Constants, which has only
	 * the name.
	 */
	public static final String THIRD_HEADER_NAME = com.vellafen.game.android.oxYouMi.core.Constants.REFERER_HEADER;
	public static final String THIRD_HEADER_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.REFERER_VALUE;
	public static final String FOURTH_HEADER_NAME = com.vellafen.game.android.oxYouMi.core.Constants.CHARSET_HEADER;
	public static final String FOURTH_HEADER_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.CHARSET_VALUE;
	public static final String FIFTH_HEADER_NAME = com.vellafen.game.android.oxYouMi.core.Constants.CONNECTION_HEADER;
	public static final String FIFTH_HEADER_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.CONNECTION_VALUE;
	public static final String RANGE_HEADER = com.vellafen.game.android.oxYouMi.core.Constants.HEADER_RANGE;
	/**
	 * This prefix includes the "=", so "bytes=" + 1024 + "-" asks for everything from byte 1024
	 * on, and FULL_RANGE asks for the whole file.
	 */
	public static final String RANGE_PREFIX = "bytes=";
	public static final String FULL_RANGE = "bytes=0-";
	/**
	 * A regex character class: splitting the Content-Range "bytes 1024-2047/4096" on it gives
	 * "bytes 1024", "2047" and "4096", so the total size is the last piece.
	 */
	public static final String RANGE_SEPARATOR = "[-/]";
	public static final String CONTENT_RANGE_HEADER = com.vellafen.game.android.oxYouMi.core.Constants.HEADER_CONTENT_RANGE;
	/**
	 * Under HTTP, an Accept-Ranges value of "bytes" means the server accepts byte Range requests.
	 */
	public static final String RESUME_SUPPORT_HEADER = com.vellafen.game.android.oxYouMi.core.Constants.HEADER_ACCEPT_RANGES;
	public static final String RESUME_SUPPORT_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.RANGE_UNIT;
	public static final String ETAG_HEADER = "ETag";
	/**
	 * The ".tmp" suffix here differs from the ".apk_" suffix that the side bar's download uses.
	 */
	public static final String TEMP_FILE_SUFFIX = com.vellafen.game.android.oxYouMi.core.Constants.TEMP_SUFFIX;
	public static final String RANDOM_ACCESS_MODE = com.vellafen.game.android.oxYouMi.core.Constants.FILE_MODE;

	/**
	 * NotificationDownloadListener sends position, path and resultCode for a finished image task,
	 * and itemId, progress, finished and failed to the progress handler; these are Bundle keys,
	 * not the like-named columns.
	 */
	public static final String KEY_POSITION = "position";
	public static final String KEY_PATH = "path";
	public static final String KEY_RESULT_CODE = "resultCode";
	public static final String KEY_ITEM_ID = "itemId";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_FINISHED = "finished";
	public static final String KEY_FAILED = "failed";
	/**
	 * Holds an item's serialized JSON, which Jote parses with AppInfo.fromJson and finishes on
	 * when parsing fails.
	 */
	public static final String EXTRA_ITEM = "item";

	/**
	 * LABEL_DOWNLOADING followed by LABEL_DOWNLOADING_SUFFIX reads "Loading...".
	 */
	public static final String LABEL_DOWNLOADING = "Loading";
	public static final String LABEL_DOWNLOADING_SUFFIX = "...";
	/**
	 * The notification of a finished APK download uses "Install", and PackageAddedRunnable sets
	 * "Open" once the package is added.
	 */
	public static final String LABEL_DOWNLOADED = "Install";
	public static final String LABEL_INSTALLED = "Open";
	public static final String LABEL_FAILED = "Failed";
	/**
	 * Prefix and suffix go around a value, giving "Added <value> to your favourites".
	 */
	public static final String TOAST_PREFIX = "Added ";
	public static final String TOAST_SUFFIX = " to your favourites";
	/**
	 * The two pieces joined around two values give "Have a look at <a>: <b>".
	 */
	public static final String SHARE_TEXT_PREFIX = "Have a look at ";
	public static final String SHARE_TEXT_MIDDLE = ": ";
	public static final String SHARE_SUBJECT = "A game for you";
	public static final String SHARE_CHOOSER_TITLE = "Share";
	public static final String SHARE_MIME_TYPE = "text/plain";
}
