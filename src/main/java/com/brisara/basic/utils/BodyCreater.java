/*
 * Collects key/value pairs in insertion order and turns them, or any other object, into a JSON
 * request body through Gson, sent as application/json in UTF-8.
 */
package com.brisara.basic.utils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds a JSON request body: BodyCreater.getInstance().put(k, v)...create(), or create(object).
 */
public class BodyCreater {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    /**
     * A LinkedHashMap keeps the JSON fields in put order; putting a key twice keeps its first
     * place but the last value.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    public static BodyCreater getInstance() {
        return new BodyCreater();
    }

    public BodyCreater put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public RequestBody create() {
        return create(map);
    }

    public RequestBody create(Object object) {
        return RequestBody.create(JSON, GSON.toJson(object));
    }
}
