package com.vellafen.game.android.oxYouMi.download3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellafen.game.android.oxYouMi.n.util.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps each download's per-thread progress in the tables of DatabaseHelper: DOWNLOAD_TABLE for
 * the running downloads, "f" for the finished ones.
 */
public class DbManager {
    private static final String FINISHED_TABLE = "f";

    private static Context context;

    private static DatabaseHelper helper;

    public static synchronized void setContext(Context c) {
        if (context != c.getApplicationContext()) {
            if (helper != null) {
                helper.close();
            }
            context = c.getApplicationContext();
            helper = new DatabaseHelper(context);
        }
    }

    public static Context getContext() {
        return context;
    }

    /** Thread id to the bytes it has written, of the running download of the URL. */
    public static synchronized Map queryCountMap(String url) {
        Map map = new HashMap();
        Cursor cursor = helper.getReadableDatabase().query(Constants.DOWNLOAD_TABLE,
                new String[] {Constants.COLUMN_THREAD_ID, Constants.COLUMN_POSITION}, Constants.COLUMN_URL + "=?",
                new String[] {url}, null, null, null);
        while (cursor.moveToNext()) {
            map.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return map;
    }

    /** Writes one row per thread of the download into the table. */
    public static synchronized void insertBatch(String url, String title, Map threadBytes, int storageId, String description,
            String table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Iterator iterator = threadBytes.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ContentValues values = new ContentValues();
                values.put(Constants.COLUMN_URL, url);
                values.put(Constants.COLUMN_TITLE, title);
                values.put(Constants.COLUMN_DESCRIPTION, description);
                values.put(Constants.COLUMN_STORAGE_ID, storageId);
                values.put(Constants.COLUMN_THREAD_ID, (Integer) entry.getKey());
                values.put(Constants.COLUMN_POSITION, (Integer) entry.getValue());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Saves the bytes one thread of the running download has written. */
    public static synchronized void updateStatus(String url, int threadId, int position) {
        ContentValues values = new ContentValues();
        values.put(Constants.COLUMN_POSITION, position);
        helper.getWritableDatabase().update(Constants.DOWNLOAD_TABLE, values,
                Constants.COLUMN_URL + "=? AND " + Constants.COLUMN_THREAD_ID + "=?",
                new String[] {url, String.valueOf(threadId)});
    }

    /** Clears the rows of the title from the table, before they are written anew or once the download ends. */
    public static synchronized void deleteByTitle(String title, Context c, String table) {
        setContext(c);
        helper.getWritableDatabase().delete(table, Constants.COLUMN_TITLE + "=?", new String[] {title});
    }

    /** Deletes the records of the download id, running and finished. */
    public static synchronized void delete(int storageId) {
        String[] id = new String[] {String.valueOf(storageId)};
        helper.getWritableDatabase().delete(Constants.DOWNLOAD_TABLE, Constants.COLUMN_STORAGE_ID + "=?", id);
        helper.getWritableDatabase().delete(FINISHED_TABLE, Constants.COLUMN_STORAGE_ID + "=?", id);
    }
}
