/*
 * Keeps download-task records in a SQLite table reached through DatabaseHelper, one row per
 * segment of a URL, holding the segment's index and value plus the task's name, type and path.
 * Each static method opens its own database, runs its query or statements, prints any exception
 * and closes cursor and database in finally. Callers therefore see failure only as an empty map,
 * false or no change. All static methods are synchronized on the class, so they never overlap.
 * Most read the static appContext set by the constructor, so a RecordStore must be built first;
 * saveRecord and hasRecords use the Context passed in.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.vellafen.game.android.oxYouMi.sdk.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
* 主要功能是完成下载任务记录的增删改查
 */
public class RecordStore {
	/**
	 * Shared by the static methods that take no Context; null until a RecordStore is constructed,
	 * and each new instance replaces it.
	 */
	static Context appContext;
	
	/**
	 * Built when the class loads; a Handler made without a Looper binds to the loading thread's
	 * Looper, so that thread needs one.
	 */
	public static Handler handler = new MessageHandler();
	
	public RecordStore(Context context) {
		RecordStore.appContext = context;
	}
	
	/**
	 * 通过 URL 获得以下载的长度
	 * 
	 * @param url
	 *            下载的地址URL
	 */
	
	public synchronized static Map loadCounts(String url) {
		// Keys are segment indexes from column 0, values the stored amounts from column 1. Rows
		// (0, 512) and (1, 0) give {0=512, 1=0}, and a repeated index keeps the last row. Stays
		// empty if the URL has no rows or the query fails.
		Map counts = new HashMap();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(appContext).getReadableDatabase();
			cursor = db.rawQuery(Constants.SELECT_SEGMENTS_BY_URL, new String[] { url });
			while (cursor.moveToNext()) {
				counts.put(cursor.getInt(0), cursor.getInt(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
		return counts;
	}
	
	/**
	 * 从数据库中加载下载任务并分发
	 * 
	 * @param mode
	 *            下载方式 1:通过服务启动全部任务 2:实时
	 */
	
	public synchronized static void loadAndDispatch(int mode) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = (new DatabaseHelper(appContext)).getReadableDatabase();
			String sql = Constants.SELECT_FROM + " " + Constants.TABLE_NAME;
			cursor = db.rawQuery(sql, null);
			// 创建列表记录待下载的应用
			List<String> urls = new ArrayList<String>();
			List<String> packageNames = new ArrayList<String>();
			List<String> paths = new ArrayList<String>();
			List<Integer> types = new ArrayList<Integer>();
			
			// Returning here still runs the finally block that closes the database.
			if (cursor == null)
				return;
			while (cursor.moveToNext()) {
				
				// 每个 URL 有多条分段记录，四个列表按下标一一对应，只在遇到新的 URL 时追加
				String url = cursor.getString(cursor.getColumnIndex(Constants.COLUMN_URL));
				// For rows (A, seg 0), (A, seg 1), (B, seg 0), only the first A row and the B row
				// append, giving urls [A, B] with matching entries in the other lists; fields read
				// from later rows of a URL are dropped.
				boolean isNew = !urls.contains(url);
				if (isNew)
					urls.add(url);
				
				String path = cursor.getString(cursor.getColumnIndex(Constants.COLUMN_PATH));
				if (isNew)
					paths.add(path);
				
				String name = cursor.getString(cursor.getColumnIndex(Constants.COLUMN_NAME));
				if (isNew)
					packageNames.add(name);
				
				int type = cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_TYPE));
				if (isNew)
					types.add(type);
			}
			
//			直接启动所有下载任务
			if (mode == 1 &&urls!=null) {
				for (int i = 0; i < urls.size(); i++) {
					// Each distinct URL becomes one DownloadStarter service start carrying its
					// path, type, mode, URL and name.
					Intent intent = new Intent(appContext, DownloadStarter.class);
					intent.putExtra(Constants.COLUMN_PATH, paths.get(i));
					intent.putExtra(Constants.COLUMN_TYPE, types.get(i));
					intent.putExtra(Constants.EXTRA_MODE, mode);
					intent.putExtra(Constants.EXTRA_URL, urls.get(i));
					intent.putExtra(Constants.EXTRA_NAME, packageNames.get(i));
					appContext.startService(intent);
				}
			}
			
			
//			记录所有实时任务，进行中的任务少于 3 个时直接启动
			if (mode ==2&&urls!=null) {
				for(int i = 0; i < urls.size(); i++){
					// A URL already in loadingUrls keeps its entry; otherwise it is stored as
					// {url, name, type as text, path}. The start below is skipped while
					// pendingUrls holds three or more entries, a size read again on each pass.
					if(ImageLoader.loadingUrls.get(urls.get(i)) == null){
						ImageLoader.loadingUrls.put(
								urls.get(i),new String[]{urls.get(i),packageNames.get(i),
								types.get(i)+"",paths.get(i)});
						
					}
					if(ImageLoader.pendingUrls.size()<3)
						
						DownloadStarter.startDownload(urls.get(i), appContext, mode, packageNames.get(i), types.get(i), paths.get(i));
					
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null && !cursor.isClosed())
				try {
					cursor.close();
				} catch (Exception e) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
	}
	
	/**
	 * 更新数据库中某一分段的记录
	 * 
	 * @param url
	 *            下载地址
	 * @param index
	 *            分段
	 * @param value
	 *            新的值
	 * @param context
	 */
	
	public synchronized static void saveRecord(final String url, int index, int value, Context context) {
		SQLiteDatabase db = null;
		try {
			db = (new DatabaseHelper(context)).getWritableDatabase();
			// Binds value, url and index in that order to the placeholders of UPDATE_SQL.
			Object[] bindArgs = { value, url, index};
			db.execSQL(Constants.UPDATE_SQL, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
	}
	
	/**
	 * 保存记录进数据库
	 * 
	 * @param url
	 *            下载地址
	 * @param name
	 *            文件名
	 * @param map
	 *            分段下载情况
	 * @param type 
	 * @param path 
	 */
	
	public synchronized static void saveEntries(final String url, final String name, final Map map, int type, String path) {
		SQLiteDatabase db = null;
		try {
			db = (new DatabaseHelper(appContext)).getWritableDatabase();
			// If any insert throws, endTransaction runs without setTransactionSuccessful and rolls
			// back every insert, so a URL never keeps only part of its segments.
			db.beginTransaction();
			try {
				Iterator<Entry> it = map.entrySet().iterator();
				while (it.hasNext()) {
					Entry e = it.next();
					// Each map entry becomes one row, its key as segment index and its value as
					// segment value; {0=0, 1=0} for URL u gives two rows for u, and an empty map
					// writes none.
					Object[] bindArgs = { url, name, e.getKey(), e.getValue(), type, path};
					String sql = Constants.INSERT_INTO + " " + Constants.TABLE_NAME + "(" + Constants.COLUMN_URL + ","
							+ Constants.COLUMN_NAME + "," + Constants.COLUMN_SEGMENT_INDEX + ","
							+ Constants.COLUMN_SEGMENT_VALUE + "," + Constants.COLUMN_TYPE + "," + Constants.COLUMN_PATH + Constants.INSERT_SUFFIX;
					db.execSQL(sql, bindArgs);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 查询是否有任务记录在数据库中
	 * 
	 * @param appContext
	 */
	
	public static synchronized boolean hasRecords(Context appContext) {
		boolean hasUrl = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Uses the Context argument, which hides the static field of the same name.
			db = new DatabaseHelper(appContext).getReadableDatabase();
			String sql = Constants.SELECT_FROM + " " + Constants.TABLE_NAME;
			cursor = db.rawQuery(sql, null);
			
			// Stops at the first row, so an empty table or a failed query leaves false.
			while (cursor.moveToNext()) {
				db.close();
				hasUrl = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				try {
					cursor.close();
				} catch (Exception e) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
		return hasUrl;
	}
	
	/**
	 * 删除数据库中该 URL 对应的数据
	 * 
	 * @param url
	 */
	
	public synchronized static void deleteRecord(String url) {
		SQLiteDatabase db = null;
		try {
			db = (new DatabaseHelper(appContext)).getWritableDatabase();
			// Removes every segment row of the URL in one statement.
			db.execSQL(Constants.DELETE_FROM + " " + Constants.TABLE_NAME + " " + Constants.WHERE + " "
					+ Constants.COLUMN_URL + "=?", new Object[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
	}
	
	/**
	 * 查询数据库中是否有该 URL 的记录
	 */
	public synchronized static boolean containsRecord(String url) {
		boolean hasUrl = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(appContext).getReadableDatabase();
			String sql = Constants.SELECT_FROM + " " + Constants.TABLE_NAME;
			cursor = db.rawQuery(sql, null);
			
			// Reads every row and compares URLs in Java; rows with a null URL are skipped, and a
			// null argument never matches.
			while (cursor.moveToNext()) {
				String rowUrl = cursor.getString(cursor.getColumnIndex(Constants.COLUMN_URL));
				if (rowUrl != null && rowUrl.equals(url)) {
					hasUrl = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				try {
					cursor.close();
				} catch (Exception e) {
				}
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
		return hasUrl;
	}
}
