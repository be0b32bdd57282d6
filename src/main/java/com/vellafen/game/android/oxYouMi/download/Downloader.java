/*
 * Downloads one url into a file in fixed-size byte-range segments, each written by a
 * SegmentThread, and resumes from counts saved in RecordStore. The constructor probes the server
 * for the content length and loads any saved per-segment counts. download() then starts threads
 * for unfinished segments, polls them once a second, replaces failed ones and reports progress
 * until all stop. Segment threads report back through setDownloadedBytes and
 * updateSegmentProgress, which persists each count. At full length, onComplete renames the file,
 * checks it as a package, then either opens the installer and starts the next queued url or
 * retries.
 */
package com.vellafen.game.android.oxYouMi.download;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.vellafen.game.android.oxYouMi.sdk.ClientHelper;
import com.vellafen.game.android.oxYouMi.core.Cache.AppInfo;
import com.vellafen.game.android.oxYouMi.core.Cache.Constants;
import com.vellafen.game.android.oxYouMi.core.Cache.FileNames;

public class Downloader {

	/**
	 * One slot per segment; after download() starts, a null slot means that segment needed no
	 * thread.
	 */
	private SegmentThread[] segments;
	private File targetFile;
	/**
	 * Bytes per segment, rounded up so that the segments together cover totalLength.
	 */
	private int segmentLength;
	private boolean cancelled;
	/**
	 * SegmentThread overwrites this with its own running total through setDownloadedBytes.
	 */
	private int downloadedBytes = 0;
	private int totalLength = 0;
	private int kind;
	private String url;
	/**
	 * Maps a 1-based segment index to the bytes already written for that segment; keys are
	 * Integer.
	 */
	private Map segmentProgress=new ConcurrentHashMap();
	private String prefKey;
	private int taskId;
	private String title; 
	/**
	 * Counts failed package checks per url and is shared across instances; onComplete uses it to
	 * decide whether to retry.
	 */
	private static Map failureCounts=new ConcurrentHashMap();
	/**
	 * The name from FileNames plus FILE_SUFFIX; the code strips its last character to get the
	 * finished file's name.
	 */
	private String localName;
	private Context context;

	public Downloader(Context context, String downloadUrl, File targetDir, int threadCount,
			int mode, String prefKey, int taskId,String title) {
		// Exceptions are swallowed, leaving later fields at their defaults; with totalLength still
		// 0, download() never reaches onComplete.
		try {
			this.taskId=taskId;
			this.title=title;
			this.prefKey=prefKey;
			this.context = context;
			this.url = downloadUrl;
			this.kind = mode;
			URL connectionUrl = new URL(downloadUrl);
			if (!targetDir.exists())
				targetDir.mkdirs();
			// threadCount sets the number of segments; DownloadTask always passes 1.
			this.segments = new SegmentThread[threadCount];
			HttpURLConnection connection = (HttpURLConnection) connectionUrl
					.openConnection();
			// This probe connection is read only for headers and length; each SegmentThread opens
			// its own ranged connection.
			connection.setConnectTimeout(5000);
			connection.setRequestMethod(Constants.HTTP_METHOD);
			connection.setRequestProperty(Constants.HEADER_KEY_1,
					Constants.HEADER_VALUE_1);
			connection.setRequestProperty(Constants.HEADER_KEY_2,
					Constants.HEADER_VALUE_2);
			// The Referer header is set to the download url itself.
			connection.setRequestProperty(Constants.REFERER_HEADER,
					connectionUrl.toString());
			connection.setRequestProperty(Constants.HEADER_KEY_3,
					Constants.HEADER_VALUE_3);
			connection.setRequestProperty(Constants.HEADER_KEY_4,
					Constants.HEADER_VALUE_4);
			connection.setRequestProperty(Constants.HEADER_KEY_5,
					Constants.HEADER_VALUE_5);
			connection.connect();
			logHeaders(connection);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength returns -1 when the server sends no length, and that value is
				// stored as is.
				this.totalLength = connection.getContentLength();
				// Stored by url so that DownloadProgressListener can compute a percentage without
				// holding this Downloader.
				SegmentThread.contentLengths.put(this.url, this.totalLength);
				this.localName = (FileNames.getFileName(this.url) + Constants.FILE_SUFFIX);
				// Task 11111 always writes to d.dat and skips the rename and package check in
				// onComplete.
				if(taskId==11111){
				    this.targetFile = new File(targetDir, "d.dat");
				}else{
					this.targetFile = new File(targetDir, this.localName);					
				}
				// Resume state: these are the counts saved through RecordStore.saveRecord by
				// updateSegmentProgress on an earlier run.
				Map savedProgress = RecordStore.loadCounts(this.url);
				if (savedProgress.size() > 0) {
					Iterator entryIterator = savedProgress.entrySet().iterator();
					while (entryIterator.hasNext()) {
						Map.Entry entry = (Map.Entry) entryIterator.next();
						this.segmentProgress.put(entry.getKey(),
								entry.getValue());
					}
				}
				int savedSegments = this.segmentProgress.size();
				int k = 0;
				// Saved counts are summed only when there is one per segment; download() discards
				// a partial set. For example, one segment with 300000 saved gives downloadedBytes
				// 300000.
				if (savedSegments == this.segments.length)
					for (; k < this.segments.length; ++k)
						this.downloadedBytes += (Integer) this.segmentProgress.get(k + 1);
				// Ceiling division: 1000 bytes over 3 segments gives 334, so the last range ends
				// past the file's final byte.
				this.segmentLength =(this.totalLength % this.segments.length == 0? this.totalLength/ this.segments.length: this.totalLength/ this.segments.length + 1);
			}
			connection.disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * Walks the header fields by index until getHeaderField returns null, keeping them in
	 * insertion order; the status line comes back with a null key.
	 */
	public static Map getResponseHeaders(HttpURLConnection connection) {
		LinkedHashMap headers = new LinkedHashMap();
		int i = 0;
		while (true) {
			String value = connection.getHeaderField(i);
			if (value == null)
				return headers;
			headers.put(connection.getHeaderFieldKey(i),
					value);
			++i;
		}
	}

	private static void logHeader(String header) {
	}

	/**
	 * Removes the url from both ImageLoader lists and deletes the download named by localName
	 * without its last character. It then waits two seconds and, if retry is true, starts a fresh
	 * download.
	 */
	private void onFailure(boolean retry) {
		try {
			ImageLoader.loadingUrls.remove(this.url);
			ImageLoader.pendingUrls.remove(this.url);
			AppInfo.deleteDownload(this.localName.substring(0, this.localName.length() - 1), this.context, taskId);
			Thread.sleep(2000L);
			if (retry == true)
				DownloadStarter.startDownload(this.url, this.context, 1, this.prefKey,taskId,title);
		} catch (Exception e) {
		}
	}

	private void onComplete() {
		try {
			// The resume record is removed first so that a later start does not reuse finished
			// counts.
			RecordStore.deleteRecord(this.url);
			if(taskId!=11111){
				// The rename happens before the check, so isValidApk examines the renamed file.
				File apkFile=renameTempFile();
				Thread.sleep(500L);
				// Starts the count at 0 the first time this url completes.
				if (this.failureCounts.get(this.url) == null)
					this.failureCounts.put(this.url, 0);
				// For a valid package: notify RecordStore with the task id, drop the url from both
				// lists, save it to preferences, and open the installer.
				if (AppInfo.isValidApk(this.context, AppInfo.getDownloadPath(taskId)
						+ "/" + this.localName.substring(0, this.localName.length() - 1))) {
					RecordStore.handler.sendEmptyMessage(taskId);
					ImageLoader.loadingUrls.remove(this.url);
					ImageLoader.pendingUrls.remove(this.url);
					saveToPrefs();
					Intent installIntent=AppInfo.getInstallIntent(context, apkFile);
					this.context.startActivity(installIntent);
					// Removes every key form this title may have in progressMap, full or
					// shortened, with or without the slash.
					DownloadTask.progressMap.remove(title+"/");
					DownloadTask.progressMap.remove(title);
					if(title.length()>4){
					DownloadTask.progressMap.remove(title.substring(0, 4)+"../");
					DownloadTask.progressMap.remove(title.substring(0, 4)+"..");
					}
					// The done notification uses the task id as its id, separate from the
					// in-progress id 100, and opens the install intent.
					ClientHelper.showNotification(context, android.R.drawable.stat_sys_download_done, Constants.DOWNLOAD_DONE_TITLE, taskId, Notification.FLAG_NO_CLEAR, installIntent, title,-1);
					// A queued url starts only while fewer than three are running. Queue values
					// are String arrays holding the url, preference key, task id text and title.
					if (ImageLoader.loadingUrls.size() > 0&&ImageLoader.pendingUrls.size()<3){
						// start the first queued download that is not already running
						Iterator queueIterator = ImageLoader.loadingUrls.entrySet().iterator();
						while (queueIterator.hasNext()) {
							Map.Entry queued = (Map.Entry) queueIterator.next();
							if (!ImageLoader.pendingUrls.contains(queued.getKey())) {
								DownloadStarter.startDownload(((String[]) queued.getValue())[0], this.context, 1,
										((String[]) queued.getValue())[1], Integer.valueOf(((String[]) queued.getValue())[2]),((String[]) queued.getValue())[3]);
								break;
							}
						}
					}
				} else {
					DownloadTask.progressMap.remove(title+"/");
					DownloadTask.progressMap.remove(title);
					if(title.length()>4){
						DownloadTask.progressMap.remove(title.substring(0, 4)+"../");
						DownloadTask.progressMap.remove(title.substring(0, 4)+"..");
					}
					// The shared progress notification is cancelled once fewer than two entries
					// remain in progressMap.
					if(DownloadTask.progressMap.size()<2){
						ClientHelper.cancelNotification(this.context,100);					
					}
					Thread.sleep(3000L);
					// On the first bad package the count becomes 1, below 2, so onFailure(true)
					// deletes the file and downloads again. On the second the count reaches 2, so
					// the url leaves the queue, the count resets to 0 and no retry follows.
					failureCounts.put(url, 1+(Integer)failureCounts.get(url));
					if ((Integer)failureCounts.get(url) < 2) {
						onFailure(true);
					} else {
						ImageLoader.loadingUrls.remove(url);
						failureCounts.put(url,0);
						onFailure(false);
					}
					
				}
			}else{
				// Task 11111 only signals RecordStore, with message -10.
				RecordStore.handler.sendEmptyMessage(-10);
			}
		} catch (Exception e) {
		}
	}

	public static void logHeaders(HttpURLConnection connection) {
		Iterator iterator = getResponseHeaders(
				connection).entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String prefix = (entry.getKey() != null) ? entry
					.getKey() + ":" : "";

			logHeader(prefix + entry.getValue());
		}
	}
	
	/**
	 * Renames the file named by localName, in the task's download path, to the same name without
	 * its last character.
	 */
	private File renameTempFile() {
		File apkFile=new File(AppInfo.getDownloadPath(taskId)+"/"+this.localName.substring(0, this.localName.length()-1));
		File fromFile=new File(AppInfo.getDownloadPath(taskId)+"/"+this.localName.substring(0, this.localName.length()));
		fromFile.renameTo(apkFile);
		return apkFile;
	}
	/**
	 * Stores "name;taskId;title" under prefKey; commit writes synchronously.
	 */
	private void saveToPrefs() {
		SharedPreferences.Editor editor=context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(this.prefKey, this.localName.substring(0, this.localName.length()-1)+";"+taskId+";"+title);
		editor.commit();
	}
	public int download(ProgressListener listener) {
		try {
			URL connectionUrl = new URL(this.url);
			// If the saved counts do not match the segment count, every segment is reset to zero.
			if (this.segmentProgress.size() != this.segments.length) {
				this.segmentProgress.clear();
				for (int k = 0; k < this.segments.length; ++k)
					this.segmentProgress.put(k + 1, 0);
				this.downloadedBytes = 0;
			}
			for (int i = 0; i < this.segments.length; ++i) {
				// A segment gets a thread only if it is short of segmentLength and the whole file
				// is not yet complete.
				if (((Integer) this.segmentProgress.get(i + 1) < this.segmentLength)
						&& (this.downloadedBytes < this.totalLength)) {
					this.segments[i] = new SegmentThread(this, connectionUrl,
							this.targetFile, this.segmentLength, (Integer) this.segmentProgress.get(i + 1), i + 1);
					this.segments[i].setPriority(7);
					this.segments[i].start();
				} else {
					this.segments[i] = null;
				}
			}
			// The stored record is always deleted, then rewritten with the current counts, key,
			// task id and title; it is rewritten only when the title is not null.
			RecordStore.deleteRecord(this.url);
			if (this.title != null)
				RecordStore.saveEntries(this.url, this.prefKey, this.segmentProgress, taskId, title);
			int unfinished = 1;
			// Polls once a second and keeps looping while any started thread has not finished.
			while (unfinished != 0) {
				Thread.sleep(1000L);
				unfinished = 0;
				for (int l = 0; l < this.segments.length; ++l) {
					if ((this.segments[l] != null)
							&& (!this.segments[l].isFinished())) {
						// -1 is the marker SegmentThread sets on error. The replacement starts
						// from segmentProgress, which may trail the bytes actually written by up
						// to about 800 ms.
						if (this.segments[l].getDownloaded() == -1L) {
							this.segments[l] = new SegmentThread(this, connectionUrl,
									this.targetFile, this.segmentLength, (Integer) this.segmentProgress.get(l + 1), l + 1);
							this.segments[l].setPriority(7);
							this.segments[l].start();
						}
						unfinished = 1;
					}
				}
				if (listener != null)
					listener.onProgress(this.downloadedBytes);
			}
			// Completion needs the exact length; a stream that ended early leaves downloadedBytes
			// short and skips onComplete.
			if (this.totalLength > 0 && this.downloadedBytes == this.totalLength)
				onComplete();
		} catch (Exception e) {
		}
		return this.downloadedBytes;
	}

	/**
	 * Synchronized because SegmentThreads call this from their own threads.
	 */
	protected synchronized void setDownloadedBytes(int bytes) {
		this.downloadedBytes = bytes;
	}

	protected synchronized void updateSegmentProgress(int index, int downloaded) {
		this.segmentProgress.put(index, downloaded);
		// Each count is persisted so that a later constructor can resume from it.
		RecordStore.saveRecord(this.url,
				index, downloaded, this.context);
	}

	public boolean isCancelled() {
		return this.cancelled;
	}
}
