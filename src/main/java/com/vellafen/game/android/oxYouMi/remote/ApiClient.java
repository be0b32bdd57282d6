/*
 * Sends device details to the server and parses the answer into an application list or a result,
 * through one shared instance. fetchItemList and fetchResult fill fields of the shared DeviceInfo,
 * build the URL from Constants.API_URL and request parameters, and call postRequest. postRequest
 * encodes the JSON body with StringCodec and posts it up to twice. readResponse decodes the body
 * with the same key, and JsonParser turns it into objects; a failure along the way yields null.
 */
package com.vellafen.game.android.oxYouMi.remote;

import android.content.Context;
import android.util.Log;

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

import com.vellafen.game.android.oxYouMi.core.NetUtils;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.core.util.StringCodec;
import com.vellafen.game.android.oxYouMi.model.DeviceInfo;
import com.vellafen.game.android.oxYouMi.model.JsonParser;

public class ApiClient {
	private Context context;
	private DeviceInfo deviceInfo;

	private static ApiClient instance;
	
	/**
	 * -1 means no page is pending; fetchItemList sends a set value once and then clears it back to
	 * -1.
	 */
	public static int pendingPageId = -1;
	
	private ApiClient(Context context) {
		this.context = context;
		this.deviceInfo = new DeviceInfo(context);
		Log.d(Constants.LOG_TAG, Constants.CHANNEL_ID_LABEL + ":" + deviceInfo.channelId);
		Log.d(Constants.LOG_TAG, Constants.CHANNEL_NAME_LABEL + ":" + deviceInfo.channelName);
		if (deviceInfo.statusCode != 100061) {
			return;
		}
	}

	/**
	 * The first caller's application context is kept, so later calls with other contexts get the
	 * same instance.
	 */
	public static ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context.getApplicationContext());
		}
		return instance;
	}

	private InputStream getResponseStream(final HttpResponse response) throws IOException {
		return response.getEntity().getContent();
	}

	/**
	 * Returns the body stream of the first response with a status from 200 to 299, trying twice.
	 * Null JSON, no client, two failed tries or caught errors give null, and a failed encoding
	 * posts an empty body. The caller must close the stream, which readResponse does.
	 */
	private InputStream postRequest(String queryString, String json) {
		if (json == null) return null;
		final HttpClient client = NetUtils.createHttpClient(context);
		if (client == null) return null;
		String result = "";
		try {
			result = StringCodec.encode(Constants.CODEC_KEY_PART + Constants.CODEC_KEY_PART, json);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		final byte[] bytes = result.getBytes();
		final HttpPost httpPost = new HttpPost(queryString);
		if (bytes != null) httpPost.setEntity(new ByteArrayEntity(bytes));
		for (int i = 0; i < 2; i++) {
			try {
				final HttpResponse response = client.execute(httpPost);
				final int status = response.getStatusLine().getStatusCode();
				Log.d(Constants.LOG_TAG,Constants.STATUS_CODE_LABEL+":"+status);
				if (String.valueOf(status).startsWith("2")) return getResponseStream(response);
			} catch (final OutOfMemoryError e) {
				e.printStackTrace();
			} catch (final ClientProtocolException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Line breaks are dropped when lines are joined before decoding; any exception leaves the
	 * result null.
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
				json = StringCodec.decode(Constants.CODEC_KEY_PART + Constants.CODEC_KEY_PART, sb.toString());
			} catch (final Exception e) {
				e.printStackTrace();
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
	 * With params {k=v} the result is API_URL plus ?k=v; pairs follow HashMap iteration order and
	 * values are appended as given.
	 */
	private String buildQueryString(HashMap<String, String> params) {
		String queryString = Constants.API_URL;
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
	 * The same decoded JSON is parsed twice: first as a ResultInfo, whose absence counts as
	 * failure, then as the AppInfo array returned. A missing response or ResultInfo records a
	 * failed fetch for the package, while a body that fails to decode returns null without
	 * recording.
	 */
	public AppInfo[] fetchItemList(String pkgname) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_REQUEST_TYPE, "0");
		if (pendingPageId > -1) {
			params.put(Constants.PARAM_PAGE_ID, "" + pendingPageId);
			pendingPageId = -1;
		}
		deviceInfo.packageName = pkgname;
		deviceInfo.networkType = DensityUtil.getNetworkType(context);
		final String netType = DensityUtil.getNetworkType(context);
		deviceInfo.preferredNetwork = DensityUtil.isPreferredNetwork(context, netType) ? 1 : 0;
		deviceInfo.deviceDetail = DensityUtil.getDeviceDetail(context);
		final String queryString = buildQueryString(params);
		final InputStream is = postRequest(queryString, deviceInfo.toJson().toString());
		if (is == null) {
			DensityUtil.recordFailedFetch(context, pkgname);
			return null;
		}
		final String json = readResponse(is);
		if (json == null) return null;
		final ResultInfo resp = (ResultInfo) JsonParser.parseObject(ResultInfo.class, json);
		if (resp != null) return (AppInfo[]) JsonParser.parseArray(AppInfo.class, json);
		DensityUtil.recordFailedFetch(context, pkgname);
		return null;
	}

	/**
	 * Request type 1 updates only packageName, so other DeviceInfo fields keep what the
	 * constructor or the last fetchItemList put there.
	 */
	public ResultInfo fetchResult(String pkgname) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_REQUEST_TYPE, "1");
		final String queryString = buildQueryString(params);
		deviceInfo.packageName = pkgname;
		final InputStream is = postRequest(queryString, deviceInfo.toJson().toString());
		if (is != null) {
			final String json = readResponse(is);
			if (json != null) return (ResultInfo) JsonParser.parseObject(ResultInfo.class, json);
		}
		return null;
	}
}
