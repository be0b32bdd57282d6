/*
 * Posts a one-entry JSON object, without encoding, to Constants.CONFIG_URL and parses the reply,
 * through one shared instance. fetchConfig builds a new RequestParams for the key and package,
 * posts it with request type 0 and returns the ResultInfo and ItemRecord array parsed from the
 * same body. fetchResult posts with request type 1 using the RequestParams left by the last
 * fetchConfig, so fetchConfig must have run first. postRequest tries twice, readResponse joins the
 * lines, and failures give null.
 */
package com.vellafen.game.android.oxYouMi.remote;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import com.vellafen.game.android.oxYouMi.core.NetUtils;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.model.JsonParser;

public class ConfigClient {
	private Context context;
	/**
	 * Created only by fetchConfig and reused by later fetchResult calls.
	 */
	private RequestParams requestParams;

	private static ConfigClient instance=null;
	
	private ConfigClient(Context context) {
		this.context = context;
	}

	public static ConfigClient getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigClient(context.getApplicationContext());
		}
		return instance;
	}
	
	private InputStream getResponseStream(final HttpResponse response) throws IOException {
		return response.getEntity().getContent();
	}

	/**
	 * A JSONException returns null, and postRequest then returns null without sending anything.
	 */
	private String buildJsonBody() {
		final JSONObject json = new JSONObject();
		try {
			json.put(requestParams.getJsonKey(), requestParams.getJsonValue());
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}
	
	/**
	 * The body is used as read, without decoding. Errors while reading give null with nothing
	 * printed.
	 */
	private String readResponse(InputStream is) {
		String json = null;
		if (is != null) {
			InputStreamReader isr = null;
			BufferedReader br = null;
			final StringBuilder sb = new StringBuilder();
			try {
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null)
					sb.append(line);
				json = sb.toString();
			} catch (final Exception e) {
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return json;
	}

	/**
	 * With null params the URL is CONFIG_URL alone.
	 */
	private String buildQueryString(HashMap<String, String> params) {
		String queryString = Constants.CONFIG_URL;
		if (params != null) {
			StringBuffer sb = null;
			for (final String key : params.keySet()) {
				final String value = params.get(key);
				if (sb == null) {
					sb = new StringBuffer();
					sb.append("?");
				} else {
					sb.append("&");
				}
				sb.append(key).append("=").append(value);
			}
			queryString += sb.toString();
		}
		return queryString;
	}
	
	/**
	 * The same two-try loop as ApiClient, sent on the raw JSON bytes; caught errors are dropped
	 * and the next try runs.
	 */
	private InputStream postRequest(String queryString, String json) {
		if (json == null) return null;
		final HttpClient client = NetUtils.createHttpClient(context);
		if (client == null) return null;
		final byte[] bytes = json.getBytes();
		final HttpPost httpPost = new HttpPost(queryString);
		if (bytes != null) httpPost.setEntity(new ByteArrayEntity(bytes));
		for (int i = 0; i < 2; i++) {
			try {
				final HttpResponse response = client.execute(httpPost);
				final int status = response.getStatusLine().getStatusCode();
				if (String.valueOf(status).startsWith("2")) return getResponseStream(response);
			} catch (final OutOfMemoryError e) {
				e.getMessage();
			} catch (final ClientProtocolException e) {
				e.getMessage();
			} catch (final IOException e) {
				e.getMessage();
			}
		}
		return null;
	}
	
	/**
	 * Overwrites packageName on the shared RequestParams, so the key sent is still the one from
	 * the last fetchConfig.
	 */
	public ResultInfo fetchResult(String pkgname) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_REQUEST_TYPE, "1");
		final String queryString = buildQueryString(params);
		requestParams.packageName = pkgname;
		final InputStream is = postRequest(queryString, buildJsonBody());
		if (is != null) {
			final String json = readResponse(is);
			if (json != null) return (ResultInfo) JsonParser.parseObject(ResultInfo.class, json);
		}
		return null;
	}
	
	/**
	 * The map is keyed by the fully qualified names of ResultInfo and ItemRecord, each holding
	 * what JsonParser returned for the same body. Null comes back only when no response or no text
	 * was read.
	 */
	public HashMap fetchConfig(String key,String pkgname){
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_REQUEST_TYPE, "0");
		final String queryString = buildQueryString(params);
		requestParams=new RequestParams(context);
		requestParams.packageName=pkgname;
		requestParams.requestKey=key;
		final InputStream is = postRequest(queryString, buildJsonBody());
		if(is!=null){
			final String json=readResponse(is);
			if(json!=null){
				HashMap map=new HashMap();
				final ResultInfo resultInfo=(ResultInfo) JsonParser.parseObject(ResultInfo.class, json);
				final ItemRecord[] itemRecord=(ItemRecord[]) JsonParser.parseArray(ItemRecord.class, json);
				map.put(ResultInfo.class.getName(),resultInfo);
				map.put(ItemRecord.class.getName(),itemRecord);
				return map;
			}
		}
		return null;
	}
}
