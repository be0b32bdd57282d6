/*
 * Opens the local SQLite database at schema version 1 and defines two tables with the same
 * columns: the table named by Constants.DOWNLOAD_TABLE, which FileDownloader fills with
 * per-segment progress while a download runs, and a table named "f", where FileDownloader records
 * a finished download. An upgrade drops the download table and reruns onCreate.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellafen.game.android.oxYouMi.n.util.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    public DatabaseHelper(Context context) {
        
        // SQLiteOpenHelper calls onUpgrade only when this version number is higher than the one
        // stored in an existing database file.
        super(context, Constants.DATABASE_NAME, null, 1);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statement is plain concatenation: the opening parenthesis and the separators after
        // each text column must come from the Constants pieces, since only the commas after the
        // integer columns and the closing parenthesis are added here.
        db.execSQL(Constants.SQL_CREATE_TABLE + " " + Constants.DOWNLOAD_TABLE + Constants.SQL_ID_COLUMN
                + Constants.COLUMN_URL + " " + Constants.SQL_TEXT_TYPE + Constants.COLUMN_TITLE + " "
                + Constants.SQL_TEXT_TYPE + Constants.COLUMN_DESCRIPTION + " " + Constants.SQL_TEXT_TYPE + Constants.COLUMN_STORAGE_ID + " "
                + Constants.SQL_INTEGER_TYPE + "," + Constants.COLUMN_THREAD_ID + " "
                + Constants.SQL_INTEGER_TYPE + "," + Constants.COLUMN_POSITION + " " + Constants.SQL_INTEGER_TYPE + ")");
        
        // Same column layout under the literal table name "f", the name FileDownloader.onComplete
        // passes to DbManager.insertBatch.
        db.execSQL(Constants.SQL_CREATE_TABLE + " " + "f"  + Constants.SQL_ID_COLUMN + Constants.COLUMN_URL
                + " " + Constants.SQL_TEXT_TYPE + Constants.COLUMN_TITLE + " " + Constants.SQL_TEXT_TYPE + Constants.COLUMN_DESCRIPTION + " " + Constants.SQL_TEXT_TYPE
                + Constants.COLUMN_STORAGE_ID + " " + Constants.SQL_INTEGER_TYPE + "," + Constants.COLUMN_THREAD_ID + " " + Constants.SQL_INTEGER_TYPE + "," + Constants.COLUMN_POSITION
                + " " + Constants.SQL_INTEGER_TYPE + ")");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the download table discards all saved segment progress, so interrupted
        // downloads start over after an upgrade.
        db.execSQL(Constants.SQL_DROP_TABLE + " " + Constants.DOWNLOAD_TABLE);
        onCreate(db);
    }
}
