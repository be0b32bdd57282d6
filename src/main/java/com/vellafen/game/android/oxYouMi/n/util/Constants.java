/*
 * Gathers the strings the download service shares: HTTP header names and values for its requests,
 * many taken from the core Constants, the SQL pieces and column names of its progress database,
 * the intent extra keys Pwdf reads, and the folder, file, MIME type and preference names of saved
 * downloads.
 */
package com.vellafen.game.android.oxYouMi.n.util;

/**
 * Constants of the download service: HTTP request headers, the progress tables, the service's
 * extras and its messages.
 */
public class Constants {
	/**
	 * Header names go with their values in pairs, HEADER_X with X_VALUE; HEADER_REFERER has no
	 * value paired here.
	 */
	public static final String REQUEST_METHOD = "GET";
	public static final String HEADER_ACCEPT = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_HEADER;
	public static final String ACCEPT_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_VALUE;
	public static final String HEADER_ACCEPT_LANGUAGE = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_LANGUAGE_HEADER;
	public static final String ACCEPT_LANGUAGE_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_LANGUAGE_VALUE;
	public static final String HEADER_REFERER = com.vellafen.game.android.oxYouMi.core.Constants.REFERER_HEADER;
	public static final String HEADER_CHARSET = com.vellafen.game.android.oxYouMi.core.Constants.CHARSET_HEADER;
	public static final String CHARSET_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.CHARSET_VALUE;
	public static final String HEADER_USER_AGENT = "User-Agent";
	/**
	 * Requests present themselves as a desktop browser instead of the platform's default agent.
	 */
	public static final String USER_AGENT_VALUE = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2)";
	public static final String HEADER_CONNECTION = com.vellafen.game.android.oxYouMi.core.Constants.CONNECTION_HEADER;
	public static final String CONNECTION_VALUE = com.vellafen.game.android.oxYouMi.core.Constants.CONNECTION_VALUE;
	public static final String HEADER_RANGE = com.vellafen.game.android.oxYouMi.core.Constants.HEADER_RANGE;
	public static final String RANGE_UNIT = com.vellafen.game.android.oxYouMi.core.Constants.RANGE_UNIT;
	/**
	 * RandomAccessFile mode: read and write, with each update to the file's content written to
	 * storage synchronously.
	 */
	public static final String FILE_MODE = "rwd";

	/** WAP proxies, pointed at the address setting's host. */
	public static final String PROXY_HOST = com.vellafen.game.android.oxYouMi.core.Constants.SERVER_HOST;
	public static final String SPECIAL_PROXY_HOST = com.vellafen.game.android.oxYouMi.core.Constants.SERVER_HOST;
	/** The access point that goes through SPECIAL_PROXY_HOST. */
	public static final String SPECIAL_NETWORK_TYPE = "ctwap";

	public static final String DATABASE_NAME = "n_download.db";
	/** Running downloads; finished ones go to table "f". */
	public static final String DOWNLOAD_TABLE = "downloading";
	/**
	 * Fragments of the table SQL: SQL_ID_COLUMN opens the column list and SQL_TEXT_TYPE ends in a
	 * comma for a following column, while SQL_INTEGER_TYPE ends in none and so fits the last
	 * column.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS";
	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS";
	public static final String SQL_ID_COLUMN = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
	public static final String SQL_TEXT_TYPE = "TEXT, ";
	public static final String SQL_INTEGER_TYPE = "INTEGER";
	/**
	 * COLUMN_URL with COLUMN_THREAD_ID picks one row in DbManager.updateStatus, and
	 * COLUMN_POSITION holds the bytes that thread has written; COLUMN_STORAGE_ID and
	 * COLUMN_DESCRIPTION also serve as extra keys of the service's start intent.
	 */
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_STORAGE_ID = "storage_id";
	public static final String COLUMN_THREAD_ID = "thread_id";
	public static final String COLUMN_POSITION = "position";

	/**
	 * Pwdf reads EXTRA_MODE as 1 when the intent lacks it.
	 */
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_URL = "download_url";
	public static final String EXTRA_TITLE = "download_title";
	public static final String KEY_PROGRESS = "progress";

	/**
	 * getFileIntent sets this type so the view intent opens the file in the package installer.
	 */
	public static final String MIME_TYPE = "application/vnd.android.package-archive";
	/** The folder under external storage that holds one folder per download id. */
	public static final String STORAGE_FOLDER = "oxYouMi";
	/** The name an app's image is kept under in its download folder. */
	public static final String ICON_FILE = "icon.png";
	/**
	 * DownloadManager keeps each id's state here under the id as text, e.g. id 7 while downloading
	 * is the key "7" with the value 1.
	 */
	public static final String STATE_PREFERENCES = "n_download_state";
	public static final String NO_NETWORK_MESSAGE = "No network connection, please try again later";
	public static final String DOWNLOAD_COMPLETE_TEXT = "Download complete";
}
