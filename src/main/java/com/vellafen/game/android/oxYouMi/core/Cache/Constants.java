/*
 * Holds the strings that the side bar's segmented download and its record table are built from.
 * Most values alias core.Constants or sdk.common.Constants, so a change there carries over here.
 * Each HEADER_KEY_n pairs with the HEADER_VALUE_n of the same number. AppInfo.deleteDownload takes
 * only the last character of FILE_SUFFIX, so for the name "game.apk" it deletes "game.apk" and
 * "game.apk_".
 */
package com.vellafen.game.android.oxYouMi.core.Cache;

/**
 * Constants of the side bar's segmented download: its request headers, files, notifications and
 * the table that sdk.common's RecordStore constants name.
 */
public class Constants {
	public static final String HTTP_METHOD = "GET";
	/**
	 * The five numbered header pairs reuse core.Constants' names and values, except pair 4, whose
	 * User-Agent name and value are set in this class.
	 */
	public static final String HEADER_KEY_1 = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_HEADER;
	public static final String HEADER_VALUE_1 = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_VALUE;
	public static final String HEADER_KEY_2 = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_LANGUAGE_HEADER;
	public static final String HEADER_VALUE_2 = com.vellafen.game.android.oxYouMi.core.Constants.ACCEPT_LANGUAGE_VALUE;
	public static final String HEADER_KEY_3 = com.vellafen.game.android.oxYouMi.core.Constants.CHARSET_HEADER;
	public static final String HEADER_VALUE_3 = com.vellafen.game.android.oxYouMi.core.Constants.CHARSET_VALUE;
	public static final String HEADER_KEY_4 = "User-Agent";
	public static final String HEADER_VALUE_4 = "oxYouMi";
	public static final String HEADER_KEY_5 = com.vellafen.game.android.oxYouMi.core.Constants.CONNECTION_HEADER;
	public static final String HEADER_VALUE_5 = com.vellafen.game.android.oxYouMi.core.Constants.CONNECTION_VALUE;
	/**
	 * REFERER_HEADER has no value constant in this class, unlike the five numbered pairs.
	 */
	public static final String REFERER_HEADER = com.vellafen.game.android.oxYouMi.core.Constants.REFERER_HEADER;
	public static final String RANGE_HEADER = com.vellafen.game.android.oxYouMi.core.Constants.HEADER_RANGE;
	/**
	 * RANGE_PREFIX is the bare unit "bytes", without the "=" that util.Constants.RANGE_PREFIX
	 * carries, so an HTTP Range value built from it must add the "=" itself, as in "bytes=0-".
	 */
	public static final String RANGE_PREFIX = com.vellafen.game.android.oxYouMi.core.Constants.RANGE_UNIT;
	/**
	 * "rw" is the read-write mode string that RandomAccessFile takes.
	 */
	public static final String FILE_MODE = com.vellafen.game.android.oxYouMi.core.Constants.FILE_MODE;
	/** A download is written to name + ".apk_" and renamed to name + ".apk" once complete. */
	public static final String FILE_SUFFIX = ".apk_";

	public static final String PREFS_NAME = "oxyoumi_downloads";
	public static final String DOWNLOADING_TITLE = "Downloading";
	public static final String DOWNLOAD_DONE_TITLE = "Download complete";
	public static final String NO_NETWORK_TEXT = "No network: the download can't start.";

	/**
	 * CREATE_TABLE and DROP_TABLE hold only SQL keywords with no trailing space, and TABLE_OPEN
	 * only the opening parenthesis, so code that joins them with TABLE_NAME must put the spaces
	 * in.
	 */
	public static final String DATABASE_NAME = "oxyoumi_segments.db";
	public static final String CREATE_TABLE = com.vellafen.game.android.oxYouMi.core.Constants.CREATE_TABLE;
	public static final String DROP_TABLE = com.vellafen.game.android.oxYouMi.core.Constants.DROP_TABLE;
	public static final String TABLE_NAME = com.vellafen.game.android.oxYouMi.sdk.common.Constants.TABLE_NAME;
	public static final String TABLE_OPEN = "(";
	/** The three text columns: each type carries the comma that follows it. */
	public static final String COLUMN_TYPE = "TEXT,";
	/**
	 * FIELD_TYPE is "INTEGER" with no comma, unlike COLUMN_TYPE, so a comma is needed wherever it
	 * is followed by another column.
	 */
	public static final String FIELD_TYPE = com.vellafen.game.android.oxYouMi.core.Constants.INTEGER_TYPE;
	/**
	 * The six column names come from sdk.common.Constants, so this table uses the same names as
	 * the RecordStore constants.
	 */
	public static final String COLUMN_NAME_1 = com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_URL;
	public static final String COLUMN_NAME_2 = com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_NAME;
	public static final String COLUMN_NAME_3 = com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_PATH;
	public static final String COLUMN_NAME_4 = com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_SEGMENT_INDEX;
	public static final String COLUMN_NAME_5 = com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_SEGMENT_VALUE;
	public static final String COLUMN_NAME_6 = com.vellafen.game.android.oxYouMi.sdk.common.Constants.COLUMN_TYPE;
}
