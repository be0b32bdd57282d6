/*
 * Copies a file on its own thread and sends the caller's prepared Message through the Handler only
 * if the copy finishes without an IOException. If the copy fails, the stack trace is printed and
 * no message is sent, so the receiver hears nothing.
 */
package com.vellafen.game.android.oxYouMi.download2;

import android.os.Handler;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.core.FileUtils;

import java.io.IOException;

class CopyTask implements Runnable {
	final FileDownloader outer;
	final String sourcePath;
	final String targetPath;
	final Handler handler;
	final Message message;

	CopyTask(FileDownloader outer, String sourcePath, String targetPath, Handler handler, Message message) {
		this.outer = outer;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			FileUtils.copy(sourcePath, targetPath);
			handler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
