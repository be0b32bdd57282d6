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
		copy(new FileInputStream(fromPath), new File(toPath));
	}

	/** Writes the stream to the file, making its folder when it is missing; closes the stream. */
	public static void copy(InputStream in, File target) throws IOException {
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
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

	public static byte[] read(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			for (int read = 0, n; read < data.length && (n = in.read(data, read, data.length - read)) != -1;) {
				read += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
