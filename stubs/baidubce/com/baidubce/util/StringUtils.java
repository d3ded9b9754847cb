package com.baidubce.util;

/**
 * Stand-in for StringUtils of the Baidu BCE client (no served com.baidubce artifact holds it):
 * only the member the app calls.
 */
public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
