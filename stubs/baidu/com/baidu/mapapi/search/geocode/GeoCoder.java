package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu search SDK's GeoCoder. There is no geocoding service here, so every
 * address is answered on the main thread with {@link GeoCodeResult#RESULT_NOT_FOUND}. The answer
 * goes to the listener set when it is delivered, so the listener may be set after geocode().
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(final GeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(new GeoCodeResult(GeoCodeResult.RESULT_NOT_FOUND,
                            "RESULT_NOT_FOUND: no geocoding service for " + option.address, null));
                }
            }
        });
        return true;
    }
}
