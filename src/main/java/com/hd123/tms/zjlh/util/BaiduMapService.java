/*
 * Tracks one delivery entity, named from vehicle and bill number, with the trace client, and asks
 * the TMS backend to remind each store once the vehicle comes within 1 km of it. initial must run
 * first, because startTrace uses the client and context it sets. startTrace starts tracing and
 * gathering, takes a wake lock and loads store coordinates; when they arrive, a one-minute poll
 * begins. Each poll asks for the latest point, and the answer sends reminders and removes the
 * reminded stores. stopTrace stops gathering, tracing and polling, clears the stores and releases
 * the lock; an empty store map also ends polling.
 */
package com.hd123.tms.zjlh.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.PushMessage;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vehicle.StorePoint;
import com.hd123.tms.zjlh.model.Vehicle.StorePoints;
import com.hd123.tms.zjlh.util.map.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @describe: 百度鹰眼
 */
public class BaiduMapService {
    /**
     * Single shared instance, made on the first getInstance call and kept for the life of the
     * process.
     */
    private static BaiduMapService instance = null;

    //鹰眼服务ID
    private static final long SERVICE_ID = 0L;

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static BaiduMapService getInstance() {
        if (instance == null) {
            synchronized (BaiduMapService.class) {
                if (instance == null) {
                    instance = new BaiduMapService();
                }
            }
        }
        return instance;
    }


    /**
     * Set by initial and read by acquireWakeLock to reach PowerManager.
     */
    private Context context;
    private OnTrackListener trackListener = null;//鹰眼监听事件
    private LBSTraceClient mClient = null;//鹰眼监听客户端
    private Trace trace = null;//鹰眼轨迹
    private PowerManager.WakeLock mWakeLock = null;//保持前台唤醒
    private OnTraceListener traceListener;//鹰眼监听
    private OnCustomAttributeListener customAttributeListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, that is,
     * the thread that first calls getInstance, so polling runs there.
     */
    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable realTimeLocRunnable;
    /**
     * Store target-node uuid to coordinates for the current trip. A store leaves the map once it
     * is reminded, and polling stops when the map is empty.
     */
    private Map<String, LatLng> storeLatLng = new HashMap<>();
    /**
     * Read by RealTimeLocRunnable before each tick; clearing it stops the self-rescheduling loop.
     */
    private boolean isRealTimeRunning;
    /**
     * True from the end of startTrace until stopTrace completes; together with entityName it
     * decides whether startTrace returns early or restarts.
     */
    private boolean isGather = false;
    private String taskId;
    private String vehicleNum;
    private String entityName;
    /**
     * Set when a query is sent and cleared on every callback path, so a slow answer makes the next
     * tick skip instead of stacking queries.
     */
    private boolean isReminding = false;//是否正在查询位置并调用TMS的到店提醒接口


    /**
     * 初始化鹰眼服务以及监听器
     */
    public void initial(Context context) {
        // Later calls return here, so the client and listeners are built once and a later context
        // is ignored.
        if (mClient != null) return;



        Log.d("DEBUG_LOG_TAG", "创建百度鹰眼服务");

        // Listeners are created before the client so customAttributeListener is non-null when it
        // is registered.
        initListener();
        this.context = context;

        //百度地图初始化
        SDKInitializer.initialize(context);
        mClient = new LBSTraceClient(context);
        // 设置自定义属性回调接口
        mClient.setOnCustomAttributeListener(customAttributeListener);
        //配置位置定位时间间隔(秒)和位置打包时间间隔(秒)
        mClient.setInterval(30, 60);
    }

    /*
     * 定义监听
     * */
    private void initListener() {
        trackListener = new OnTrackListener() {
            /**
             * 查询我的实时位置(当前位置)回调函数
             * @param response
             * 返回结果
             */
            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
                // A non-zero status is a failed query; the flag is still cleared so the next tick
                // can ask again.
                if (response.getStatus() != 0) {
                    isReminding = false;
                    return;
                }
                LatestPoint point = response.getLatestPoint();
                // A null point, or one CommonUtil.isZeroPoint flags, is skipped without any
                // reminder.
                if (point != null && !CommonUtil.isZeroPoint(point.getLocation().getLatitude(), point.getLocation().getLongitude())) {
                    LatLng currentLatLng = new LatLng(point.getLocation().getLatitude(),
                            point.getLocation().getLongitude());

                    // Uuids are collected and removed after the loop, because removing from a
                    // HashMap while iterating its keySet throws ConcurrentModificationException.
                    List<String> remindStoreUuids = new ArrayList<>();
                    for (String storeUuid : storeLatLng.keySet()) {
                        LatLng storePoint = storeLatLng.get(storeUuid);
                        double distance = DistanceUtil.getDistance(currentLatLng, storePoint);

                        // Example: a store 850 m away gets a reminder and is dropped from the map;
                        // one 1200 m away stays for the next poll.
                        if (distance < 1000) {//距离门店1公里提醒
                            remindStoreUuids.add(storeUuid);

                            TMSCase tmsCase = new TMSCase();

                            // Both outcomes are ignored, and the store is removed either way, so a
                            // failed reminder is not sent again.
                            tmsCase.remindStoreReceive(storeUuid, vehicleNum,
                                    distance, taskId, new HttpSubscriber<ActionResult>() {
                                @Override
                                public void onSuccess(ActionResult response) {
                                }

                                @Override
                                public void onFailure(String errorMsg, ActionResult response) {
                                }
                            });
                        }
                    }

                    for (String storeUuid : remindStoreUuids) {
                        storeLatLng.remove(storeUuid);
                    }
                    isReminding = false;
                } else {
                    isReminding = false;
                }
            }
        };
        // Every callback only logs; nothing here changes state.
        traceListener = new OnTraceListener() {
            // 绑定服务回调接口
            public void onBindServiceCallback(int errorNo, String message) {
                Log.d("DEBUG_LOG_TAG", "绑定服务：" + String.valueOf(errorNo) + message);
            }

            // 开启服务回调接口
            public void onStartTraceCallback(int errorNo, String message) {
                Log.d("DEBUG_LOG_TAG", "开启轨迹服务：" + String.valueOf(errorNo) + message);
            }

            // 停止服务回调接口
            public void onStopTraceCallback(int errorNo, String message) {
                Log.d("DEBUG_LOG_TAG", "停止轨迹服务：" + String.valueOf(errorNo) + message);
            }

            // 开启采集回调接口
            public void onStartGatherCallback(int errorNo, String message) {
                Log.d("DEBUG_LOG_TAG", "开始采集位置：" + String.valueOf(errorNo) + message);
            }

            // 停止采集回调接口
            public void onStopGatherCallback(int errorNo, String message) {
                Log.d("DEBUG_LOG_TAG", "停止采集位置：" + String.valueOf(errorNo) + message);
            }

            // 推送回调接口
            public void onPushCallback(byte messageType, PushMessage pushMessage) {
                Log.d("DEBUG_LOG_TAG", "push");
            }

            // 初始化成功的回调接口
            public void onInitBOSCallback(int errorNo, String message) {
            }

        };
        // Both callbacks return an empty map, so no custom attributes are attached to gathered
        // points.
        customAttributeListener = new OnCustomAttributeListener() {
            public Map<String, String> onTrackAttributeCallback() {
                return new HashMap<>();
            }

            @Override
            public Map onTrackAttributeCallback(long locTime) {
                return new HashMap<>();
            }
        };
    }

    /**
     * 开启鹰眼服务以及记录实时位置
     *
     * @param vehicleNum
     * @param shipBillNumber
     */
    public void startTrace(String vehicleNum, String shipBillNumber, String taskId) {
        // Example: vehicle "A1" and bill "B2" give "A1-B2", which names the trace and every later
        // latest-point query.
        String entityName = vehicleNum + "-" + shipBillNumber;
        if (isGather && entityName.equals(this.entityName)) { //是同一辆车且已经在地图跟踪了不需要继续跟踪
            return;
        }
        // A different entity while gathering: the old trace, its stores and the wake lock are
        // stopped before the new trace starts.
        if (isGather && !entityName.equals(this.entityName)) {//切换了另一辆车先要停止原来的跟踪任务
            stopTrace();
        }
        // Fields are set before the trace and the store request so that callbacks and the entity
        // check in onSuccess see the new trip.
        this.vehicleNum = vehicleNum;
        this.taskId = taskId;
        this.entityName = entityName;
        trace = new Trace(SERVICE_ID, entityName, false);

        mClient.startTrace(trace, traceListener);
        // 开启采集
        mClient.startGather(traceListener);
        //前台锁屏
        acquireWakeLock();
        //获取当前门店对应坐标
        TMSCase tmsCase = new TMSCase();
        // Store points arrive asynchronously and fill storeLatLng only on success. A null response,
        // a failure, or a reply for an entity no longer traced leaves the map unchanged. Polling
        // starts once they are in, since an empty map ends it.
        tmsCase.getStorePoints(taskId, new HttpSubscriber<StorePoints>() {
            @Override
            public void onSuccess(StorePoints response) {
                if (!isGather || !entityName.equals(BaiduMapService.this.entityName)) return;//已停止或已切换跟踪
                if (response != null) {
                    for (StorePoint storePoint : response.getPoints()) {
                        LatLng latLng = new LatLng(storePoint.getLatitude(), storePoint.getLongitude());
                        storeLatLng.put(storePoint.getTargetNodeUuid(), latLng);
                    }
                }
                //开始实时定位
                startRealTimeLoc();
            }

            @Override
            public void onFailure(String errorMsg, StorePoints response) {
            }
        });
        Log.d("DEBUG_LOG_TAG", "开始追踪");
        // Set last, after the trace, gathering and store request have been started.
        this.isGather = true;
    }


    /**
     * 查询实时位置
     */
    private void getCurrentLocation() {
        // At most one latest-point query is outstanding at a time.
        if (isReminding) return;//已经在查询中
        // Polling is stopped once every store is reminded or none were loaded. This call still
        // sends one query, and the reposted runnable then does nothing because the flag is false.
        if (storeLatLng.isEmpty()) stopRealTimeLoc();
        // 创建最新位置查询请求
        LatestPointRequest request = new LatestPointRequest(CommonUtil.getTag(), SERVICE_ID, entityName);
        // 设置需要去燥
        ProcessOption processOption = new ProcessOption();
        // The service denoises and applies a 100 radius threshold before choosing the latest
        // point.
        processOption.setNeedDenoise(true);
        // 设置精度过滤
        processOption.setRadiusThreshold(100);
        request.setProcessOption(processOption);

        // 发起位置查询请求
        mClient.queryLatestPoint(request, trackListener);
        // Cleared again in onLatestPointCallback.
        isReminding = true;
    }

    /**
     * 开启实时定位，每隔1分钟查询当前位置并且判断是否离所有门店是否超过一公里
     */
    public void startRealTimeLoc() {
        // Must be true before posting, since the runnable checks it first.
        isRealTimeRunning = true;

        // stopRealTimeLoc removes only the runnable stored in this field.
        realTimeLocRunnable = new RealTimeLocRunnable();
        realTimeHandler.post(realTimeLocRunnable);
    }

    /**
     * 停止实时定位
     */
    public void stopRealTimeLoc() {
        isRealTimeRunning = false;
        // The null checks cover a stop before any start.
        if (realTimeHandler != null && realTimeLocRunnable != null) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }

        // Also stops the client's own real-time location, not only the handler loop.
        mClient.stopRealTimeLoc();
    }


    /**
     * 结束轨迹停止跟踪
     */
    public void stopTrace() {
        // Gathering is stopped before the trace itself.
        try {
            // 停止采集
            mClient.stopGather(traceListener);
            // 停止轨迹服务
            mClient.stopTrace(trace, traceListener);
            // Polling is stopped only if it is running. isGather is reset and the stores of the
            // trip dropped only when both stop calls return normally.
            if (isRealTimeRunning) stopRealTimeLoc();
            isGather = false;
            storeLatLng.clear();
        } catch (Exception ex) {
            Log.d("DEBUG_LOG_TAG", ex.getMessage() != null ? ex.getMessage() : ex.toString());
        } finally {
            // In finally, so the lock is released even when a stop call throws.
            releaseWakeLock();
        }
        Log.d("DEBUG_LOG_TAG", "结束追踪");
    }



    /**
     * 获取电源管理器对象
     */
    private void acquireWakeLock() {
        // A held lock is reused, so restarting without a stop never acquires a second one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; the tag is this
            // class's canonical name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * The field is nulled so the next acquire makes a fresh lock and a second release does
     * nothing.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Adds nothing to Handler; it is used only to post and remove runnables.
     */
    static class RealTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Inner class so it can read the service's fields; it reschedules itself every 60000 ms (one
     * minute) while isRealTimeRunning holds.
     */
    class RealTimeLocRunnable implements Runnable {
        @Override
        public void run() {
            if (isRealTimeRunning) {
                //周期性实时查询
                getCurrentLocation();
                // 定时调用
                realTimeHandler.postDelayed(this,
                        60000L);
            }
        }
    }

}
