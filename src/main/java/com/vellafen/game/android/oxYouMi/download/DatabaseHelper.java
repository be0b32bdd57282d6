/*
 * Manages the SQLite database that holds download records. The constructor opens it at schema
 * version 1, and onCreate builds a six-column table whose names and types come from Constants.
 * onUpgrade drops that table and rebuilds it, so stored rows are lost whenever the version
 * changes.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellafen.game.android.oxYouMi.core.Cache.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context) {
		// The null cursor factory selects the default cursors; raising the version 1 here is what
		// makes Android call onUpgrade.
		super(context, Constants.DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No separator is added between the first three columns, so any comma there must come from
		// COLUMN_TYPE itself; commas are added explicitly only around the FIELD_TYPE columns.
		db.execSQL(Constants.CREATE_TABLE + " " + Constants.TABLE_NAME + Constants.TABLE_OPEN +
				Constants.COLUMN_NAME_1 + " "+ Constants.COLUMN_TYPE + Constants.COLUMN_NAME_2 + " " +  Constants.COLUMN_TYPE + Constants.COLUMN_NAME_3 + " " + Constants.COLUMN_TYPE +
				Constants.COLUMN_NAME_4 + " "+ Constants.FIELD_TYPE + "," + Constants.COLUMN_NAME_5 + " " + Constants.FIELD_TYPE
				+ ","+ Constants.COLUMN_NAME_6 + " " + Constants.FIELD_TYPE + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(Constants.DROP_TABLE + " " + Constants.TABLE_NAME);
		onCreate(db);
	}
}
