/*
 * Each download call starts a new thread running a CopyTask, so the copy runs off the caller's
 * thread and the result comes back only through the Handler's Message.
 */
package com.vellafen.game.android.oxYouMi.download2;

import android.os.Handler;
import android.os.Message;

public class FileDownloader {

	public void download(String fromPath, String toPath, Handler handler, Message message) {
		new Thread(new CopyTask(this, fromPath, toPath, handler, message)).start();
	}

}
