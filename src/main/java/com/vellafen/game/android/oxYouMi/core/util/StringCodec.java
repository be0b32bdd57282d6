package com.vellafen.game.android.oxYouMi.core.util;

import android.util.Base64;

/**
 * The API protocol's encoding: the UTF-8 bytes of the text combined by XOR with the bytes of the
 * key, repeated, and carried as one line of Base64.
 */
public class StringCodec {

	public static String encode(String key, String text) throws Exception {
		return Base64.encodeToString(xor(key, text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decode(String key, String text) throws Exception {
		return new String(xor(key, Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	private static byte[] xor(String key, byte[] data) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++) {
			data[i] ^= keyBytes[i % keyBytes.length];
		}
		return data;
	}
}
