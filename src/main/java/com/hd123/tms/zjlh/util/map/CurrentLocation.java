/*
 * Static state; both coordinates 0 mean no fix, as MapUtil.setCenter checks.
 */
package com.hd123.tms.zjlh.util.map;

/**
 * 车辆最近一次的位置（地图坐标）与定位时间
 */
public class CurrentLocation {

    // 定位时间（秒）
    public static long locTime = 0;
    public static double latitude = 0;
    public static double longitude = 0;
}
