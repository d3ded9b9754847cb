package com.hd123.tms.zjlh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app: local storage and the server replies. Dates are written and read as
 * "yyyy-MM-dd HH:mm:ss" (BaseConstant.DATE_FORMAT_1).
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * null gives "null", which parse turns back into null.
     */
    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static <T> T parse(String json, Class<T> c) {
        return gson.fromJson(json, c);
    }
}
