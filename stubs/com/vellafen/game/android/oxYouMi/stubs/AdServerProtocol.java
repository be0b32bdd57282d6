/*
 * STAND-IN, not the real ad server. It answers the side bar's ServerClient on this machine for the
 * tests and HostExample, with the project's own StringCipher both ways: request type 0 gets a
 * status and the ads of a data file its caller gives, their APK and icon URLs on the StandInServer;
 * type 1 (a report) is recorded and gets status code reportCode (0 unless a caller sets another).
 */
package com.vellafen.game.android.oxYouMi.stubs;

import com.vellafen.game.android.oxYouMi.sdk.util.StringCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.vellafen.game.android.oxYouMi.sdk.common.Constants.*;
import static com.vellafen.game.android.oxYouMi.sdk.util.Constants.CIPHER_KEY;
import static com.vellafen.game.android.oxYouMi.sdk.util.Constants.PARAM_REQUEST_TYPE;

public class AdServerProtocol implements StandInServer.Protocol {
	/** The reports received, as the device description carried them ("action,position;..."). */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** The device descriptions received. */
	public final List<JSONObject> devices = Collections.synchronizedList(new ArrayList<JSONObject>());
	public volatile int reportCode = 0;
	private final StandInServer server;
	private final File ads;

	/**
	 * ads: one ad a line, "position|title|package|APK file|icon file", the files in the
	 * StandInServer's folder.
	 */
	public AdServerProtocol(StandInServer server, File ads) {
		this.server = server;
		this.ads = ads;
	}

	@Override
	public byte[] answer(StandInServer.Received request) throws IOException {
		try {
			JSONObject device = new JSONObject(StringCipher.decrypt(CIPHER_KEY, request.text())).getJSONObject(KEY_FIRST);
			devices.add(device);
			String type = request.query == null ? "" : request.query.replaceAll(".*\\b" + PARAM_REQUEST_TYPE + "=(\\w*).*", "$1");
			JSONObject answer = new JSONObject();
			int code = 0;
			if (type.equals("0")) {
				answer.put(KEY_SECOND, readAds());
			} else if (type.equals("1")) {
				reports.add(device.getString(KEY_EIGHTEENTH));
				code = reportCode;
			} else {
				return null;
			}
			answer.put(KEY_FOURTH, new JSONObject().put(KEY_FIRST, code).put(KEY_SECOND, code == 0 ? "ok" : "refused"));
			return StringCipher.encrypt(CIPHER_KEY, answer.toString()).getBytes();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private JSONArray readAds() throws Exception {
		JSONArray array = new JSONArray();
		BufferedReader in = new BufferedReader(new FileReader(ads));
		try {
			for (String line; (line = in.readLine()) != null;) {
				String[] field = line.split("\\|");
				if (field.length < 5)
					continue;
				array.put(new JSONObject().put(KEY_THIRD, Integer.parseInt(field[0])).put(KEY_SECOND, field[1])
						.put(KEY_FOURTH, field[2]).put(KEY_SIXTH, server.url(field[3])).put(KEY_SEVENTH, server.url(field[4])));
			}
		} finally {
			in.close();
		}
		return array;
	}
}
