package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.location.DeviceLocation;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TraceLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu trace ("鹰眼") SDK's LBSTraceClient. There is no trace service here:
 * starting and stopping a trace and its gathering are answered with status {@link #SUCCESS} (or
 * {@link #NOT_STARTED} for gathering without a trace), and the latest point of any entity and the
 * real-time location are the device's own fix (see {@link DeviceLocation}); without one, or when
 * the fix is less accurate than the request's radius threshold, the answer has status
 * {@link #NO_LOCATION}. Every answer is delivered on the main thread.
 */
public class LBSTraceClient {
    public static final int SUCCESS = 0;
    public static final int NO_LOCATION = 1;
    public static final int NOT_STARTED = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object realTimeToken = new Object();
    private Trace trace;
    private boolean gathering;

    public LBSTraceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The listener is never asked: no points are gathered or uploaded.
     */
    public void setOnCustomAttributeListener(OnCustomAttributeListener listener) {
    }

    /**
     * Seconds between gathered points and between uploads; not used, as no points are uploaded.
     */
    public void setInterval(int gatherInterval, int packInterval) {
    }

    public void startTrace(Trace trace, final OnTraceListener listener) {
        this.trace = trace;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartTraceCallback(SUCCESS, "success");
            }
        });
    }

    public void startGather(final OnTraceListener listener) {
        final boolean traced = trace != null;
        gathering = traced;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(traced ? SUCCESS : NOT_STARTED, traced ? "success" : "trace not started");
            }
        });
    }

    public void stopGather(final OnTraceListener listener) {
        final boolean wasGathering = gathering;
        gathering = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopGatherCallback(wasGathering ? SUCCESS : NOT_STARTED, wasGathering ? "success" : "not gathering");
            }
        });
    }

    public void stopTrace(Trace trace, final OnTraceListener listener) {
        this.trace = null;
        gathering = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceCallback(SUCCESS, "success");
            }
        });
    }

    public void queryLatestPoint(final LatestPointRequest request, final OnTrackListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location fix = usableFix(request.getProcessOption());
                if (fix == null) {
                    listener.onLatestPointCallback(new LatestPointResponse(NO_LOCATION, null));
                } else {
                    LatestPoint point = new LatestPoint(new LatLng(fix.getLatitude(), fix.getLongitude()));
                    listener.onLatestPointCallback(new LatestPointResponse(SUCCESS, point));
                }
            }
        });
    }

    /**
     * Answers once with the device's current fix; {@link #stopRealTimeLoc()} drops an answer not
     * yet delivered.
     */
    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Location fix = usableFix(null);
                if (fix == null) {
                    listener.onReceiveLocation(new TraceLocation(NO_LOCATION, "no location", 0, 0, null));
                } else {
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
                    listener.onReceiveLocation(new TraceLocation(SUCCESS, "success", fix.getLatitude(), fix.getLongitude(), time));
                }
            }
        }, realTimeToken, SystemClock.uptimeMillis());
    }

    public void stopRealTimeLoc() {
        handler.removeCallbacksAndMessages(realTimeToken);
    }

    private Location usableFix(ProcessOption option) {
        Location fix = DeviceLocation.last(context);
        if (fix != null && option != null && option.getRadiusThreshold() > 0
                && fix.hasAccuracy() && fix.getAccuracy() > option.getRadiusThreshold()) {
            return null;
        }
        return fix;
    }
}
