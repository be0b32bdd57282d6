/*
 * Gathers the strings shared across the SDK. The server address is read once, at class load, from
 * the oxyoumi.server system property, with a loopback default. The file also holds the header
 * names and values that the request code sets, the temp suffix and file mode of partial downloads,
 * and the SQL words and column names of the download_tasks table. Cache.Constants and
 * util.Constants alias many of these values.
 */
package com.vellafen.game.android.oxYouMi.core;

import java.net.URI;

/**
 * Shared constants: the server address setting, the HTTP header names and values of the request
 * layer, and the download table of download2.
 */
public class Constants {
	/** The address setting: every server address of the SDK is built from this system property. */
	public static final String SERVER = System.getProperty("oxyoumi.server", "http://127.0.0.1:18080");
	/** The setting's host, where the WAP proxy constants point too. */
	public static final String SERVER_HOST = URI.create(SERVER).getHost();

	public static final String ACCEPT_HEADER = "Accept";
	public static final String ACCEPT_VALUE = "*/*";
	public static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
	public static final String ACCEPT_LANGUAGE_VALUE = "zh-CN";
	public static final String REFERER_HEADER = "Referer";
	public static final String REFERER_VALUE = SERVER + "/";
	public static final String CHARSET_HEADER = "Charset";
	public static final String CHARSET_VALUE = "UTF-8";
	public static final String CONNECTION_HEADER = "Connection";
	public static final String CONNECTION_VALUE = "Keep-Alive";
	/**
	 * "bytes" serves both as the unit of a Range request and as the Accept-Ranges value that
	 * util.Constants treats as resume support.
	 */
	public static final String HEADER_RANGE = "Range";
	public static final String RANGE_UNIT = "bytes";
	public static final String HEADER_ACCEPT_RANGES = "Accept-Ranges";
	public static final String HEADER_CONTENT_RANGE = "Content-Range";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";

	public static final String TEMP_SUFFIX = ".tmp";
	public static final String FILE_MODE = "rw";

	/**
	 * With IF EXISTS, dropping a table that was never created does not fail.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS";
	public static final String INTEGER_TYPE = "INTEGER";
	public static final String TEXT_TYPE = "TEXT";
	/**
	 * SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY column, so this pairs with
	 * INTEGER_TYPE.
	 */
	public static final String PRIMARY_KEY = "PRIMARY KEY AUTOINCREMENT";
	public static final String DOWNLOAD_TABLE = "download_tasks";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_DOWNLOADED = "downloaded";
	public static final String COLUMN_FILE_SIZE = "file_size";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_CONTENT_TYPE = "content_type";
	public static final String COLUMN_FILE_NAME = "file_name";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_EXTRA = "extra";
	/**
	 * Both are selections with ? placeholders: STATE_SELECTION becomes "state != ?", and
	 * URL_PATH_WHERE becomes "url = ? AND path = ?", which needs two arguments in that order.
	 */
	public static final String STATE_SELECTION = COLUMN_STATE + " != ?";
	public static final String URL_PATH_WHERE = COLUMN_URL + " = ? AND " + COLUMN_PATH + " = ?";
}
