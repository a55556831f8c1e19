/*
 * Serializes and parses JSON through one shared Gson instance; the Type overload handles generic
 * targets such as a list of beans described by a TypeToken.
 */
package com.common.unit.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private final static Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json,clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json,type);
    }

}
