/*
 * Opens the tasks database at schema version 5, creates the table on first use and replaces it
 * when an older database is upgraded.
 */
package com.vellafen.game.android.oxYouMi.download4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellafen.game.android.oxYouMi.core.util.Constants;

class TaskDatabaseHelper extends SQLiteOpenHelper {
	
	TaskDatabaseHelper(Context context) {
		// Raising this number makes onUpgrade drop and rebuild the table.
		super(context, Constants.DB_NAME, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		
		// Captured once when the table is created, so every later row defaults to that creation
		// time, not to its own insert time.
		String currentTimeStampStr = Long.toString(System.currentTimeMillis());

		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("CREATE TABLE ").append(Constants.TABLE_TASKS)
				.append(" (").append(Constants.COL_ID).append(" INTEGER PRIMARY KEY,")
				.append(Constants.COL_URL).append(" TEXT,").append(Constants.COL_FILE_NAME)
				.append(" TEXT,").append(Constants.COL_STATE).append(" INTEGER,")
				.append(Constants.COL_ERROR_CODE).append(" INTEGER,").append(Constants.COL_PROGRESS)
				.append(" INTEGER,").append(Constants.COL_TITLE).append(" TEXT,")
				.append(Constants.COL_PATH).append(" TEXT,").append(Constants.COL_FLAGS)
				.append(" INTEGER, ").append(Constants.COL_TAG).append(" TEXT, ")
				.append(Constants.COL_TIMESTAMP).append(" LONG DEFAULT ")
				.append(currentTimeStampStr).append(");");

		sqlitedatabase.execSQL(stringbuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
		
		// Dropping and recreating discards every stored task when an older database is upgraded.
		sqlitedatabase.execSQL((new StringBuilder()).append("DROP TABLE IF EXISTS ").append(Constants.TABLE_TASKS).toString());
		onCreate(sqlitedatabase);
	}
}
