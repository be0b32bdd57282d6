/*
 * Turns a JSON response string into JsonModel instances by reflection. The class is created with
 * its no-arg constructor, its getKey names where the data sits in the outer object, and fromJson
 * fills each instance. Both methods return null for a null string, a string shorter than two
 * characters, a missing key, and each of the three caught exception types.
 */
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
        JsonModel model = null;
        // Shorter input, such as "" or "{", skips parsing and returns null without logging.
        if (json != null && json.length() >= 2) { // JSON字符串的长度至少是2
            try {
                JSONObject jsonObject = new JSONObject(json);
                // clazz must have an accessible no-arg constructor and implement JsonModel;
                // otherwise this cast fails with ClassCastException, which is not caught.
                model = (JsonModel) clazz.newInstance();
                if (!jsonObject.isNull(model.getKey())) {
                    model.fromJson(jsonObject.getJSONObject(model.getKey()));
                    return model;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            // Reached when the key is absent or an exception was caught, so the partly built model
            // is discarded.
            model = null;
        }
        return model;
    }

    /**
     * 用于解析json对象与数组之间的解析
     *
     * @param clazz 继承JsonModel接口对象的类
     * @param json  json字符串
     * @return JsonModel[] 包装好的json数组
     */
    public static JsonModel[] parseArray(Class<?> clazz, String json) {
        JsonModel models[] = null;
        if (json != null && json.length() >= 2) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // template only supplies the key. Each element gets its own new instance.
                JsonModel template = (JsonModel) clazz.newInstance();
                if (!jsonObject.isNull(template.getKey())) {
                    JSONArray jsonArray = jsonObject.getJSONArray(template.getKey());
                    if (jsonArray != null) {
                        // Array.newInstance builds an array of clazz itself, so the result can be
                        // cast back to, say, AdInfo[]. An empty JSON array gives a zero-length
                        // array, not null.
                        models = (JsonModel[]) Array.newInstance(clazz,
                                jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JsonModel model = (JsonModel) clazz.newInstance();
                            // getJSONObject throws if any element is not an object, and the whole
                            // result is then dropped as null.
                            model.fromJson(jsonArray.getJSONObject(i));
                            models[i] = model;
                        }
                        return models;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                models = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                models = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                models = null;
            }
        }
        return models;
    }
}
