/*
 * Gathers facts about the running device and app from Android services, writes them to a JSON
 * object, and can also rebuild itself from such an object. The constructor fills the fields once.
 * toJson writes them under KEY_FIRST through KEY_TWENTY_FOURTH and fromJson reads the same keys
 * back, so both methods must keep the same key-to-field pairing. String fields that stay null are
 * dropped from the JSON by put and come back as null through isNull.
 */
package com.vellafen.game.android.oxYouMi.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.vellafen.game.android.oxYouMi.sdk.ClientHelper;
import com.vellafen.game.android.oxYouMi.sdk.common.AppInfo;
import com.vellafen.game.android.oxYouMi.sdk.common.Constants;

import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo implements JsonModel {

	public String networkType;

	//设备IMEI号
	public String deviceId;

	//应用版本号
	public String versionName;

	//应用版本编号
	public int versionCode;

	//每平方英寸的像素点数
	public int densityDpi;

	//以像素为单位的屏幕宽度
	public int screenWidth;

	//以像素为单位的屏幕长度
	public int screenHeight;

	//纬度地理坐标
	public double latitude;

	//经度地理坐标
	public double longitude;

	//地址位置
	public String address;

	public String ipAddress;

	public String appLabel;

	public String carrier;

	public boolean wifiConnected;

	public String packageName;

	/**
	 * report, userAgent, deviceDetail and preferredNetwork are not set by the constructor. Until
	 * they are assigned, toJson omits the three strings and sends 0 for preferredNetwork.
	 */
	public String report;

	public int statusCode;

	public String userAgent;

	public String channelId;

	public String channelName;

	public String deviceDetail;

	public int preferredNetwork;

	//SDK版本信息
	public String SDK_VERSION = "1.0.3";

	/**
	 * Sent under KEY_TWENTY_SECOND, but fromJson resets it to 0, not 3, when that key is absent.
	 */
	public int platform = 3;

	/**
	 * Build.PRODUCT is read once per instance, when the instance is constructed.
	 */
	public String product = Build.PRODUCT;

	//Android版本信息
	public String sdkVersion = Build.VERSION.SDK;


	/**
	 * Needs a Context that can reach the telephony, window and package services. Any exception
	 * from these lookups, other than the two NameNotFoundException cases, propagates out of the
	 * constructor. Because this is the only constructor, Class.newInstance as used by JsonParser
	 * cannot create a DeviceInfo.
	 */
	public DeviceInfo(Context context) {
		// 总是存在
		packageName = context.getPackageName();
		networkType = AppInfo.getNetworkType(context);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the READ_PHONE_STATE permission; without it the platform throws
		// SecurityException, which is not caught here.
		deviceId = tm.getDeviceId();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		densityDpi = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		PackageManager pm = context.getPackageManager();
		try {
			// On NameNotFoundException, versionName stays null and versionCode stays 0, and the
			// failure is silent.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			appLabel = AppInfo.getAppLabel(context, pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		carrier = AppInfo.getCarrier(context);
		// A null result is replaced by a constant default, so ipAddress holds that constant rather
		// than null.
		ipAddress = ClientHelper.getIpAddress(context);
		if (ipAddress == null)
			ipAddress = Constants.DEFAULT_IP_ADDRESS;

		Location location = AppInfo.getLocation(context);

		// Without a location, latitude and longitude stay 0.0 and address stays null. A location
		// with no address lookup result also leaves address null.
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			String addr = AppInfo.getAddress(longitude, latitude);
			if (addr != null) {
				address = addr;
			}
		}
		
		wifiConnected = AppInfo.isWifiConnected(context);

		// Any status other than 100061 is written to the debug log; the value is kept either way
		// and sent under KEY_NINETEENTH.
		this.statusCode = AppInfo.getStatusCode(context);
		
		if (statusCode != 100061)
			Log.d(Constants.TAG, Constants.STATUS_CODE_MESSAGE + statusCode);
	}

	/**
	 * 转换为json
	 * 
	 * @return {@link JSONObject} 结果
	 */
	public JSONObject toJson() {
		// A put with a null value removes the key instead of storing JSON null, so absent strings
		// such as address simply do not appear.
		JSONObject object = new JSONObject();
		try {
			// KEY_FIRST carries Build.VERSION.SDK, the platform API level as a string, while the
			// SDK_VERSION field goes under KEY_TWENTY_FIRST.
			object.put(Constants.KEY_FIRST, sdkVersion);

			object.put(Constants.KEY_SECOND, this.product);

			object.put(Constants.KEY_THIRD, this.networkType);

			object.put(Constants.KEY_FOURTH, this.deviceId);

			object.put(Constants.KEY_FIFTH, this.versionName);

			object.put(Constants.KEY_SIXTH, this.versionCode);

			object.put(Constants.KEY_SEVENTH, this.densityDpi);

			object.put(Constants.KEY_EIGHTH, this.screenWidth);

			object.put(Constants.KEY_NINTH, this.screenHeight);

			// put of a double throws JSONException for NaN or infinity, which reaches the catch
			// below and makes the whole result null.
			object.put(Constants.KEY_TENTH, this.latitude);

			object.put(Constants.KEY_ELEVENTH, this.longitude);

			object.put(Constants.KEY_TWELFTH, this.address);

			object.put(Constants.KEY_THIRTEENTH, this.ipAddress);

			object.put(Constants.KEY_FOURTEENTH, this.appLabel);

			object.put(Constants.KEY_FIFTEENTH, this.carrier);

			object.put(Constants.KEY_SIXTEENTH, this.wifiConnected);

			object.put(Constants.KEY_SEVENTEENTH, this.packageName);

			object.put(Constants.KEY_EIGHTEENTH, this.report);

			object.put(Constants.KEY_NINETEENTH, this.statusCode);

			object.put(Constants.KEY_TWENTIETH, this.userAgent);

			object.put(Constants.KEY_TWENTY_FIRST, this.SDK_VERSION);

			object.put(Constants.KEY_TWENTY_SECOND, this.platform);

			object.put(Constants.KEY_TWENTY_THIRD, this.deviceDetail);

			object.put(Constants.KEY_TWENTY_FOURTH, this.preferredNetwork);

		} catch (Exception e) {
			e.printStackTrace();
			// When any put fails, callers receive null instead of a partly filled object.
			object = null;
		}
		return object;
	}


	@Override
	public void fromJson(JSONObject object) {
		// A null argument leaves every field as the constructor set it.
		if (object != null) {
			// Keys are read in the same order toJson writes them. A value of the wrong type stops
			// the sequence, and later fields keep their constructor values.
			try {
				sdkVersion = object.isNull(Constants.KEY_FIRST) ? null : object
						.getString(Constants.KEY_FIRST);

				product = object.isNull(Constants.KEY_SECOND) ? null : object
						.getString(Constants.KEY_SECOND);

				networkType = object.isNull(Constants.KEY_THIRD) ? null : object
						.getString(Constants.KEY_THIRD);

				this.deviceId = object.isNull(Constants.KEY_FOURTH) ? null : object
						.getString(Constants.KEY_FOURTH);

				this.versionName = object.isNull(Constants.KEY_FIFTH) ? null : object
						.getString(Constants.KEY_FIFTH);

				this.versionCode = object.isNull(Constants.KEY_SIXTH) ? 0 : object
						.getInt(Constants.KEY_SIXTH);

				this.densityDpi = object.isNull(Constants.KEY_SEVENTH) ? 0 : object
						.getInt(Constants.KEY_SEVENTH);

				this.screenWidth = object.isNull(Constants.KEY_EIGHTH) ? 0 : object
						.getInt(Constants.KEY_EIGHTH);

				this.screenHeight = object.isNull(Constants.KEY_NINTH) ? 0 : object
						.getInt(Constants.KEY_NINTH);

				// getDouble converts integers and numeric strings too, so a latitude written as 30
				// reads back as 30.0.
				this.latitude = object.isNull(Constants.KEY_TENTH) ? 0.0 : object
						.getDouble(Constants.KEY_TENTH);

				this.longitude = object.isNull(Constants.KEY_ELEVENTH) ? 0.0 : object
						.getDouble(Constants.KEY_ELEVENTH);

				this.address = object.isNull(Constants.KEY_TWELFTH) ? null : object
						.getString(Constants.KEY_TWELFTH);

				this.ipAddress = object.isNull(Constants.KEY_THIRTEENTH) ? null : object
						.getString(Constants.KEY_THIRTEENTH);

				this.appLabel = object.isNull(Constants.KEY_FOURTEENTH) ? null : object
						.getString(Constants.KEY_FOURTEENTH);

				this.carrier = object.isNull(Constants.KEY_FIFTEENTH) ? null : object
						.getString(Constants.KEY_FIFTEENTH);

				this.wifiConnected = object.isNull(Constants.KEY_SIXTEENTH) ? false : object
						.getBoolean(Constants.KEY_SIXTEENTH);

				this.packageName = object.isNull(Constants.KEY_SEVENTEENTH) ? null : object
						.getString(Constants.KEY_SEVENTEENTH);

				this.report = object.isNull(Constants.KEY_EIGHTEENTH) ? null : object
						.getString(Constants.KEY_EIGHTEENTH);

				// When the key is absent the status becomes 100008, not the 0 an int field would
				// otherwise default to.
				this.statusCode = object.isNull(Constants.KEY_NINETEENTH) ? 100008 : object
						.getInt(Constants.KEY_NINETEENTH);

				this.userAgent = object.isNull(Constants.KEY_TWENTIETH) ? null : object
						.getString(Constants.KEY_TWENTIETH);

				// A missing key sets SDK_VERSION to null.
				this.SDK_VERSION = object.isNull(Constants.KEY_TWENTY_FIRST) ? null : object
						.getString(Constants.KEY_TWENTY_FIRST);

				this.platform = object.isNull(Constants.KEY_TWENTY_SECOND) ? 0 : object
						.getInt(Constants.KEY_TWENTY_SECOND);

				this.deviceDetail = object.isNull(Constants.KEY_TWENTY_THIRD) ? null : object
						.getString(Constants.KEY_TWENTY_THIRD);

				this.preferredNetwork = object.isNull(Constants.KEY_TWENTY_FOURTH) ? 0 : object
						.getInt(Constants.KEY_TWENTY_FOURTH);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		// Returns an empty string, so log output shows no device fields.
		return "";
	}

	/**
	 * JsonParser uses this key to find the nested device object in an outer response.
	 */
	@Override
	public String getKey() {
		// 设备信息
		return Constants.KEY_FIRST;
	}

}
