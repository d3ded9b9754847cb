/*
 * Shows a map with a vehicle's latest tracked position and a store's position, and labels the
 * vehicle with its distance to the store. initData builds the track entity name from the vehicle
 * number and ship bill number, and takes the store point from intent coordinates when both are
 * non-zero. initViews sets up the map SDK, the trace client and the shared map helper. onResume
 * geocodes the store address if no point is known and starts a handler loop that asks for the
 * position every 10 seconds; onPause stops it. Results reach the two listeners built in
 * initListener, which record the point in CurrentLocation and storage and redraw the markers and
 * distance label.
 */
package com.hd123.tms.zjlh.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TraceLocation;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.http.rest.Cases.BasicCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Vehicle.StoreAddress;
import com.hd123.tms.zjlh.model.store.GeoCodeResult;
import com.hd123.tms.zjlh.util.NetworkUtil;
import com.hd123.tms.zjlh.util.map.BitmapUtil;
import com.hd123.tms.zjlh.util.map.CommonUtil;
import com.hd123.tms.zjlh.util.map.CurrentLocation;
import com.hd123.tms.zjlh.util.map.MapUtil;

public class LocationMap extends BaseDetailActivity {
    /**
     * Trace client made in initViews; every position query and stopRealTimeLoc go through it, so
     * initViews must run before onResume.
     */
    public LBSTraceClient mClient = null;
    private MapView mapView;
    private MapUtil mapUtil = null;
    /**
     * Store position; null until it comes from intent extras or geocoding, and while null no
     * distance label is drawn.
     */
    private LatLng currentStorePoint;
    /**
     * Built as "<vehicleNum>-<shipBillNumber>" in initData; the entity whose latest point is
     * queried.
     */
    private String entityName;
    private TextView vehicleView;
    private TextView storeView;
    private StoreAddress storeAddress;
    private OnTraceListener traceListener = null;
    private OnTrackListener trackListener = null;
    private OnEntityListener entityListener = null;

    /**
     * Screen size in pixels, held in static fields, so every instance writes to the same values.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_location_map);
        mapView = (MapView) findViewById(R.id.map_view);
        mTitleBar.setTitle("当前位置");
        mTitleBar.setLeftVisible(true);

        // The listeners are built before the location loop can start, since the runnable passes
        // these fields as they stand at each tick.
        initListener();

        Context context = getApplicationContext();
        SDKInitializer.initialize(context);
        mClient = new LBSTraceClient(context);
        BitmapUtil.init();
        mapUtil = MapUtil.getInstance();
        mapUtil.init(mapView);
        vehicleView = new TextView(getApplicationContext());
        storeView = new TextView(getApplicationContext());
        getScreenSize();
    }

    private void geocodeStorePoint() {
        // With a point already known only the marker is drawn here; the store name label is added
        // only on the geocode success path.
        if (currentStorePoint != null) {
            mapUtil.addStoreMarker(currentStorePoint);
            return;
        }
        new BasicCase().getPoint(storeAddress.getAddress(), new HttpSubscriber<GeoCodeResult>() {
            @Override
            public void onFailure(String errorMsg, GeoCodeResult response) {
                Log.d("DEBUG_LOG_TAG", "获取门店坐标失败，" + response.getMessage());
            }

            @Override
            public void onSuccess(GeoCodeResult response) {
                // A status of 0 counts as success; any other value is logged and leaves
                // currentStorePoint null, so the next onResume geocodes again.
                if (response.getStatus() == 0) {
                    currentStorePoint = new LatLng(response.getResult().getLocation().getLat(), response.getResult().getLocation().getLng());
                    mapUtil.addStoreMarker(currentStorePoint);
                    storeView.setText(storeAddress.getStoreUuid());
                    mapUtil.addStoreText(storeView, currentStorePoint);
                    Log.d("DEBUG_LOG_TAG", "获取门店坐标：" + currentStorePoint.toString());
                } else {
                    Log.d("DEBUG_LOG_TAG", "获取门店坐标失败，" + response.getMessage());
                }
            }
        });
    }

    private void getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    private void getCurrentLocation(OnEntityListener entityListener, OnTrackListener trackListener) {
        // With a network, the server's latest point is asked for, with denoising and a radius
        // threshold of 100; without one, the real-time location is asked for instead. Answers
        // arrive in trackListener and entityListener respectively.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            LatestPointRequest request = new LatestPointRequest(CommonUtil.getTag(), 157092L, entityName);
            ProcessOption processOption = new ProcessOption();
            processOption.setNeedDenoise(true);
            processOption.setRadiusThreshold(100);
            request.setProcessOption(processOption);
            mClient.queryLatestPoint(request, trackListener);
        } else {
            mClient.queryRealTimeLoc(new LocRequest(157092L), entityListener);
        }
    }

    /**
     * Checked by the runnable before each query; clearing it ends the loop even when a post is
     * already queued.
     */
    private boolean isRealTimeRunning = true;

    /**
     * interval is in seconds; onResume passes 10, so a query runs at once and then about every
     * 10000 ms. Each call replaces realTimeLocRunnable, so stopRealTimeLoc removes only the newest
     * one's callbacks.
     */
    public void startRealTimeLoc(int interval) {
        isRealTimeRunning = true;
        realTimeLocRunnable = new RealTimeLocRunnable(interval);
        realTimeHandler.post(realTimeLocRunnable);
    }

    public void stopRealTimeLoc() {
        isRealTimeRunning = false;
        if (null != realTimeHandler && null != realTimeLocRunnable) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }
        mClient.stopRealTimeLoc();
    }

    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable realTimeLocRunnable = null;

    class RealTimeLocRunnable implements Runnable {
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {

            if (isRealTimeRunning) {
                getCurrentLocation(entityListener, trackListener);
                // Reposting itself is what forms the loop; the delay is interval * 1000 ms.
                realTimeHandler.postDelayed(this, interval * 1000);
            }
        }

    }

    /**
     * A Handler bound to the thread that creates the activity; it is used only to schedule the
     * runnable and adds no message handling of its own.
     */
    static class RealTimeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    private void initListener() {
        trackListener = new OnTrackListener() {
            @Override
            public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
                // A non-zero status, a missing point or a zero point is dropped, leaving the last
                // shown position as it was.
                if (latestPointResponse.getStatus() != 0) {
                    return;
                }
                LatestPoint latestPoint = latestPointResponse.getLatestPoint();
                if (latestPoint == null || CommonUtil.isZeroPoint(latestPoint.getLocation().getLatitude(), latestPoint.getLocation().getLongitude())) {
                    return;
                }
                LatLng currentLatLng = MapUtil.convertTrace2Map(latestPoint.getLocation());
                if (null == currentLatLng) {
                    return;
                }
                CurrentLocation.latitude = currentLatLng.latitude;
                CurrentLocation.longitude = currentLatLng.longitude;
                // Saved as "lat;lng" text under the "lastPoint" key.
                StorageMgr.set("lastPoint", CurrentLocation.latitude + ";" + CurrentLocation.longitude);
                if (null != mapUtil) {
                    //更新当前位置标注
                    mapUtil.updateStatus(currentLatLng,true);
                    // No distance is shown until the store point is known.
                    if (null == currentStorePoint) return;
                    double distance = DistanceUtil.getDistance(currentLatLng, currentStorePoint);
                    // Over 1000 m the distance is shown in kilometres rounded up, so 1200 m gives
                    // 2.0; otherwise in metres rounded up, so 350.2 m gives 351.0.
                    if (distance > 1000) {
                        vehicleView.setText("司机距您还有" + Math.ceil(distance / 1000) + "公里");
                    } else {
                        vehicleView.setText("司机距您还有" + Math.ceil(distance) + "米");
                    }
                    vehicleView.setTextColor(Color.RED);
                    mapUtil.addCurrentText(vehicleView, currentLatLng);
                }
            }
        };

        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation location) {

                // Same checks as the latest-point path; this path also records the fix time in
                // CurrentLocation.locTime.
                if (location.getStatus() != 0 || CommonUtil.isZeroPoint(location.getLatitude(), location.getLongitude())) {
                    return;
                }
                LatLng currentLatLng = MapUtil.convertTraceLocation2Map(location);
                if (null == currentLatLng) {
                    return;
                }
                CurrentLocation.locTime = CommonUtil.toTimeStamp(location.getTime());
                CurrentLocation.latitude = currentLatLng.latitude;
                CurrentLocation.longitude = currentLatLng.longitude;
                StorageMgr.set("lastPoint", CurrentLocation.latitude + ";" + CurrentLocation.longitude);
                if (null != mapUtil) {
                    mapUtil.updateStatus(currentLatLng,true);
                    if (null == currentStorePoint) return;
                    double distance = DistanceUtil.getDistance(currentLatLng, currentStorePoint);
                    // Here the label is always in metres, rounded up: 1200.4 m shows as 1201.0.
                    vehicleView.setText("司机距您还有" + Math.ceil(distance) + "米");
                    mapUtil.addCurrentText(vehicleView, currentLatLng);
                }
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Centering comes before the store lookup and the loop start.
        mapUtil.setCenter();
        geocodeStorePoint();
        // Started on every resume and stopped on every pause, so no position queries run while the
        // screen is hidden.
        startRealTimeLoc(10);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stopRealTimeLoc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String vehicleNum = intent.getStringExtra("vehicleNum");
        String shipBillNumber = intent.getStringExtra("shipBillNumber");
        entityName = vehicleNum + "-" + shipBillNumber;
        String storeName = intent.getStringExtra("storeName");
        String storeAddress = intent.getStringExtra("storeAddress");
        // A missing extra reads as 0; a point is kept only when both coordinates are non-zero,
        // otherwise the address is geocoded in onResume.
        double longitude = intent.getDoubleExtra("longitude", 0);
        double latitude = intent.getDoubleExtra("latitude", 0);
        if (longitude != 0 && latitude != 0) {
            currentStorePoint = new LatLng(latitude, longitude);
        }
        // The store name is held in the uuid field; geocodeStorePoint later shows it as the store
        // label.
        StoreAddress store = new StoreAddress();
        store.setAddress(storeAddress);
        store.setStoreUuid(storeName);
        this.storeAddress = store;
    }
}
