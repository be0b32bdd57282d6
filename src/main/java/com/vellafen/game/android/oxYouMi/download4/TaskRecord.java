/*
 * Plain row object copied between TaskManager's DownloadTask2 objects and TaskDatabase columns.
 */
package com.vellafen.game.android.oxYouMi.download4;

class TaskRecord {
	
	public TaskRecord() {
		// totalBytes starts at -1 rather than 0; the other numbers start at 0 and the strings at
		// null.
		totalBytes = -1;
	}
	
	/**
	 * Debug form; mode is not included.
	 */
	public String toString() {
		return (new StringBuilder("[")).append(url).append(" ").append(filePath)
				.append(" ").append(state).append(" ").append(downloadedBytes)
				.append(" ").append(totalBytes).append("  ").append(etag)
				.append("  ").append(name).append(" ").append(fileName).append(" ")
				.append(timestamp).append("]").toString();
	}

	public String url;
	public String filePath;
	
	public int downloadedBytes;
	public int totalBytes;
	public int state;
	public String etag;
	public String name;
	public int mode;
	public String fileName;
	public long timestamp;

}
