/*
 * Both colours stay 0 until init() runs; MapUtil reads them when adding markers.
 */
package com.hd123.tms.zjlh.util.map;

import android.graphics.Color;

/**
 * 地图标注的样式：门店与车辆各一种颜色
 */
public class BitmapUtil {

    // 门店标注
    public static int bmStore;
    // 车辆（当前位置）标注
    public static int bmCurrent;

    public static void init() {
        bmStore = Color.rgb(0x33, 0x66, 0xcc);
        bmCurrent = Color.RED;
    }
}
