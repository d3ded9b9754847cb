package com.hd123.tms.zjlh.util;

import java.util.Collection;
import java.util.Map;

/**
 * 判空工具
 */
public class IsEmpty {

    /**
     * True for null, and for an empty string, collection or map.
     */
    public static boolean object(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return false;
    }

    /**
     * True for null, "" and a string of blanks.
     */
    public static boolean string(String s) {
        return s == null || s.trim().length() == 0;
    }
}
