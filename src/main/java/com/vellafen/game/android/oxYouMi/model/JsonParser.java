package com.vellafen.game.android.oxYouMi.model;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现json的解析
 */
public class JsonParser {
    /**
     * 用于解析json对象与对象之间的解析
     *
     * @param clazz 继承JsonModel接口对象的类
     * @param json  json字符串
     * @return JsonModel 包装好的json对象
     */
    public static JsonModel parseObject(Class<?> clazz, String json) {
        // clazz needs a public no-arg constructor. A class that is not a JsonModel throws
        // ClassCastException, which is not caught.
        JsonModel i = null;
        if (json != null && json.length() >= 2) { // JSON字符串的长度至少是2
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The same instance supplies the key and receives the data.
                i = (JsonModel) clazz.newInstance();
                if (!jsonObject.isNull(i.getKey())) {
                    i.fromJson(jsonObject.getJSONObject(i.getKey()));
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            // Reached only on a missing key or a caught failure, so null is returned, never an
            // unfilled instance.
            i = null;
        }
        return i;
    }

    /**
     * 用于解析json对象与数组之间的解析
     *
     * @param clazz 继承JsonModel接口对象的类
     * @param json  json字符串
     * @return JsonModel[] 包装好的json数组
     */
    public static JsonModel[] parseArray(Class<?> clazz, String json) {
        JsonModel t[] = null;
        // The same preconditions apply as in parseObject. An empty array under the key yields a
        // zero-length array, not null.
        if (json != null && json.length() >= 2) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // j only supplies the key. Each element gets its own new instance.
                JsonModel j = (JsonModel) clazz.newInstance();
                if (!jsonObject.isNull(j.getKey())) {
                    JSONArray jsonArray = jsonObject.getJSONArray(j.getKey());
                    if (jsonArray != null) {
                        // Building the array from clazz gives it that runtime type. For example,
                        // three entries with AdInfo.class make an AdInfo[3] that callers can cast.
                        t = (JsonModel[]) Array.newInstance(clazz,
                                jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JsonModel ji = (JsonModel) clazz.newInstance();
                            ji.fromJson(jsonArray.getJSONObject(i));
                            t[i] = ji;
                        }
                        return t;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // One element that is not an object discards the whole array, not just that
                // element.
                t = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                t = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                t = null;
            }
        }
        return t;
    }
}
