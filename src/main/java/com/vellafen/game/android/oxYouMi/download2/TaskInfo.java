/*
 * Plain record for one download row. The static strings name the table columns that TaskDao and
 * TaskDbHelper use. The public fields hold one row's values as they pass between DownloadTask and
 * the database.
 */
package com.vellafen.game.android.oxYouMi.download2;

import com.vellafen.game.android.oxYouMi.core.Constants;

class TaskInfo {
	/**
	 * In the code shown, the id column only appears in the schema; loadAll and insert never read
	 * or set it.
	 */
	public static final String columnId = Constants.COLUMN_ID;
	public static final String columnUrl = Constants.COLUMN_URL;
	public static final String columnPath = Constants.COLUMN_PATH;
	public static final String columnDownloaded = Constants.COLUMN_DOWNLOADED;
	public static final String columnFileSize = Constants.COLUMN_FILE_SIZE;
	public static final String columnState = Constants.COLUMN_STATE;
	public static final String columnFileName = Constants.COLUMN_FILE_NAME;
	public static final String columnContentType = Constants.COLUMN_CONTENT_TYPE;
	public static final String columnType = Constants.COLUMN_TYPE;
	public static final String columnExtra = Constants.COLUMN_EXTRA;
	public int state;
	public int downloaded;
	public int type;
	/**
	 * -1 stands for an unknown size, the same default DownloadTask uses before Content-Range is
	 * parsed.
	 */
	public int fileSize = -1;
	public String fileName;
	public String contentType;
	public String url;
	public String path;
	public String extra;

	public TaskInfo() {
	}

	@Override
	public String toString() {
		return (new StringBuilder("[")).append(url).append(" ").append(path).append(" ").append(state).append(" ")
				.append(downloaded).append(" ").append(fileSize).append("  ").append(contentType).append("  ")
				.append(fileName).append(" ").append(extra).append("]").toString();
	}
}
