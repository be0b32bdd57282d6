/*
 * Saves TaskInfo rows in one SQLite table through TaskDbHelper. Each method opens the database,
 * runs one query or write, and closes it again. All methods are synchronized on the DAO instance,
 * so calls on the same DAO do not overlap. delete and update fill URL_PATH_WHERE with a row's url
 * and path. A row is therefore found only if both values are the same as when it was inserted.
 */
package com.vellafen.game.android.oxYouMi.download2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellafen.game.android.oxYouMi.core.Constants;

import java.util.ArrayList;
import java.util.List;

class TaskDao {
	/**
	 * The database name and the table name are the same constant.
	 */
	final static String DB_NAME = Constants.DOWNLOAD_TABLE;
	final static String TABLE_NAME = Constants.DOWNLOAD_TABLE;
	private TaskDbHelper helper;

	public TaskDao(Context context) {
		this.helper = new TaskDbHelper(context);
	}

	/**
	 * STATE_SELECTION is filled with the single argument "4". The result is an empty list when no
	 * rows match.
	 */
	public synchronized List loadAll() {
		List taskInfos = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();
		String selection = Constants.STATE_SELECTION;
		String selectionArgs[] = { "4" };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		TaskInfo taskInfo;
		Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
		while (cursor.moveToNext()) {
			taskInfo = new TaskInfo();
			// Column indexes are looked up by name for each row, so the column order in the table
			// does not matter.
			taskInfo.url = cursor.getString(cursor.getColumnIndex(TaskInfo.columnUrl));
			taskInfo.path = cursor.getString(cursor.getColumnIndex(TaskInfo.columnPath));
			taskInfo.downloaded = cursor.getInt(cursor.getColumnIndex(TaskInfo.columnDownloaded));
			taskInfo.fileSize = cursor.getInt(cursor.getColumnIndex(TaskInfo.columnFileSize));
			taskInfo.state = cursor.getInt(cursor.getColumnIndex(TaskInfo.columnState));
			taskInfo.contentType = cursor.getString(cursor.getColumnIndex(TaskInfo.columnContentType));
			taskInfo.fileName = cursor.getString(cursor.getColumnIndex(TaskInfo.columnFileName));
			taskInfo.type = cursor.getInt(cursor.getColumnIndex(TaskInfo.columnType));
			taskInfo.extra = cursor.getString(cursor.getColumnIndex(TaskInfo.columnExtra));
			taskInfos.add(taskInfo);
		}

		// The cursor is closed before its database is closed.
		cursor.close();
		db.close();
		return taskInfos;
	}

	/**
	 * No existing row is checked for, so an equal url and path inserted twice produce two rows.
	 */
	public synchronized void insert(TaskInfo taskInfo) {
		SQLiteDatabase db;
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TaskInfo.columnUrl, taskInfo.url);
		values.put(TaskInfo.columnPath, taskInfo.path);
		// int values are boxed because ContentValues.put takes objects.
		values.put(TaskInfo.columnDownloaded, Integer.valueOf(taskInfo.downloaded));
		values.put(TaskInfo.columnFileSize, Integer.valueOf(taskInfo.fileSize));
		values.put(TaskInfo.columnState, Integer.valueOf(taskInfo.state));
		values.put(TaskInfo.columnContentType, taskInfo.contentType);
		values.put(TaskInfo.columnFileName, taskInfo.fileName);
		values.put(TaskInfo.columnType, Integer.valueOf(taskInfo.type));
		values.put(TaskInfo.columnExtra, taskInfo.extra);
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Every row matching this url and path is deleted, including duplicate rows.
	 */
	public synchronized void delete(TaskInfo taskInfo) {
		SQLiteDatabase db;
		db = helper.getWritableDatabase();
		String whereClause = Constants.URL_PATH_WHERE;
		String whereArgs[] = { taskInfo.url, taskInfo.path };
		db.delete(TABLE_NAME, whereClause, whereArgs);
		db.close();
	}

	/**
	 * Every column is rewritten, including url and path with their unchanged values. If no row
	 * matches, nothing is written and no row is inserted.
	 */
	public synchronized void update(TaskInfo taskInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TaskInfo.columnUrl, taskInfo.url);
		values.put(TaskInfo.columnPath, taskInfo.path);
		values.put(TaskInfo.columnDownloaded, Integer.valueOf(taskInfo.downloaded));
		values.put(TaskInfo.columnFileSize, Integer.valueOf(taskInfo.fileSize));
		values.put(TaskInfo.columnState, Integer.valueOf(taskInfo.state));
		values.put(TaskInfo.columnContentType, taskInfo.contentType);
		values.put(TaskInfo.columnFileName, taskInfo.fileName);
		values.put(TaskInfo.columnType, Integer.valueOf(taskInfo.type));
		values.put(TaskInfo.columnExtra, taskInfo.extra);
		String whereClause = Constants.URL_PATH_WHERE;
		String whereArgs[] = { taskInfo.url, taskInfo.path };
		db.update(TABLE_NAME, values, whereClause, whereArgs);
		db.close();
	}
}
