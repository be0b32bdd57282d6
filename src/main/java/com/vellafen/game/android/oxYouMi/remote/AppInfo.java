package com.vellafen.game.android.oxYouMi.remote;

import com.vellafen.game.android.oxYouMi.model.JsonModel;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One promoted item of the API server. Each public field is read from, and serialized under, the
 * JSON key of its own name; folderName defaults to the id.
 */
public class AppInfo implements JsonModel {
	public int id;
	public String title;
	public String name;
	public String description;
	public String packageName;
	public String iconUrl;
	/** Screenshot URLs joined by ";". */
	public String imageUrls;
	public String floatImageUrl;
	public String apkUrl;
	public String shareUrl;
	public String secondInfo;
	public String thirdInfo;
	public String ignoreFirst;
	public String ignoreThird;
	public String folderName;
	public int size;
	/** 1 downloads the APK when the float ad is tapped; otherwise the detail screen opens. */
	public int clickAction;
	public int displaySeconds;
	/** 1 reports states through StateReporter, otherwise through AdManager. */
	public int reportMode;
	public int reportState;
	public boolean installed;
	public boolean downloaded;
	public boolean downloading;

	@Override
	public void fromJson(JSONObject object) {
		Field[] fields = AppInfo.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (Modifier.isStatic(field.getModifiers()) || object.isNull(field.getName())) {
				continue;
			}
			try {
				if (field.getType() == int.class) {
					field.setInt(this, object.getInt(field.getName()));
				} else if (field.getType() == boolean.class) {
					field.setBoolean(this, object.getBoolean(field.getName()));
				} else {
					field.set(this, object.getString(field.getName()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (folderName == null) {
			folderName = String.valueOf(id);
		}
	}

	@Override
	public String getKey() {
		return "items";
	}

	/** The item as a JSON object, which fromJson reads back. */
	public String serialize() {
		JSONObject object = new JSONObject();
		Field[] fields = AppInfo.class.getFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				if (!Modifier.isStatic(fields[i].getModifiers())) {
					object.put(fields[i].getName(), fields[i].get(this));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
