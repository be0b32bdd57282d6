package com.vellafen.game.android.oxYouMi.download4;

class TaskRecord {
	
	public TaskRecord() {
		// A record never filled in holds -1 here rather than 0.
		errorCode = -1;
	}
	
	/**
	 * Debug form; flags is not included.
	 */
	public String toString() {
		return (new StringBuilder("[")).append(url).append(" ").append(fileName)
				.append(" ").append(progress).append(" ").append(state)
				.append(" ").append(errorCode).append("  ").append(title)
				.append("  ").append(path).append(" ").append(tag).append(" ")
				.append(timestamp).append("]").toString();
	}

	public String url;
	public String fileName;
	
	public int state;
	public int errorCode;
	public int progress;
	public String title;
	public String path;
	public int flags;
	public String tag;
	public long timestamp;

}
