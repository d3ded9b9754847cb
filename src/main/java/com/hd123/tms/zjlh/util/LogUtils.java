/*
 * Static per-level log switches; all start false, as Java booleans default to false.
 */
package com.hd123.tms.zjlh.util;

/**
 * 日志开关，按级别
 */
public class LogUtils {
    public static boolean allowV;
    public static boolean allowD;
    public static boolean allowI;
    public static boolean allowW;
    public static boolean allowE;
}
