/*
 * Wraps one shared Gson instance and turns JSON syntax errors into a null result after printing
 * them.
 */
package com.quanoto.hengji.support.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Json解析工具
 */
public class JsonUtil {

    /**
     * Gson is thread-safe, so one static instance serves every call.
     */
    private static final Gson gson = new Gson();

    /**
     * Gson also returns null for null or empty input, so callers get null in those cases as well.
     */
    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * type must describe a List, for example a TypeToken's getType(); the element type is not
     * checked here.
     */
    public static List<?> parseJsonToList(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
