/*
 * Converts org.json objects into HashMaps of their top-level keys, either from a JSON object
 * string or from every element of a JSON array. The conversion is shallow: nested objects and
 * arrays stay as JSONObject and JSONArray values.
 */
package com.zennotec.susong51.mobile.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON转换工具类
 */
public class JSONUtil {

    /**
     * JSON对象字符串转为Map，值保持JSON解析出的类型
     */
    public static Map<String, Object> getMap(String jsonString) throws JSONException {
        return toMap(new JSONObject(jsonString));
    }

    /**
     * JSON数组（元素为JSON对象）转为Map列表
     */
    public static List<Map<String, Object>> getList(JSONArray jsonArray) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object, and then the
            // whole list fails.
            list.add(toMap(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null is stored as JSONObject.NULL, not as Java null.
            map.put(key, jsonObject.get(key));
        }
        return map;
    }
}
