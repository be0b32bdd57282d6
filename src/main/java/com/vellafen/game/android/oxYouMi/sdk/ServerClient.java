/*
 * Talks to the server at urls[0]. Each request POSTs an encrypted JSON description of the device
 * to that URL with a request-type query parameter, then reads and decrypts the reply. sendReport
 * uses type "1" and parses a StatusInfo. loadConfig uses type "0", caches the raw decrypted reply
 * and parses both a StatusInfo and an AdInfo array from it. The singleton holds one DeviceInfo
 * whose report field sendReport overwrites, so reports sent at the same time share that field.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import android.content.Context;
import android.util.Log;

import com.vellafen.game.android.oxYouMi.model.AdInfo;
import com.vellafen.game.android.oxYouMi.model.DeviceInfo;
import com.vellafen.game.android.oxYouMi.model.JsonParser;
import com.vellafen.game.android.oxYouMi.model.StatusInfo;
import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.util.Constants;
import com.vellafen.game.android.oxYouMi.sdk.util.StringCipher;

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
import org.json.JSONObject;

public class ServerClient {

    /**
     * buildQuery reads only the first entry.
     */
    public static final String[] urls = {Constants.SERVER_URL};

    private static ServerClient instance;

    private Context context;
    private DeviceInfo deviceInfo;

    private ServerClient(Context context) {
        this.context = context;
        this.deviceInfo = new DeviceInfo(this.context);
    }

    /**
     * The application context from the first call is kept for the life of the singleton.
     */
    public static ServerClient getInstance(Context context) {
        if (instance == null)
            instance = new ServerClient(context.getApplicationContext());
        return instance;
    }

    /**
     * Returns the body stream of the first 2xx response. Returns null when no client could be
     * created (no active network), when both attempts fail or when the pause between them is
     * interrupted. The caller owns the stream and must close it.
     */
    private InputStream postRequest(String uri, byte[] content) {
        InputStream inputStream = null;
        HttpClient httpClient = ClientHelper.createHttpClient(this.context);
        if (httpClient != null) {
            HttpPost httpPost = null;
            try {
                httpPost = new HttpPost(uri);
            } catch (Exception e) {
            }
            // With null content, as when encryption fails in buildBody, the POST goes out with no
            // body.
            if (content != null) {
                httpPost.setEntity(new ByteArrayEntity(content));
                String networkType = AppInfo.getNetworkType(this.context);
                Log.d(Constants.LOG_TAG, Constants.LOG_REQUEST + ":" + networkType);
                Log.d(Constants.LOG_TAG, Constants.LOG_POST_BODY);
            }
            int i = 0;
            // up to two attempts, two seconds apart
            while (i < 2) {
                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // The check is on the first digit, so 200 and 204 pass while 301 and 404 do
                    // not.
                    if (String.valueOf(code).startsWith("2")) {
                        Log.d(Constants.LOG_TAG, Constants.LOG_RESPONSE_CODE + code);
                        inputStream = httpResponse.getEntity().getContent();
                        return inputStream;
                    }
                    // Consuming a non-2xx body releases the connection so that the next attempt
                    // can use the same client.
                    if (httpResponse.getEntity() != null)
                        httpResponse.getEntity().consumeContent();
                } catch (ClientProtocolException e) {
                    e.getMessage();
                } catch (IOException e) {
                    e.getMessage();
                }
                // The pause also follows the second failure, so a call that fails both times takes
                // about four seconds plus the request time.
                i += 1;
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    // Setting the interrupt flag again lets the calling thread still see the
                    // interrupt after this method returns null.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return inputStream;
    }

    /**
     * Lines are joined without line breaks and then decrypted with CIPHER_KEY. Any exception,
     * including a decryption failure, gives null. Both the reader and the stream are closed in
     * every case.
     */
    private String readStream(InputStream inputStream) {
        String raw = null;
        if (inputStream != null) {
            StringBuilder data = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = br.readLine()) != null)
                    data.append(line);
                raw = StringCipher.decrypt(Constants.CIPHER_KEY, data.toString());
            } catch (Exception e) {
            } finally {
                if (br != null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return raw;
    }

    /**
     * Example: one entry k=v gives urls[0] + "?k=v". Further entries follow with "&" in HashMap
     * iteration order, and neither keys nor values are URL-encoded.
     */
    private String buildQuery(HashMap params) {
        String uri = urls[0];
        if (params != null) {
            StringBuffer query = null;
            for (Object key : params.keySet()) {
                String value = (String) params.get(key);
                if (query == null) {
                    query = new StringBuffer();
                    query.append("?");
                } else
                    query.append("&");
                query.append(key);
                query.append("=");
                query.append(value);
            }
            uri += query.toString();
        }
        return uri;
    }

    /**
     * The body is a JSON object with the single key from DeviceInfo.getKey mapped to the device's
     * JSON form. It is encrypted and then turned into bytes with the platform default charset, and
     * it is null if any step throws.
     */
    private byte[] buildBody() {
        JSONObject jsonObject = new JSONObject();
        byte[] bytes = null;
        try {
            jsonObject.put(this.deviceInfo.getKey(), this.deviceInfo.toJson());
            bytes = StringCipher.encrypt(Constants.CIPHER_KEY, jsonObject.toString()).getBytes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    public StatusInfo sendReport(String report) {
        StatusInfo status = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Constants.PARAM_REQUEST_TYPE, "1");
        String uri = buildQuery(params);
        // This must run before buildBody, because the body serializes the device description
        // including the report.
        this.deviceInfo.report = report;
        byte[] content = buildBody();
        InputStream inputStream = postRequest(uri, content);
        if (inputStream != null) {
            String result = readStream(inputStream);
            if (result != null) {
                // status stays null when there is no network, when both attempts fail or when the
                // reply cannot be read or decrypted.
                status = (StatusInfo) JsonParser.parseObject(StatusInfo.class, result);
            }
        }
        return status;
    }

    public HashMap loadConfig(boolean override) {
        HashMap hashMap = null;
        HashMap map = new HashMap();
        // the cached response is used for twelve hours unless a refresh is forced
        if (override || AppInfo.getPreferences(this.context).getLong(Constants.KEY_LAST_REQUEST_TIME, -1) == -1 || System.currentTimeMillis() - AppInfo.getPreferences(this.context).getLong(Constants.KEY_LAST_REQUEST_TIME, -1) >= 43200000L) {
            // Without an app key nothing is sent, and the empty map is returned.
            if (AppInfo.getAppKey(this.context) != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Constants.PARAM_REQUEST_TYPE, "0");
                String uri = buildQuery(params);
                // The time is saved before the request, so a failed request still counts, and the
                // next unforced attempt waits another twelve hours.
                AppInfo.saveRequestTime(System.currentTimeMillis(), this.context);
                byte[] content = buildBody();
                InputStream inputStream = postRequest(uri, content);
                // Network or decryption failures return null here, unlike the empty map returned
                // when there is no app key.
                if (inputStream == null)
                    return hashMap;
                String result = readStream(inputStream);
                if (result == null)
                    return hashMap;
                // The raw decrypted text is cached. The else branch below parses it again, and
                // MessageDispatcher also reads it and passes it to splitPackages.
                AppInfo.saveConfig(this.context, result);
                Class<?> cls0 = StatusInfo.class;
                Class<?> cls1 = AdInfo.class;
                StatusInfo status = (StatusInfo) JsonParser.parseObject(cls0, result);
                AdInfo[] ads = (AdInfo[]) JsonParser.parseArray(cls1, result);
                // The keys are class names, so callers look up values with
                // StatusInfo.class.getName() and AdInfo.class.getName().
                map.put(cls0.getName(), status);
                map.put(cls1.getName(), ads);
            }
            hashMap = map;
        } else {
            String cached = AppInfo.getCachedConfig(this.context);
            if (cached != null) {
                hashMap = new HashMap();
                Class<?> cls0 = StatusInfo.class;
                StatusInfo status = (StatusInfo) JsonParser.parseObject(cls0, cached);
                Class<?> cls1 = AdInfo.class;
                AdInfo[] ads = (AdInfo[]) JsonParser.parseArray(cls1, cached);
                hashMap.put(cls0.getName(), status);
                hashMap.put(cls1.getName(), ads);
            } else
                hashMap = map;
        }
        return hashMap;
    }
}
