package com.vellafen.game.android.oxYouMi.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Copies the file at fromPath to toPath, making toPath's folder when it is missing. */
	public static void copy(String fromPath, String toPath) throws IOException {
		File target = new File(toPath);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(fromPath);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1;) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
