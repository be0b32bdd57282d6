/*
 * Opens the download database named by TaskDao.DB_NAME at schema version 3, creating its single
 * table on first use. The column names come from TaskInfo and the SQL keywords and types from
 * Constants. url, path, content type, file name and extra are text; downloaded, size, state and
 * type are integers; the id column carries the primary key.
 */
package com.vellafen.game.android.oxYouMi.download2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellafen.game.android.oxYouMi.core.Constants;

class TaskDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops the table and
	 * every saved task.
	 */
	final private static int VERSION = 3;

	TaskDbHelper(Context context) {
		super(context, TaskDao.DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statement takes the form CREATE_TABLE, the table name, then "(" followed by the id
		// column with INTEGER_TYPE and PRIMARY_KEY, then each further column with its type,
		// separated by commas, ending in " );".
		db.execSQL((new StringBuilder()).append(Constants.CREATE_TABLE).append(" ").append(TaskDao.TABLE_NAME).append(" (")
				.append(TaskInfo.columnId).append(" ").append(Constants.INTEGER_TYPE).append(" ").append(Constants.PRIMARY_KEY)
				.append(",").append(TaskInfo.columnUrl).append(" ").append(Constants.TEXT_TYPE).append(",")
				.append(TaskInfo.columnPath).append(" ").append(Constants.TEXT_TYPE).append(",")
				.append(TaskInfo.columnDownloaded).append(" ").append(Constants.INTEGER_TYPE).append(",")
				.append(TaskInfo.columnFileSize).append(" ").append(Constants.INTEGER_TYPE).append(",")
				.append(TaskInfo.columnState).append(" ").append(Constants.INTEGER_TYPE).append(",")
				.append(TaskInfo.columnContentType).append(" ").append(Constants.TEXT_TYPE).append(",")
				.append(TaskInfo.columnFileName).append(" ").append(Constants.TEXT_TYPE).append(",")
				.append(TaskInfo.columnType).append(" ").append(Constants.INTEGER_TYPE).append(",")
				.append(TaskInfo.columnExtra).append(" ").append(Constants.TEXT_TYPE).append(" );").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old and new versions are ignored; any upgrade drops the table and creates it empty
		// again.
		db.execSQL((new StringBuilder()).append(Constants.DROP_TABLE).append(" ").append(TaskDao.TABLE_NAME).toString());
		onCreate(db);
	}
}
