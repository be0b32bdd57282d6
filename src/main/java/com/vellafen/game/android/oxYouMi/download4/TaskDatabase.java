/*
 * Stores TaskRecord rows in one SQLite table created by TaskDatabaseHelper. Each method opens the
 * database through the helper, does one query or write, and closes it before returning. queryAll
 * reads each column into the same record field that insert and updateRecord write it from, so a
 * stored record reads back with the same values. updateRecord and delete select rows by the
 * record's url and filePath.
 */
package com.vellafen.game.android.oxYouMi.download4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellafen.game.android.oxYouMi.core.util.Constants;

import java.util.ArrayList;
import java.util.List;

class TaskDatabase {

	/**
	 * Creates the schema on first open and rebuilds it on a version change.
	 */
	private TaskDatabaseHelper helper;

	public TaskDatabase(Context context) {
		
		helper = new TaskDatabaseHelper(context);
	}

	public List queryAll() {
		
		List list = new ArrayList();
		
		SQLiteDatabase db = helper.getReadableDatabase();
		
		// All-null arguments select every column and every row, with no filter or ordering.
		Cursor cursor = db.query(Constants.TABLE_TASKS, null, null, null, null, null, null);
		
		while (cursor.moveToNext()) {
			
			TaskRecord record = new TaskRecord();
			// getColumnIndex looks each column up by name, so column order in the schema does not
			// matter here.
			record.url = cursor.getString(cursor.getColumnIndex(Constants.COL_URL));
			record.filePath = cursor.getString(cursor.getColumnIndex(Constants.COL_FILE_NAME));
			record.downloadedBytes = cursor.getInt(cursor.getColumnIndex(Constants.COL_STATE));
			record.totalBytes = cursor.getInt(cursor.getColumnIndex(Constants.COL_ERROR_CODE));
			record.state = cursor.getInt(cursor.getColumnIndex(Constants.COL_PROGRESS));
			record.etag = cursor.getString(cursor.getColumnIndex(Constants.COL_TITLE));
			record.name = cursor.getString(cursor.getColumnIndex(Constants.COL_PATH));
			record.mode = cursor.getInt(cursor.getColumnIndex(Constants.COL_FLAGS));
			record.fileName = cursor.getString(cursor.getColumnIndex(Constants.COL_TAG));
			record.timestamp = cursor.getLong(cursor.getColumnIndex(Constants.COL_TIMESTAMP));
			
			list.add(record);
		}
		
		// The cursor is closed before the database; on an empty table the loop body never runs and
		// an empty list is returned.
		cursor.close();
		
		db.close();

		return list;
	}

	/**
	 * Synchronized on this object, as updateRecord is; queryAll and delete are not.
	 */
	public synchronized void insert(TaskRecord record) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Constants.COL_URL, record.url);
		values.put(Constants.COL_FILE_NAME, record.filePath);
		values.put(Constants.COL_STATE, Integer.valueOf(record.downloadedBytes));
		values.put(Constants.COL_ERROR_CODE, Integer.valueOf(record.totalBytes));
		values.put(Constants.COL_PROGRESS, Integer.valueOf(record.state));
		values.put(Constants.COL_TITLE, record.etag);
		values.put(Constants.COL_PATH, record.name);
		values.put(Constants.COL_FLAGS, Integer.valueOf(record.mode));
		values.put(Constants.COL_TAG, record.fileName);
		values.put(Constants.COL_TIMESTAMP, Long.valueOf(record.timestamp));
		
		// No unique constraint exists beyond the id, so inserting the same url and path twice
		// leaves two rows.
		db.insert(Constants.TABLE_TASKS, null, values);
		
		db.close();
	}

	public void delete(TaskRecord record) {
		
		SQLiteDatabase sqlitedatabase = helper.getWritableDatabase();
		
		// Bound in order to the two placeholders: url to the URL column, filePath to the second
		// column in the clause.
		String whereArgs[] = {
			record.url, record.filePath
		};
		
		sqlitedatabase.delete(Constants.TABLE_TASKS, (new StringBuilder())
		.append(Constants.COL_URL).append(" = ? and ").append(Constants.COL_FILE_KEY).append(" = ?")
				.toString(), whereArgs);
		sqlitedatabase.close();
	}

	public synchronized void updateRecord(TaskRecord record) {
		
		SQLiteDatabase sqlitedatabase = helper.getWritableDatabase();
		
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(Constants.COL_URL, record.url);
		contentvalues.put(Constants.COL_FILE_NAME, record.filePath);
		contentvalues.put(Constants.COL_STATE, Integer.valueOf(record.downloadedBytes));
		contentvalues.put(Constants.COL_ERROR_CODE, Integer.valueOf(record.totalBytes));
		contentvalues.put(Constants.COL_PROGRESS, Integer.valueOf(record.state));
		contentvalues.put(Constants.COL_TITLE, record.etag);
		contentvalues.put(Constants.COL_PATH, record.name);
		contentvalues.put(Constants.COL_FLAGS, Integer.valueOf(record.mode));
		contentvalues.put(Constants.COL_TAG, record.fileName);
		contentvalues.put(Constants.COL_TIMESTAMP, Long.valueOf(record.timestamp));
		
		String whereArgs[] = {
			record.url, record.filePath
		};
		
		// Overwrites every stored column of the rows that match url and filePath; if none match,
		// nothing is written and no row is added.
		sqlitedatabase.update(Constants.TABLE_TASKS, contentvalues, (new StringBuilder())
				.append(Constants.COL_URL).append(" = ? and ").append(Constants.COL_FILE_KEY)
				.append(" = ?").toString(), whereArgs);
		
		sqlitedatabase.close();
	}
}
