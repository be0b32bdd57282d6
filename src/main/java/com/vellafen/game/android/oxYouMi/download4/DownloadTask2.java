/*
 * Downloads one URL into one file and moves through integer states: stop() sets 0, start() and
 * retry() set 1, a 200 response sets 2, completion sets 4 and running out of retries sets 5.
 * start() hands the task to the shared TaskManager. The connection has this task as its listener,
 * so it calls onResponse, which streams the body through writeStream into the temp file. Failures
 * reach onError, which builds a new connection through retry() until retries run out. In mode 1
 * each request's Range starts at the temp file's length, so a later attempt continues where the
 * last one stopped.
 */
package com.vellafen.game.android.oxYouMi.download4;

import android.content.Context;

import com.vellafen.game.android.oxYouMi.core.http.HttpRequestTask;
import com.vellafen.game.android.oxYouMi.core.http.Request;
import com.vellafen.game.android.oxYouMi.core.http.RequestUrl;
import com.vellafen.game.android.oxYouMi.core.http.TaskListener;
import com.vellafen.game.android.oxYouMi.core.util.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * One download of url into file. Bytes go to the file path plus the temp suffix, which is renamed
 * onto file once the stream is read to its end. State 4 is set on end of stream or when file
 * already exists. State 5 is set when retries run out.
 */
public class DownloadTask2 implements TaskListener
{
	private String name;
	private Request connection;
	private TaskManager manager;
	private DownloadListener listener;
	/**
	 * Values set here are 0, 1, 2, 4 and 5, and 3 is only tested in resume(). onResponse acts only
	 * in 1 or 2, and writeStream keeps reading only while this is 2.
	 */
	private int state;
	private long startTime;
	private String url;
	private Object tag;
	private int mode;
	private File file;
	private BufferedInputStream inputStream;
	private String fileName;
	private String etag;
	private int downloadedBytes;
	/**
	 * -1 means not yet known; getTotalBytes fills it from the Content-Range of a 200 response.
	 */
	private int totalBytes;
	/**
	 * Counts errors across retries and goes back to 0 only when they run out.
	 */
	private int retryCount;
	private int maxRetries = 3;

	/**
	 * A repeated state is dropped, so neither the manager nor the listener hears it twice.
	 * Reaching 4 while the manager is paused, or 5 once it is finished, calls stop() instead of
	 * manager.update, which leaves the task in state 0.
	 */
	void setState(int state) {
		if (state == this.state) return;
		this.state = state;
		if ((state == 4 && manager.isPaused()) || 
			(state == 5 && manager.isFinished())) {
			stop();
		} else {
			manager.update(this);
		}
		if (listener != null) listener.onStatusChanged(this, state);
	}

	/**
	 * The post-increment lets maxRetries retries through: with 3, errors seen at counts 0, 1 and 2
	 * retry, and the fourth error resets the count and sets state 5.
	 */
	private void onError(Exception ex) {
		if (retryCount++ < maxRetries) {
			retry();
		}
		else {
			retryCount = 0;
			setState(5);
		}
	}

	private void initialize() {
		connection.setTaskListener(this);
		final String range;
		if (mode == 1) {
			final long localLength = getLocalLength();
			downloadedBytes = (int) localLength;
			// A temp file of 1000 bytes gives RANGE_PREFIX followed by 1000-, asking for
			// everything from byte 1000 on. downloadedBytes starts at that count, so progress
			// includes the earlier part.
			range = Constants.RANGE_PREFIX + localLength + "-";
			connection.getHeaders().set(Constants.RANGE_HEADER, range);
		} else {
			downloadedBytes = 0;
			connection.getHeaders().set(Constants.RANGE_HEADER, Constants.FULL_RANGE);
		}
		manager = TaskManager.getInstance();
	}
	
	/**
	 * The failed attempt's connection was closed in writeStream's finally, so a new one is built.
	 * applyHeaders and initialize both set Range from the current temp length and mode, and state
	 * 1 plus manager.resume queue the task again.
	 */
	private void retry(){
		connection = new HttpRequestTask(TaskManager.getInstance().context,new RequestUrl(url));
		applyHeaders();
		initialize();
		setState(1);
		manager.resume(this);
	}
	
	private void applyHeaders() {
		if (connection != null) {
			connection.getHeaders().set(Constants.FIRST_HEADER_NAME, Constants.FIRST_HEADER_VALUE);
			connection.getHeaders().set(Constants.SECOND_HEADER_NAME, Constants.SECOND_HEADER_VALUE);
			connection.getHeaders().set(Constants.THIRD_HEADER_NAME, Constants.THIRD_HEADER_VALUE);
			if (mode == 1) {
				final long localLength = getLocalLength();
				downloadedBytes = (int) localLength;
				final String range = Constants.RANGE_PREFIX + localLength + "-";
				connection.getHeaders().set(Constants.RANGE_HEADER, range);
			} else {
				connection.getHeaders().set(Constants.RANGE_HEADER, Constants.FULL_RANGE);
				downloadedBytes = 0;
			}
			connection.getHeaders().set(Constants.FOURTH_HEADER_NAME, Constants.FOURTH_HEADER_VALUE);
			connection.getHeaders().set(Constants.FIFTH_HEADER_NAME, Constants.FIFTH_HEADER_VALUE);
		}
	}

	/**
	 * Length of the file path plus the temp suffix, or 0 when that is missing or not a regular
	 * file; this is the resume offset.
	 */
	public long getLocalLength(){
		final File file=new File(this.file.getAbsoluteFile()+Constants.TEMP_FILE_SUFFIX);
		if(file.exists() && file.isFile()) return file.length();
		return 0;
	}
	
	public boolean fileExists() {
		return file != null ? file.exists() : false;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}

	public Request getConnection() {
		return connection;
	}

	public String getEtag() {
		if (etag == null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			final Map<String, String> headers = connection.getResponseHeaders();
			if (headers != null) etag = headers.get(Constants.ETAG_HEADER);
		}
		return etag;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public int getMode() {
		return mode;
	}

	public int getState() {
		return state;
	}

	public long getStartTime() {
		return startTime;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public int getTotalBytes() {
		if (connection == null) return totalBytes;
		// Parsed once per response from the text after the last slash: Content-Range bytes
		// 1000-4999/5000 gives 5000. Without that header the value stays -1.
		if (totalBytes == -1 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			final Map<String, String> headers = connection.getResponseHeaders();
			if (headers != null) {
				final String contentRangeString = headers.get(Constants.CONTENT_RANGE_HEADER);
				if (contentRangeString != null) {
					final String lengthString = contentRangeString.substring(contentRangeString.lastIndexOf("/") + 1).trim();
					totalBytes = Integer.valueOf(lengthString);
				}
			}
		}
		return totalBytes;
	}

	@Override
	public boolean equals(Object other){
		// Tasks match on URL and target file; a task with a null URL or file equals no task, not
		// even itself.
		if (other instanceof DownloadTask2){
			DownloadTask2 task = (DownloadTask2)other;
			final String url = getUrl();
			return (url != null && file != null) && url.equals(task.getUrl()) && file.equals(task.getFile()); 
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "[" + getUrl() + " " + file + " " + state + " " + downloadedBytes + " " + totalBytes + "]"; 
	}

	public DownloadTask2(String url,File file,int mode){
		this.file=file;
		this.url=url;
		this.connection=new HttpRequestTask(TaskManager.getInstance().context, new RequestUrl(url));
		this.totalBytes = -1;
		this.state = 0;
		this.mode=mode;
		this.startTime=System.currentTimeMillis();
		this.initialize();
	}

	/**
	 * Fields come from the record's fields of the same names, file from filePath and startTime from
	 * timestamp; TaskDatabase keeps some in columns named otherwise, for example downloadedBytes in
	 * "state" and state in "progress". initialize is not called, so the connection gets no listener
	 * or range until retry().
	 */
	DownloadTask2 (Context ct, TaskRecord record){
		this.connection=new HttpRequestTask(ct, new RequestUrl(record.url));	
		this.manager=TaskManager.getInstance();
		this.url=record.url;
		this.file=new File(record.filePath);
		this.downloadedBytes=record.downloadedBytes;
		this.totalBytes=record.totalBytes;
		this.state=record.state;
		this.etag=record.etag;
		this.name=record.name;
		this.mode=record.mode;
		this.fileName=record.fileName;
		this.startTime=record.timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long fileLength(RandomAccessFile randAccess) throws IOException {
		return randAccess.length();
	}

	/**
	 * Drops the first six characters of a Content-Range value and splits the rest; writeStream
	 * takes element 0 as the start offset.
	 */
	public String[] splitHeader(String range) {
		return range.substring(6).split(Constants.RANGE_SEPARATOR);
	}

	/**
	 * Only states 1 and 2 take a response, so one arriving after stop() is ignored. State 2 is set
	 * before writing because writeStream reads only in that state. totalBytes is reset so that
	 * getTotalBytes parses this response. Codes -3 and -4 retry, -2 does nothing, and other codes
	 * close the connector.
	 */
	@Override
	public void onResponse(Request connector, int code) {
		switch (state) {
		case 1:
		case 2:
			switch (code) {
				case HttpURLConnection.HTTP_OK:{
					setState(2);
					this.inputStream = new BufferedInputStream(connector.getInputStream(),4096);
					totalBytes = -1;
					totalBytes = getTotalBytes();
					writeStream(this.inputStream);
					break;
				}
				case -4:
				case -3:
					onError(connector.getException());
					break;
				case -2:
					break;
				default:
					connector.close();
					break;
			}
			break;
		default:
			break;
		}
	}
	
	private void writeStream(InputStream inputStream) {
		final Request request = connection;
		RandomAccessFile randAccess = null;
		try{
			final File tempFile = new File(file.getAbsolutePath() + Constants.TEMP_FILE_SUFFIX);
			final File parentFile = tempFile.getParentFile();
			if (!parentFile.exists()) parentFile.mkdirs();
			randAccess = new RandomAccessFile(tempFile, Constants.RANDOM_ACCESS_MODE);
			// In mode 1 the server must show resume support and a Content-Range start equal to the
			// temp length. With 1000 bytes on disk and a range starting at 1000, the write seeks
			// to 1000 and appends.
			if (mode == 1) {
				if (Constants.RESUME_SUPPORT_VALUE.equalsIgnoreCase(connection.getResponseHeaders().get(Constants.RESUME_SUPPORT_HEADER))) {
				final String rangeHeader = connection.getResponseHeaders().get(Constants.CONTENT_RANGE_HEADER);
					if (rangeHeader != null) {
						final String[] ranges = splitHeader(rangeHeader);
						if (Integer.valueOf(ranges[0]) != fileLength(randAccess)) {
							// deliberately throws to abort the write and fall into the error path
							int[] aa=new int[1];
							aa[3]=8888;
						}
						if (Integer.valueOf(ranges[0]) == fileLength(randAccess)) {
							randAccess.seek(fileLength(randAccess));
						}
					}
				}else {
					// The next retry goes through applyHeaders with mode 0 and asks for the whole
					// file.
					mode = 0;
					// deliberately throws to abort the write and fall into the error path
					int[] aa=new int[3];
					aa[3]=88;
				}
			}
			final byte[] buffer = new byte[4096];
			int i = 0;
			// Ends on end of stream, on an exception, or when stop() moves the state away from 2.
			// In mode 0 bytes are written from offset 0 over any old temp content.
			while (state == 2 && (i = inputStream.read(buffer)) != -1) {
				randAccess.write(buffer, 0, i);
				downloadedBytes += i;
				if (listener != null) listener.onTimeChanged(this, System.currentTimeMillis() - startTime);
			}
			// Complete only when the stream was read to its end; else the temp file stays for a resume.
			if (i == -1) {
				tempFile.renameTo(file);
				setState(4);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// stop() cancels the connection under a read, which then throws: no retry after a stop.
			if (state != 0) onError(ex);
		}finally{
			if (inputStream != null) {
				try {
					inputStream.close();
					if (randAccess != null) randAccess.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}	
			// This attempt's connection, not one that retry() has made since; the next attempt needs
			// a new connection from retry().
			request.close();
		}
	}

	/**
	 * An existing target file finishes the task at once without a request. Otherwise only state 0
	 * acts: a task not in the manager is added, an equal one in state 4 or 5 lets this one be
	 * added again, and an equal active one changes nothing.
	 */
	public void start() {
		if (fileExists()) setState(4);
		else {
			switch (state) {
			case 0:
				DownloadTask2 task = manager.find(this);
				if (task == null) {
					downloadedBytes = 0;
					setState(1);
					manager.add(this);
				}
				else if (task.state == 4 || task.state == 5) {
					if (file == null) {
						break;
					}
					setState(1);
					manager.add(this);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only states 5 and 3 restart, through retry() with a new connection; other states are left
	 * alone.
	 */
	public void resume() {
		switch (state) {
		case 5:
		case 3:
			retry();
		default:
			break;
		}
	}

	/**
	 * State 0 ends writeStream's read loop and keeps its catch from retrying; then the task leaves
	 * the manager.
	 */
	public void stop() {
		setState(0);
		manager.removeIfPresent(this);
	} 
}
