/*
 * Builds HTTP clients that route through a proxy on some network types, posts and cancels download
 * notifications, and reads the active network type and the device's IPv4 address. createHttpClient
 * and isAllowedNetwork both ask getNetworkType again on each call, so they always reflect the
 * network active at that moment. showNotification reads the shared DownloadTask.progressMap for
 * its text and clears that map when RecordStore reports no records. Notification ids are 400000
 * plus position, the same ids that cancelNotification removes.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellafen.game.android.oxYouMi.download.DownloadTask;
import com.vellafen.game.android.oxYouMi.download.ImageLoader;
import com.vellafen.game.android.oxYouMi.download.RecordStore;
import com.vellafen.game.android.oxYouMi.sdk.util.Constants;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ClientHelper {
    /**
     * Returns null when there is no active network, so callers must check. Allowed network types
     * get 30-second connect and read timeouts, a 204800-byte socket buffer, redirects and a proxy
     * on port 80. Any other type gets a plain DefaultHttpClient with no proxy and no timeouts set
     * here.
     */
    protected static HttpClient createHttpClient(Context context) {
        DefaultHttpClient client = null;
        if (getNetworkType(context) != null) {
            if (isAllowedNetwork(context)) {
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                HttpConnectionParams.setSoTimeout(params, 30000);
                HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);
                HttpClientParams.setRedirecting(params, true);

                HttpHost target = new HttpHost(Constants.DEFAULT_PROXY_HOST, 80);

                // The proxy is ALT_PROXY_HOST when the type equals ALT_PROXY_NETWORK, ignoring
                // case, and DEFAULT_PROXY_HOST otherwise. If the network dropped since the check
                // above, equalsIgnoreCase(null) is false and the default host is used.
                HttpHost host = Constants.ALT_PROXY_NETWORK.equalsIgnoreCase(getNetworkType(context)) ? new
                        HttpHost(Constants.ALT_PROXY_HOST, 80) : target;
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);

                client = new DefaultHttpClient(params);
            } else
                client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * The 400000 offset matches showNotification, so the same position removes the notification
     * that call posted.
     */
    public static void cancelNotification(Context context, int position) {
        getNotificationManager(context).cancel(400000 + position);
    }

    /**
     * The text joins each progressMap value followed by its key, then drops the last character.
     * progress -1 (done) replaces the text with fileName, and empty text falls back to the prefix
     * plus fileName.
     */
    public static void showNotification(Context context, int icon, String notifyTitle, int position, int
            flag, android.content.Intent intent, String fileName, int progress) {
        Notification notification = new Notification(icon, "", System.currentTimeMillis());

        // Request code 0 with FLAG_UPDATE_CURRENT means equal intents share one PendingIntent,
        // whose extras are replaced by the latest call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        notification.flags = flag;
        StringBuffer message = new StringBuffer();
        // Example: one entry with value "10%" and key "a;" gives "10%a;", and the trim below turns
        // it into "10%a".
        for (Map.Entry entry : (Set<Map.Entry>) DownloadTask.progressMap.entrySet()) {
            message.append((String) entry.getValue() + (String) entry.getKey());
        }

        String str = message.toString();
        // A one-character text is kept as it is, because the last character is dropped only from
        // longer text.
        if (str != null && str.length() > 1) {
            str = str.substring(0, str.length() - 1);
            message = new StringBuffer();
            message.append(str);
        }

        if (progress == -1) {
            message = new StringBuffer();
            message.append(fileName);
        }

        // The text is empty when progressMap is empty and progress is not -1, or when progress is
        // -1 and fileName is empty.
        if (message.toString().equals("") || message.toString() == null) {
            message.append(Constants.NOTIFY_TEXT_PREFIX + fileName);
        }
        notification.setLatestEventInfo(context, notifyTitle, message.toString(), pendingIntent);

        NotificationManager mNotificationManager = getNotificationManager(context);
        // Posting again with the same position replaces the earlier notification instead of adding
        // a second one.
        mNotificationManager.notify(400000 + position, notification);

        // Cleanup failures are ignored, so the notification already shown stays. Id 400100 is
        // cancelled only when no image URL is loading and flag is Notification.FLAG_NO_CLEAR.
        try {
            if (!RecordStore.hasRecords(context)) {
                DownloadTask.progressMap.clear();
            }

            // 400100 is the id that showNotification and cancelNotification use for position 100.
            if (ImageLoader.loadingUrls.size() == 0 && flag == Notification.FLAG_NO_CLEAR) {
                mNotificationManager.cancel(400100);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * True only for the three listed type names, compared case-sensitively, unlike the ignore-case
     * proxy choice in createHttpClient.
     */
    protected static boolean isAllowedNetwork(Context context) {
        String networkType = getNetworkType(context);
        return networkType != null && (networkType.compareTo(Constants.NETWORK_PROXY_A) == 0 || networkType
                .compareTo(Constants.NETWORK_PROXY_B) == 0 || networkType
                .compareTo(Constants.NETWORK_PROXY_C) == 0);
    }

    /**
     * The platform's type name for the active network, such as "WIFI" or "MOBILE"; null when no
     * network is active.
     */
    public static String getNetworkType(Context context) {
        String networkType = null;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null)
            networkType = networkInfo.getTypeName();
        return networkType;
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The device's first IPv4 address that is not a loopback one; null when it has none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are scanned in enumeration order. Any exception during the
            // scan ends the search and returns null.
            for (Enumeration<NetworkInterface> i = NetworkInterface.getNetworkInterfaces(); i.hasMoreElements(); ) {
                for (Enumeration<InetAddress> a = i.nextElement().getInetAddresses(); a.hasMoreElements(); ) {
                    InetAddress address = a.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
