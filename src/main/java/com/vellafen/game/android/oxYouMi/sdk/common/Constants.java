/*
 * String constants shared across the SDK: single-letter wire keys, log texts, SQL names and
 * fragments for the table that tracks each download's segments, and intent extra names.
 */
package com.vellafen.game.android.oxYouMi.sdk.common;

/**
 * The wire keys of the models (each model gives them its own meaning) and the table of the
 * segmented downloads.
 */
public class Constants {
	/**
	 * The wire keys run from "a" to "x" in order, and each model maps them to its own fields, so
	 * changing a value breaks the parsing of every model that reads that key.
	 */
	public static final String KEY_FIRST = "a";
	public static final String KEY_SECOND = "b";
	public static final String KEY_THIRD = "c";
	public static final String KEY_FOURTH = "d";
	public static final String KEY_FIFTH = "e";
	public static final String KEY_SIXTH = "f";
	public static final String KEY_SEVENTH = "g";
	public static final String KEY_EIGHTH = "h";
	public static final String KEY_NINTH = "i";
	public static final String KEY_TENTH = "j";
	public static final String KEY_ELEVENTH = "k";
	public static final String KEY_TWELFTH = "l";
	public static final String KEY_THIRTEENTH = "m";
	public static final String KEY_FOURTEENTH = "n";
	public static final String KEY_FIFTEENTH = "o";
	public static final String KEY_SIXTEENTH = "p";
	public static final String KEY_SEVENTEENTH = "q";
	public static final String KEY_EIGHTEENTH = "r";
	public static final String KEY_NINETEENTH = "s";
	public static final String KEY_TWENTIETH = "t";
	public static final String KEY_TWENTY_FIRST = "u";
	public static final String KEY_TWENTY_SECOND = "v";
	public static final String KEY_TWENTY_THIRD = "w";
	public static final String KEY_TWENTY_FOURTH = "x";
	public static final String AD_KEY_PREFIX = "ad";

	public static final String TAG = "oxYouMi";
	public static final String STATUS_CODE_MESSAGE = "status code ";
	/** Sent when the device has no address of its own; never contacted. */
	public static final String DEFAULT_IP_ADDRESS = "0.0.0.0";

	/**
	 * Each row is one segment of one download: url names the download, segment is its index, and
	 * downloaded holds the progress value stored for that segment.
	 */
	public static final String TABLE_NAME = "segments";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_SEGMENT_INDEX = "segment";
	public static final String COLUMN_SEGMENT_VALUE = "downloaded";
	public static final String COLUMN_TYPE = "type";
	public static final String SELECT_FROM = "SELECT * FROM";
	public static final String INSERT_INTO = "INSERT INTO";
	/**
	 * There are six placeholders, so an insert built with this suffix must list exactly the six
	 * column names declared here.
	 */
	public static final String INSERT_SUFFIX = ") VALUES (?,?,?,?,?,?)";
	public static final String DELETE_FROM = "DELETE FROM";
	public static final String WHERE = "WHERE";
	/**
	 * Reads every segment of one download; the download's URL is the only argument bound.
	 */
	public static final String SELECT_SEGMENTS_BY_URL = "SELECT " + COLUMN_SEGMENT_INDEX + "," + COLUMN_SEGMENT_VALUE
			+ " FROM " + TABLE_NAME + " WHERE " + COLUMN_URL + "=?";
	/**
	 * Arguments bind in this order: the new downloaded value, the URL, then the segment index.
	 */
	public static final String UPDATE_SQL = "UPDATE " + TABLE_NAME + " SET " + COLUMN_SEGMENT_VALUE + "=? WHERE "
			+ COLUMN_URL + "=? AND " + COLUMN_SEGMENT_INDEX + "=?";

	/**
	 * EXTRA_URL and EXTRA_NAME have the same text as COLUMN_URL and COLUMN_NAME but are separate
	 * constants, so editing one leaves the other unchanged.
	 */
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_NAME = "name";
}
