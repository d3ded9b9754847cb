/*
 * Keeps the latest device position in a static field. getInstance creates and starts the single
 * location client, the listener replaces myLocation on each valid fix, and getMyLocation reads
 * that field without touching the client. getMyLocation can be called before getInstance but then
 * only returns the initial point.
 */
package com.hd123.tms.zjlh.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hd123.tms.zjlh.util.map.CommonUtil;

/**
 * 百度定位单例：应用启动时开始定位，每 10 秒更新一次当前位置（bd09ll）。
 * 还没有定位结果时 getMyLocation() 返回 0,0。
 */
public class LocationUtils {

    private static LocationUtils instance;
    /**
     * Replaced by a new immutable MyLocation on each fix, never mutated, so one getMyLocation call
     * never mixes the latitude of one fix with the longitude of another.
     */
    private static MyLocation myLocation = new MyLocation(0, 0);

    public LocationClient mLocationClient;

    private LocationUtils(Context context) {
        // The application context keeps the long-lived client from holding an activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // 无效定位不覆盖上一次的位置
                if (CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                    return;
                }
                myLocation = new MyLocation(location.getLatitude(), location.getLongitude());
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Synchronized so two first calls cannot create two clients. Only the first caller's context
     * is used; later contexts are ignored.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    public static MyLocation getMyLocation() {
        return myLocation;
    }

    public static class MyLocation {
        private final double latitude;
        private final double longitude;

        public MyLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
