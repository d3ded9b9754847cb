package com.hd123.tms.zjlh.util;

/**
 * 判空工具
 */
public class IsEmpty {

    public static boolean object(Object o) {
        return o == null;
    }

    /**
     * True for null, "" and a string of blanks.
     */
    public static boolean string(String s) {
        return s == null || s.trim().length() == 0;
    }
}
