/*
 * Static helpers for map and trace code: a request counter, a test for an unset point and a
 * time-string parser.
 */
package com.hd123.tms.zjlh.util.map;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轨迹与地图的公共方法
 */
public class CommonUtil {

    private static AtomicInteger mSequenceGenerator = new AtomicInteger();

    /**
     * 请求标识，每次加一
     */
    public static int getTag() {
        // Atomic, so callers on any thread get distinct values; the first call returns 1.
        return mSequenceGenerator.incrementAndGet();
    }

    /**
     * 经纬度都为 0 的点是无效定位
     */
    public static boolean isZeroPoint(double latitude, double longitude) {
        return Math.abs(latitude) < 0.000001 && Math.abs(longitude) < 0.000001;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为时间戳（秒），无法识别时为 0
     */
    public static long toTimeStamp(String time) {
        try {
            // Parsed in the device's default time zone; dividing the milliseconds by 1000 drops
            // them to whole seconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
