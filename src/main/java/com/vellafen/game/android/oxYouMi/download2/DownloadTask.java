/*
 * Each task owns one HTTP request and acts as that request's listener, stepping through integer
 * states. State 0 means new or cancelled, 1 means queued, 2 means reading the body, and 3 or 5 can
 * be resumed. start() registers the task with DownloadManager, which queues the request.
 * onResponse handles status 200 by streaming the body to the temp file. Failures go through retry,
 * which builds a fresh request up to three times and then sets state 5. Every state change is
 * saved through manager.update and reported to the listener. Type 1 continues from the temp file's
 * length; other types start again from byte 0.
 */
package com.vellafen.game.android.oxYouMi.download2;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.core.Constants;
import com.vellafen.game.android.oxYouMi.core.http.HttpConnection;
import com.vellafen.game.android.oxYouMi.core.http.HttpResponse;
import com.vellafen.game.android.oxYouMi.core.http.RequestUrl;
import com.vellafen.game.android.oxYouMi.core.http.ResponseListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Downloads url into file through a temp file (file + TEMP_SUFFIX) that is renamed onto file once
 * the stream is read to its end. State 4 is set then or when the target already exists; 5 once
 * retries run out.
 */
public class DownloadTask implements ResponseListener {
	private int state;
	/**
	 * -1 means the total size is not yet known.
	 */
	private int fileSize;
	/**
	 * Counts restarts since the last time retries ran out. A successful download does not reset
	 * it.
	 */
	private int retryCount;
	private int maxRetries;
	private int type;
	private File file;
	private int downloaded;
	private Object tag;
	private String contentType;
	private String fileName;
	private String extra;
	private String url;
	private DownloadManager manager;
	private DownloadListener listener;
	private HttpResponse request;
	private BufferedInputStream stream;

	/**
	 * Rebuilds a task from a saved row. It does not call initRequest, so this request has no
	 * listener until restart() builds a new one, for example through resume(). An empty saved path
	 * becomes new File("").
	 */
	DownloadTask(Context context, TaskInfo taskInfo) {
		maxRetries = 3;
		RequestUrl requestUrl = new RequestUrl(taskInfo.url);
		request = new HttpConnection(context, requestUrl);
		manager = DownloadManager.getInstance();
		url = taskInfo.url;
		file = new File(taskInfo.path);
		downloaded = taskInfo.downloaded;
		fileSize = taskInfo.fileSize;
		state = taskInfo.state;
		contentType = taskInfo.contentType;
		fileName = taskInfo.fileName;
		type = taskInfo.type;
		extra = taskInfo.extra;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * DownloadManager.getInstance(Context) must have run first; otherwise reading .context throws
	 * a NullPointerException.
	 */
	public DownloadTask(String url, File file, int type) {
		this.maxRetries = 3;
		this.file = file;
		this.url = url;
		request = new HttpConnection(DownloadManager.getInstance().context, new RequestUrl(url));
		fileSize = -1;
		state = 0;
		this.type = type;
		initRequest();
	}

	/**
	 * The first six characters of the header are dropped and the rest is split on '-' and '/'. For
	 * example, "bytes 100-199/1000" gives "100", "199" and "1000".
	 */
	public String[] parseRange(String contentRange) {
		return contentRange.substring(6).split("[-/]");
	}

	private void writeStream(InputStream inputstream) {
		RandomAccessFile raf = null;
		// The request is captured here so that finally closes the one being read, even if retry()
		// has already replaced the request field.
		HttpResponse reading = request;
		try {
			int length = 0;
			// Bytes go to the temp file first; the target name only appears after the rename
			// below.
			File sourceFile = new File(file.getAbsolutePath() + Constants.TEMP_SUFFIX);
			raf = new RandomAccessFile(sourceFile, Constants.FILE_MODE);
			if (type == 1) {
				String acceptRanges = (String) request.getResponseHeaders().get(Constants.HEADER_ACCEPT_RANGES);
				if (Constants.RANGE_UNIT.equalsIgnoreCase(acceptRanges)) {
					String rangeStr = (String) request.getResponseHeaders().get(Constants.HEADER_CONTENT_RANGE);
					if (rangeStr != null) {
						String ranges[] = parseRange(rangeStr);
						if (Integer.valueOf(ranges[0]).intValue() != fileLength(raf)) {
							// out-of-bounds write: hands control to the catch below
							int i[] = new int[1];
							i[3] = 8888;
						}
						// When the server's start offset equals the temp file length, writing
						// moves to the file's end so new bytes follow the ones already saved.
						if (Integer.valueOf(ranges[0]).intValue() == fileLength(raf)) {
							raf.seek(fileLength(raf));
						}
					}
				} else {
					// Switching to type 0 makes the retry's configureRequest ask for the whole
					// file from byte 0.
					this.type = 0;
					// out-of-bounds write: hands control to the catch below
					int i[] = new int[1];
					i[3] = 8888;
				}
			}
			byte buffer[] = new byte[1024 * 4];
			// The loop also stops once the state leaves 2, for example after cancel() sets 0. In
			// that case length is not -1 and no rename happens.
			while ((state == 2) && ((length = inputstream.read(buffer)) != -1)) {
				raf.write(buffer, 0, length);
				// downloaded is an int, so it can hold at most 2^31-1 bytes.
				downloaded += length;
				if (listener != null) {
					listener.onProgress(this, length);
				}
			}
			// Only a stream read to its end is complete; else the temp file stays for a resume.
			if (length == -1) {
				sourceFile.renameTo(file);
				setState(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A cancel closes the stream under a read, which then throws: no retry after a cancel.
			if (state != 0)
				retry(e);
		} finally {
			if (inputstream != null)
				try {
					inputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (raf != null)
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// The request read here is closed on every path; a retry's new request is left to run.
			reading.close();
		}
	}

	public void setListener(DownloadListener downloadListener) {
		listener = downloadListener;
	}

	/**
	 * Only a real change does anything. Setting 4 while the manager is paused, or 5 while it is
	 * finished, calls cancel() instead of saving. cancel() runs setState(0), which saves and
	 * reports 0, and then removes the task. The listener call below then reports the current
	 * state, which is 0.
	 */
	void setState(int newState) {
		if (newState != state) {
			state = newState;
			if ((newState != 4 || !manager.isPaused()) && (newState != 5 || !manager.isFinished())) {
				manager.update(this);
			} else {
				cancel();
			}
			if (listener != null) {
				listener.onStateChanged(this, state);
			}
		}
	}

	private void retry(Exception exception) {
		// With maxRetries 3, counts 0, 1 and 2 each restart the download. The fourth failure sets
		// state 5 and resets the count to 0.
		if (retryCount++ < maxRetries) {
			restart();
		} else {
			retryCount = 0;
			setState(5);
		}
	}

	/**
	 * Makes this task the listener of the current request and sets the Range header. For example,
	 * with a 2048-byte temp file and type 1, the header is the range unit followed by "=2048-".
	 * The manager is read again because the task may have been built before the singleton existed.
	 */
	private void initRequest() {
		request.setListener(this);
		if (type == 1) {
			long fileLength = getLocalFileLength();
			downloaded = (int) fileLength;
			request.getRequestHeaders().set(Constants.HEADER_RANGE, Constants.RANGE_UNIT + "=" + fileLength + "-");
		} else {
			downloaded = 0;
			request.getRequestHeaders().set(Constants.HEADER_RANGE, Constants.RANGE_UNIT + "=0-");
		}
		manager = DownloadManager.getInstance();
	}

	/**
	 * Adds the fixed headers to the request. It also sets the same Range header and downloaded
	 * value that initRequest sets.
	 */
	private void configureRequest() {
		if (request == null)
			return;
		request.getRequestHeaders().set(Constants.ACCEPT_HEADER, Constants.ACCEPT_VALUE);
		request.getRequestHeaders().set(Constants.ACCEPT_LANGUAGE_HEADER, Constants.ACCEPT_LANGUAGE_VALUE);
		request.getRequestHeaders().set(Constants.REFERER_HEADER, Constants.REFERER_VALUE);
		if (type == 1) {
			long fileLength = getLocalFileLength();
			downloaded = (int) fileLength;
			request.getRequestHeaders().set(Constants.HEADER_RANGE, Constants.RANGE_UNIT + "=" + fileLength + "-");
		} else {
			request.getRequestHeaders().set(Constants.HEADER_RANGE, Constants.RANGE_UNIT + "=0-");
			downloaded = 0;
		}
		request.getRequestHeaders().set(Constants.CHARSET_HEADER, Constants.CHARSET_VALUE);
		request.getRequestHeaders().set(Constants.CONNECTION_HEADER, Constants.CONNECTION_VALUE);
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public void onResponse(HttpResponse response, int httpStatus) {
		switch (state) {
		case 1:
		case 2:
			switch (httpStatus) {
			case -4:
			case -3:
				retry(response.getException());
				break;

			case -2:
				break;

			default:
				response.close();
				break;

			case HttpURLConnection.HTTP_OK:
				// State 2 is set before writing because writeStream's read loop runs only while
				// the state is 2.
				setState(2);
				stream = new BufferedInputStream(response.getInputStream(), 1024 * 4);
				// fileSize is reset so fetchFileSize parses this response's headers rather than
				// keeping an older value.
				fileSize = -1;
				fileSize = fetchFileSize();
				writeStream(stream);
				break;
			}
			break;
		}
	}

	public HttpResponse getRequest() {
		return request;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Only states 3 and 5 restart; a finished task (4) or any other state is left as it is.
	 */
	public void resume() {
		label0: {
			switch (state) {
			case 3:
			case 5:
				break;

			case 4:
			default:
				break label0;
			}
			restart();
		}
	}

	/**
	 * Each restart builds a new request, because the earlier one was closed. The state goes to 1
	 * before refreshTask queues the request.
	 */
	private void restart() {
		request = new HttpConnection(DownloadManager.getInstance().context, new RequestUrl(url));
		configureRequest();
		initRequest();
		setState(1);
		manager.refreshTask(this);
	}

	/**
	 * Returns 0 when there is no temp file, which makes a type 1 resume start from byte 0.
	 */
	public long getLocalFileLength() {
		long fileLength = 0;
		File file = new File(this.file.getAbsoluteFile() + Constants.TEMP_SUFFIX);
		if (file.exists() && file.isFile()) {
			fileLength = file.length();
		}
		return fileLength;
	}

	public long fileLength(RandomAccessFile raf) throws IOException {
		return raf.length();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A null url or file is never equal to anything, so such a task is never found by
	 * DownloadManager.find.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof DownloadTask) {
			DownloadTask downloadTask = (DownloadTask) object;
			String currentUrl = getUrl();
			if (currentUrl != null && file != null && currentUrl.equals(downloadTask.getUrl())
					&& file.equals(downloadTask.getFile()))
				return true;
		}
		return false;
	}

	/**
	 * If the target file already exists, the task jumps to state 4 without any network call.
	 * Otherwise only state 0 starts a download. When an equal task is already listed, this one is
	 * added only if the earlier task is in state 4 or 5 and file is not null. If the earlier task
	 * is still active, nothing happens.
	 */
	public void start() {
		if (fileExists()) {
			setState(4);
		} else {
			DownloadTask downloadTask;
			switch (state) {
			case 0:
				downloadTask = manager.find(this);
				if (downloadTask == null) {
					downloaded = 0;
					setState(1);
					manager.add(this);
				} else if ((downloadTask.state == 4 || downloadTask.state == 5) && file != null) {
					setState(1);
					manager.add(this);
				}
				break;
			}
		}
	}

	public boolean fileExists() {
		return file != null ? file.exists() : false;
	}

	public void cancel() {
		setState(0);
		manager.remove(this);
	}

	public int getState() {
		return state;
	}

	/**
	 * Parses the header only while the size is unknown and the status is 200. The total is the
	 * text after the last '/', so "bytes 0-99/1000" gives 1000. A missing Content-Range leaves -1,
	 * and a non-numeric total throws NumberFormatException.
	 */
	public int fetchFileSize() {
		Map headerMap;
		if (request == null)
			return fileSize;
		if (fileSize == -1 && request.getStatusCode() == HttpURLConnection.HTTP_OK) {
			headerMap = request.getResponseHeaders();
			if (headerMap != null) {
				String contentRange = (String) headerMap.get(Constants.HEADER_CONTENT_RANGE);
				if (contentRange != null) {
					String total = contentRange.substring(contentRange.lastIndexOf("/") + 1);
					fileSize = Integer.valueOf(total.trim()).intValue();
				}
			}
		}
		return fileSize;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public String getContentType() {
		// Once found, the header value is kept and the headers are not read again.
		if (contentType == null && request.getStatusCode() == HttpURLConnection.HTTP_OK) {
			Map headerMap = request.getResponseHeaders();
			if (headerMap != null) {
				contentType = (String) headerMap.get(Constants.HEADER_CONTENT_TYPE);
			}
		}
		return contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return (new StringBuilder("[")).append(getUrl()).append(" ").append(file).append(" ").append(state)
				.append(" ").append(downloaded).append(" ").append(fileSize).append("]").toString();
	}

}
