/*
 * Tracks a delivery entity with the trace client and asks the TMS backend to remind each store
 * when the vehicle is within 1 km, keeping trip state in StorageMgr global storage instead of
 * fields. init builds the client and listeners once and must precede startTrace. startTrace stores
 * the entity name, vehicle number and task id, starts tracing and gathering, geocodes each store
 * address into the "storePoint" map, and posts a location query every 10 seconds on the main
 * looper. Each answer reaches entityListener, which compares the position with the stored points,
 * skips uuids in "remindedStores", and records each store it reminds. stopTrace stops everything,
 * releases the wake lock and clears both storage keys.
 */
package com.hd123.tms.zjlh.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.AddEntityResponse;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.baidubce.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.hd123.tms.zjlh.cmp.StorageMgr;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vehicle.StoreAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * @describe: 百度鹰眼
 */
public class BaiduYingYanTool {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static BaiduYingYanTool instance = null;

    //鹰眼服务ID
    private static final long SERVICE_ID = 0L;

    /**
     * The outer check skips locking once the instance exists; the inner check keeps two racing
     * threads from both creating one.
     */
    public static BaiduYingYanTool getInstance() {
        if (instance == null) {
            synchronized (BaiduYingYanTool.class) {
                if (instance == null) {
                    instance = new BaiduYingYanTool();
                }
            }
        }
        return instance;
    }

    /**
     * Set by init; acquireWakeLock reads it to get PowerManager.
     */
    private Context context;
    private LBSTraceClient mClient = null;//鹰眼监听客户端
    private Trace trace = null;//鹰眼轨迹
    /**
     * getTag draws from it, giving 1, 2, 3 and so on across calls.
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();
    private PowerManager.WakeLock mWakeLock = null;//保持前台唤醒
    private OnTraceListener traceListener;//鹰眼监听
    private OnCustomAttributeListener customAttributeListener;
    private OnEntityListener entityListener;//鹰眼实时获取位置
    /**
     * Bound to the main looper, so the polling runnable runs on the main thread whichever thread
     * calls startTrace.
     */
    private Handler realTimeHandler = new Handler(Looper.getMainLooper());
    /**
     * Asks for the real-time location once per gather interval (10 seconds), answered to
     * entityListener, until stopTrace removes it.
     */
    private Runnable realTimeLocRunnable = new Runnable() {
        @Override
        public void run() {
            mClient.queryRealTimeLoc(new LocRequest(SERVICE_ID), entityListener);
            realTimeHandler.postDelayed(this, 10000L);
        }
    };


    /**
     * Private, so instances come only from getInstance.
     */
    private BaiduYingYanTool() {
    }

    /**
     * 计算配送门店的地址
     */
    private void caluateStorePoint(List<StoreAddress> storeAdds) {
        // Each address gets its own GeoCoder and listener; the final storeAdd lets the listener
        // know which store its result belongs to.
        for (final StoreAddress storeAdd : storeAdds) {
            GeoCoder geoCoder = GeoCoder.newInstance();
            GeoCodeOption option = new GeoCodeOption();
            option.address(storeAdd.getAddress());
            geoCoder.geocode(option);
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geocode) {
                    // Status 0 is success; any other result is only logged and that store gets no
                    // coordinates.
                    if (geocode.status == 0) {
                        LatLng storePoint = geocode.getLocation();
                        // The first result creates the map, and each later one reads it back, adds
                        // its store and writes it again. Example: stores A then B give {A} and
                        // then {A, B}.
                        if (StorageMgr.get("storePoint", Map.class, StorageMgr.LEVEL_GLOBAL) == null) {
                            Map<String, LatLng> stroePoints = new HashMap<>();
                            stroePoints.put(storeAdd.getStoreUuid(), storePoint);
                            StorageMgr.set("storePoint", stroePoints, StorageMgr.LEVEL_GLOBAL);
                        } else {
                            Map<String, LatLng> stroePoints = (Map<String, LatLng>) StorageMgr
                                    .get("storePoint", Map.class, StorageMgr.LEVEL_GLOBAL);
                            stroePoints.put(storeAdd.getStoreUuid(), storePoint);
                            StorageMgr.set("storePoint", stroePoints, StorageMgr.LEVEL_GLOBAL);
                        }
                        Log.d("DEBUG_LOG_TAG", "获取门店坐标：" + storePoint.toString());
                    }else{
                        Log.d("DEBUG_LOG_TAG", "获取门店坐标失败，"+geocode.error);
                    }

                }

                /**
                 * 反地理编码查询结果回调函数
                 *
                 * @param result 反地理编码查询结果
                 */
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(listener);
        }
    }

    /**
     * 初始化鹰眼服务以及监听器
     */
    public void init(Context context) {
        // Repeat calls return here before the context check, so only the first call needs a
        // non-null context.
        if (mClient != null) return;
        Log.d("DEBUG_LOG_TAG", "百度鹰眼初始化");
        // Thrown before any field is set, so a failed call can be retried.
        if (context == null) throw new IllegalArgumentException("context不能为空！");

        this.context = context;

        // Listeners are created before the client, so customAttributeListener is set on it and
        // traceListener exists when tracing begins.
        initListener();

        //百度地图初始化
        SDKInitializer.initialize(context);
        // The interval set on the next call (10 s) matches the period of realTimeLocRunnable.
        mClient = new LBSTraceClient(context);
        // 设置自定义属性回调接口
        mClient.setOnCustomAttributeListener(customAttributeListener);
        //配置位置定位时间间隔(秒)和位置打包时间间隔(秒)
        mClient.setInterval(10, 60);
    }

    /*
     * 定义监听
     * */
    private void initListener() {
        // Receives the answers to queryRealTimeLoc sent by realTimeLocRunnable.
        entityListener = new OnEntityListener() {
            @Override
            public void onReceiveLocation(TraceLocation entityLocation) {
                // A failed fix is logged and the tick skipped; the next tick tries again.
                if (entityLocation.getStatus() != 0) {
                    Log.d("DEBUG_LOG_TAG", "百度鹰眼实时定位失败，" + entityLocation.getStatus() + ":" + entityLocation.getMessage());
                    return;
                }
                LatLng currentLatLng = new LatLng(entityLocation.getLatitude(),
                        entityLocation.getLongitude());
                // Read back with the value type, so each stored point is a LatLng again.
                Map<String, LatLng> storePoints = GsonUtil.getGson().fromJson(StorageMgr.get("storePoint",
                        StorageMgr.LEVEL_GLOBAL), new TypeToken<Map<String, LatLng>>() {}.getType());
                // 门店坐标尚未获取到
                if (storePoints == null) return;
                // Kept in storage across ticks, so each store is reminded at most once per trace;
                // stopTrace clears it.
                List<String> remindedStores = (List<String>) StorageMgr.get("remindedStores", List.class, StorageMgr.LEVEL_GLOBAL);
                for (String storeUuid : storePoints.keySet()) {
                    if (remindedStores != null && remindedStores.contains(storeUuid)) continue;
                    LatLng storePoint = storePoints.get(storeUuid);

                    double distance = DistanceUtil.getDistance(currentLatLng, storePoint);
                    // Example: a store 600 m away is reminded and recorded; one 1500 m away is
                    // checked again next tick.
                    if (distance < 1000) {//距离门店1公里提醒
                        TMSCase tmsCase = new TMSCase();
                        // Vehicle number and task id come from storage, where startTrace wrote
                        // them.
                        tmsCase.remindStoreReceive(storeUuid,
                                StorageMgr.get("vehicleNum", StorageMgr.LEVEL_GLOBAL), distance,
                                StorageMgr.get("taskId", StorageMgr.LEVEL_GLOBAL),
                                new HttpSubscriber<ActionResult>() {
                                    @Override
                                    public void onSuccess(ActionResult response) {
                                    }

                                    @Override
                                    public void onFailure(String error, ActionResult response) {
                                        //不处理
                                    }
                                });
                        // The list is created on the first reminder and saved after each add, so
                        // the next tick skips the store even if a later store in this loop fails.
                        if (remindedStores == null) remindedStores = new ArrayList<>();
                        remindedStores.add(storeUuid);
                        StorageMgr.set("remindedStores", remindedStores, StorageMgr.LEVEL_GLOBAL);
                    }
                }
            }

            @Override
            public void onAddEntityCallback(AddEntityResponse addEntityResponse) {
                // Only logs; a failed entity add does not stop tracking.
                if (addEntityResponse.getStatus() != 0) {
                    Log.d("DEBUG_LOG_TAG", "百度鹰眼新增entity失败，" + addEntityResponse.getStatus() + ":" + addEntityResponse.getMessage());
                } else {
                    Log.d("DEBUG_LOG_TAG", "百度鹰眼新增entity");
                }
            }
        };
        // All callbacks log or do nothing; none changes state.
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
            }

            // 初始化成功的回调接口
            public void onInitBOSCallback(int errorNo, String message) {
            }

        };
        // Both callbacks return an empty map, so gathered points carry no custom attributes.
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
     * 开启鹰眼服务
     *
     * @param vehicleNum
     * @param shipBillNumber
     */
    public void startTrace(String vehicleNum, String shipBillNumber,
                           List<StoreAddress> storeAdds, String taskId) {
        // A name part that StringUtils.isEmpty reports as empty throws before any state changes.
        if (StringUtils.isEmpty(vehicleNum) || StringUtils.isEmpty(shipBillNumber)) {
            throw new IllegalArgumentException("轨迹名称不能为空！");
        }
        // The same vehicle and bill as the current trace return early. A different pair stops the
        // current trace first, so its stores and reminders are dropped, then builds a new trace.
        if (trace != null && trace.getEntityName().equals(vehicleNum + "-" + shipBillNumber))
            return;
        if (trace != null) stopTrace();
        // The entity name is written first and then read back from storage to build the Trace.
        StorageMgr.set("entityName", vehicleNum + "-" + shipBillNumber, StorageMgr.LEVEL_GLOBAL);
        StorageMgr.set("vehicleNum", vehicleNum, StorageMgr.LEVEL_GLOBAL);
        StorageMgr.set("taskId", taskId, StorageMgr.LEVEL_GLOBAL);
        trace = new Trace(SERVICE_ID, StorageMgr.get("entityName", StorageMgr.LEVEL_GLOBAL), false);
        // The trace starts, then gathering, both reporting to traceListener.
        mClient.startTrace(trace, traceListener);
        // 开启采集
        mClient.startGather(traceListener);

        // Geocoding is asynchronous; until results arrive, ticks find no stored points and return
        // early.
        caluateStorePoint(storeAdds);//计算门店坐标
        // Runs once at once, then every 10 s until stopTrace removes it.
        realTimeHandler.post(realTimeLocRunnable);//开始实时定位
        // Taken after tracing starts and released in stopTrace.
        acquireWakeLock();
        Log.d("DEBUG_LOG_TAG", "开始追踪");
    }

    /**
     * 请求标识
     *
     * @return tag
     */
    private int getTag() {
        // Atomic, so concurrent callers never share a tag.
        return mSequenceGenerator.incrementAndGet();
    }


    /**
     * 结束轨迹
     */
    public void stopTrace() {
        // Gathering is stopped before the trace, then the polling loop and the client's real-time
        // location.
        try {
            // 停止采集
            mClient.stopGather(traceListener);
            // 停止轨迹服务
            mClient.stopTrace(trace, traceListener);
            // 停止实时定位; with no trace left, the same vehicle and bill can start again.
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
            mClient.stopRealTimeLoc();
            // With no trace left, the same vehicle and bill can start again.
            trace = null;

            // Reached only when every call above returns normally.
            releaseWakeLock();
        } catch (Exception ex) {
            Log.d("DEBUG_LOG_TAG", ex.getMessage() != null ? ex.getMessage() : ex.toString());
        }
        // Outside the try, so store points and reminders are cleared even after an exception, and
        // the next trip starts without old data.
        StorageMgr.set("storePoint", null, StorageMgr.LEVEL_GLOBAL);
        StorageMgr.set("remindedStores", null, StorageMgr.LEVEL_GLOBAL);
        Log.d("DEBUG_LOG_TAG", "结束追踪");
    }


    /**
     * 获取电源管理器对象
     */
    private void acquireWakeLock() {
        // A held lock is reused, so a restart without stopTrace does not acquire a second one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off; the tag is the
            // class's canonical name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Nulling the field lets the next acquire create a new lock and makes a repeat release do
     * nothing.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
