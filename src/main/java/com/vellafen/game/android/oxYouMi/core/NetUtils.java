/*
 * Network helpers: one builds an HttpClient that uses a proxy on certain network type names, one
 * posts notifications with an optional percent prefix, one reads the active network type, and one
 * starts a download or attaches a listener to a matching existing task. A null network type means
 * there is no active network.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellafen.game.android.oxYouMi.download4.DownloadListener;
import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.download4.TaskManager;
import com.vellafen.game.android.oxYouMi.core.util.Constants;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtils {
	/**
	 * 创建一个HttpClient对象,需要代理的网络类型下设置代理信息.
	 * 
	 * @return HttpClient对象,无网络时为null.
	 */
	public static HttpClient createHttpClient(Context c) {
		// Stays null when there is no active network.
		HttpClient client = null;
		if (getNetworkType(c) == null) {
			return client;
		}

		if (isProxyNetwork(c)) {
			HttpParams params = new BasicHttpParams();

			// The 30 s timeouts, 200 KB buffer and redirect setting apply only on proxy networks;
			// other networks get DefaultHttpClient defaults.
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);
			HttpClientParams.setRedirecting(params, true);

			// 特定网络类型使用另一个代理服务器,端口80
			HttpHost defaultProxy = new HttpHost(Constants.DEFAULT_PROXY_HOST, 80);
			// This network name is matched case-insensitively and uses the alternate host on port
			// 80; every other proxy network uses the default host.
			if (Constants.ALT_PROXY_NETWORK.equalsIgnoreCase(getNetworkType(c))) {
				setProxy(params, new HttpHost(Constants.ALT_PROXY_HOST, 80));
			} else {
				setProxy(params, defaultProxy);
			}
			client = new DefaultHttpClient(params);
		} else {
			client = new DefaultHttpClient();
		}

		return client;
	}

	/**
	 * 显示通知,percent在0到100之间时显示在正文前.
	 * 
	 * @param it
	 *            用户点击通知后的事件
	 */
	public static void showNotification(Context c, int iconId,
			String tickerText, int nId, int flag, Intent it,
			String contentText, int percent) {
		// The ticker text passed to the Notification constructor is empty.
		Notification notification = new Notification(iconId, "",
				System.currentTimeMillis());

		// With request code 0 and FLAG_UPDATE_CURRENT, matching intents share one PendingIntent,
		// and its extras are replaced by the latest ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// -99 means keep the notification's default flags.
		if (flag != -99) {
			notification.flags = flag;
		}
		StringBuffer text = new StringBuffer();
		// A percent of 45 puts "45%    " before contentText; -1 or 101 add nothing.
		if (percent > -1 && percent <= 100) {
			text.append(percent + "%    ");
		}

		text.append(contentText);
		notification.setLatestEventInfo(c, tickerText, text.toString(),
				pendingIntent);
		// Ids are offset by 400000, so posting again with the same nId replaces the earlier
		// notification.
		getNotificationManager(c).notify(400000 + nId, notification);
	}
	public static NotificationManager getNotificationManager(Context c) {
		return (NotificationManager) c
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}
 
	private static void setProxy(HttpParams httpParam, HttpHost proxy) {
		httpParam.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}

	/**
	 * 检测当前网络类型是否需要代理
	 */
	protected static boolean isProxyNetwork(Context c) {
		String typeName = getNetworkType(c);
		if (typeName == null) {
			return false;
		}
		// The network name must match one of the three names exactly, including case.
		if (typeName.compareTo(Constants.PROXY_NETWORK_PRIMARY) == 0
				|| typeName.compareTo(Constants.PROXY_NETWORK_SECONDARY) == 0
				|| typeName.compareTo(Constants.PROXY_NETWORK_TERTIARY) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取网络类型
	 */
	public static String getNetworkType(Context c) {
		ConnectivityManager m = (ConnectivityManager) c
				.getSystemService(c.CONNECTIVITY_SERVICE);
		// Returns null when no network is active.
		NetworkInfo info = m.getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		return info.getTypeName();
	}
 
 
	/**
	 * 若已存在相同任务且状态不是4或5,则复用该任务并绑定监听;否则启动新任务.
	 */
	public static void startOrAttach(Context context, DownloadTask2 task,
			DownloadListener listener) {
		// Falls back to the context-taking getInstance when no manager exists yet.
		TaskManager taskManager = TaskManager.getInstance();
		if (taskManager == null) {
			taskManager = TaskManager.getInstance(context);
		}
		DownloadTask2 existing = taskManager.find(task);
		// If there is no matching task, or the match is in state 4 or 5, the new task starts with
		// the listener. Otherwise the existing task takes the new tag and listener, even a null
		// one, and a non-null listener is told the current state at once so its display can catch
		// up.
		if (existing == null || existing.getState() == 5 || existing.getState() == 4) {
			if (listener != null) {
				task.setListener(listener);
			}
			task.start();
		} else {
			existing.setTag(task.getTag());
			existing.setListener(listener);
			if (listener != null) {
				listener.onStatusChanged(existing, existing.getState());
			}
		}
	}
}
