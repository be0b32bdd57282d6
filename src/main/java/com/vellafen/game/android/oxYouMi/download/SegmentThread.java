/*
 * Downloads one byte range of a file over HTTP and writes it in place with RandomAccessFile, so
 * that several threads can fill one file. The 1-based index and segmentSize fix the range, and
 * downloaded starts at the resume count. Progress goes to its Downloader through
 * setDownloadedBytes after every buffer and through updateSegmentProgress about every 800 ms. On
 * error it sets downloaded to -1, which Downloader.download reads as a signal to replace the
 * thread.
 */
package com.vellafen.game.android.oxYouMi.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.vellafen.game.android.oxYouMi.core.Cache.Constants;

public class SegmentThread extends Thread {

	/**
	 * Segment n covers bytes (n-1)*segmentSize through n*segmentSize-1.
	 */
	private int index = -1;
	private int segmentSize;
	private URL url;
	private File file;
	private int downloaded;
	/**
	 * Set only once the read loop ends; the error path leaves it false.
	 */
	private boolean finished = false;
	private Downloader downloader;
	public static Map titleViews = new HashMap();
	/**
	 * Content length per url, filled in by the Downloader constructor.
	 */
	public static Map contentLengths = new ConcurrentHashMap();

	public SegmentThread(Downloader downloader, URL url, File file,
			int segmentSize, int downloaded, int index) {
		this.url = url;
		this.file = file;
		this.segmentSize = segmentSize;
		this.downloader = downloader;
		this.index = index;
		this.downloaded = downloaded;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public long getDownloaded() {
		return this.downloaded;
	}

	@Override
	public void run() {
		// Downloader starts threads only for segments below segmentSize, so this test normally
		// passes.
		if (this.downloaded < this.segmentSize) {
			InputStream input = null;
			RandomAccessFile randomAccessFile = null;
			try {
				HttpURLConnection httpURLConnection = (HttpURLConnection) this.url
						.openConnection();
				httpURLConnection.setConnectTimeout(5000);
				httpURLConnection.setRequestMethod(Constants.HTTP_METHOD);
				httpURLConnection.setRequestProperty(Constants.HEADER_KEY_1,
						Constants.HEADER_VALUE_1);
				httpURLConnection.setRequestProperty(
						Constants.HEADER_KEY_2,
						Constants.HEADER_VALUE_2);
				httpURLConnection
						.setRequestProperty(Constants.REFERER_HEADER, this.url.toString());
				httpURLConnection.setRequestProperty(Constants.HEADER_KEY_3,
						Constants.HEADER_VALUE_3);
				// byte range of this segment, resuming after the part already written
				int endPos = this.index * this.segmentSize - 1;
				// For index 2, segmentSize 1000 and downloaded 250, the start is 1250 and the end
				// is 1999.
				int startPos = this.segmentSize * (this.index - 1)
						+ this.downloaded;
				httpURLConnection.setRequestProperty(Constants.RANGE_HEADER,
						Constants.RANGE_PREFIX + "=" + startPos + "-" + endPos);

				httpURLConnection.setRequestProperty(Constants.HEADER_KEY_4,
						Constants.HEADER_VALUE_4);
				httpURLConnection.setRequestProperty(Constants.HEADER_KEY_5,
						Constants.HEADER_VALUE_5);
				input = httpURLConnection.getInputStream();
				// A startTime of 0 makes the first buffer save its progress at once.
				long startTime = 0L;
				// A 15 KB buffer; each read may return fewer bytes.
				byte[] buffer = new byte[15360];

				randomAccessFile = new RandomAccessFile(this.file, Constants.FILE_MODE);
				// Seeks to the same offset that was requested, so resumed bytes land where the
				// earlier run stopped.
				randomAccessFile.seek(startPos);
				// Checks the owner's cancel flag before each read.
				while (!this.downloader.isCancelled()) {
					int bytesRead = input.read(buffer, 0, buffer.length);
					if (bytesRead == -1)
						break;
					randomAccessFile.write(buffer, 0, bytesRead);
					this.downloaded += bytesRead;
					long endTime = System.currentTimeMillis();
					if (endTime - startTime > 800L) {
						this.downloader.updateSegmentProgress(this.index, this.downloaded);
						startTime = endTime;
					}
					// Reports this segment's own total, not a sum over segments.
					this.downloader.setDownloadedBytes(this.downloaded);
				}
				randomAccessFile.close();
				input.close();
				// Marked finished once the stream ends, even if fewer bytes than the range
				// arrived.
				this.finished = true;
			} catch (Exception e) {
				// -1 makes Downloader.download start a replacement from the last persisted count,
				// so bytes written since that save are fetched again.
				this.downloaded = -1;
				try {
					if (randomAccessFile != null)
						randomAccessFile.close();
					if (input != null)
						input.close();
				} catch (Exception closing) {
				}
			}
		}
	}
}
