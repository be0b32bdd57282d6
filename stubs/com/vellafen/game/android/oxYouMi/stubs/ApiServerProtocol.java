/*
 * STAND-IN, not the real API and config servers. It answers the detail part's ApiClient (on
 * API_URL, both ways in the project's own StringCodec) and ConfigClient (on CONFIG_URL, plain
 * JSON) on this machine for the tests and HostExample. API type 0 gets a result and the items of a
 * data file its caller gives, type 1 a result; config type 0 gets a result and the recommendation
 * records of another data file, type 1 (a report) is recorded and gets result code reportCode.
 */
package com.vellafen.game.android.oxYouMi.stubs;

import com.vellafen.game.android.oxYouMi.core.util.StringCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.vellafen.game.android.oxYouMi.core.util.Constants.*;

public class ApiServerProtocol implements StandInServer.Protocol {
	/** What the API server's type 1 requests carried as their package name: the item states. */
	public final List<String> states = Collections.synchronizedList(new ArrayList<String>());
	/** The reports that the config server received. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	public volatile int reportCode = 0;
	private final StandInServer server;
	private final File items;
	private final File records;

	/**
	 * items, records: JSON arrays of items whose iconUrl, imageUrls (joined by ";"), floatImageUrl
	 * and apkUrl name files in the StandInServer's folder. Registers itself on both paths.
	 */
	public ApiServerProtocol(StandInServer server, File items, File records) {
		this.server = server;
		this.items = items;
		this.records = records;
		server.answer(URI.create(API_URL).getPath(), this);
		server.answer(URI.create(CONFIG_URL).getPath(), this);
	}

	@Override
	public byte[] answer(StandInServer.Received request) throws IOException {
		try {
			String type = request.query.replaceAll(".*\\b" + PARAM_REQUEST_TYPE + "=(\\w*).*", "$1");
			JSONObject answer = new JSONObject();
			int code = 0;
			if (request.path.equals(URI.create(API_URL).getPath())) {
				JSONObject device = new JSONObject(StringCodec.decode(CODEC_KEY_PART + CODEC_KEY_PART, request.text()));
				if (type.equals("0")) {
					answer.put("items", read(items));
				} else {
					states.add(device.getString("q"));
				}
				answer.put("result", new JSONObject().put("code", code));
				return StringCodec.encode(CODEC_KEY_PART + CODEC_KEY_PART, answer.toString()).getBytes();
			}
			if (type.equals("0")) {
				answer.put("records", read(records));
			} else {
				reports.add(new JSONObject(request.text()).getString(RECOMMEND_KEY));
				code = reportCode;
			}
			return answer.put("result", new JSONObject().put("code", code)).toString().getBytes();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The items of a data file, their file names made into URLs on the stand-in. */
	private JSONArray read(File file) throws Exception {
		JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String[] names = { "iconUrl", "floatImageUrl", "apkUrl" };
			for (int n = 0; n < names.length; n++) {
				if (item.has(names[n])) {
					item.put(names[n], server.url(item.getString(names[n])));
				}
			}
			if (item.has("imageUrls")) {
				String[] images = item.getString("imageUrls").split(";");
				for (int n = 0; n < images.length; n++) {
					images[n] = server.url(images[n]);
				}
				item.put("imageUrls", String.join(";", images));
			}
		}
		return array;
	}
}
