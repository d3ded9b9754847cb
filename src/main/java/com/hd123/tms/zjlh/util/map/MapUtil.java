/*
 * Single instance holding the current MapView and up to four overlays: store marker, store text,
 * vehicle marker and vehicle text. Each add or update call creates its overlay on its first call
 * after init, then moves or rewrites that same overlay, so each exists at most once per map. init
 * must run first, since mapView is null until then.
 */
package com.hd123.tms.zjlh.util.map;

import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.TraceLocation;

/**
 * 地图单例：门店标注与名称、车辆标注与距离文字。每次 init 换成新的地图，标注重新添加。
 */
public class MapUtil {

    private static MapUtil INSTANCE = new MapUtil();

    private MapView mapView;
    private MapView.Overlay storeMarker;
    private MapView.Overlay storeText;
    private MapView.Overlay currentMarker;
    private MapView.Overlay currentText;

    private MapUtil() {
    }

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    public void init(MapView view) {
        // Overlays from an earlier map are dropped rather than moved, so the next add calls create
        // new ones on this view.
        mapView = view;
        storeMarker = null;
        storeText = null;
        currentMarker = null;
        currentText = null;
    }

    /**
     * 以车辆最近的位置为中心；还没有位置时显示全部标注
     */
    public void setCenter() {
        if (CommonUtil.isZeroPoint(CurrentLocation.latitude, CurrentLocation.longitude)) {
            mapView.setCenter(null);
        } else {
            mapView.setCenter(new LatLng(CurrentLocation.latitude, CurrentLocation.longitude));
        }
    }

    public void addStoreMarker(LatLng point) {
        if (storeMarker == null) {
            storeMarker = mapView.addMarker(point, BitmapUtil.bmStore);
        } else {
            storeMarker.setPosition(point);
        }
    }

    public void addStoreText(TextView view, LatLng point) {
        storeText = showText(storeText, view, point);
    }

    /**
     * 更新车辆标注的位置
     */
    public void updateStatus(LatLng currentPoint, boolean showMarker) {
        // With showMarker false the vehicle marker is neither added nor moved; an existing one
        // stays where it was.
        if (!showMarker) {
            return;
        }
        if (currentMarker == null) {
            currentMarker = mapView.addMarker(currentPoint, BitmapUtil.bmCurrent);
        } else {
            currentMarker.setPosition(currentPoint);
        }
    }

    public void addCurrentText(TextView view, LatLng point) {
        currentText = showText(currentText, view, point);
    }

    private MapView.Overlay showText(MapView.Overlay overlay, TextView view, LatLng point) {
        // Text and colour are copied from the TextView at call time; later changes to it show only
        // on the next call.
        String text = view.getText().toString();
        if (overlay == null) {
            return mapView.addText(text, view.getCurrentTextColor(), point);
        }
        overlay.setText(text);
        overlay.setColor(view.getCurrentTextColor());
        overlay.setPosition(point);
        return overlay;
    }

    public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng traceLatLng) {
        // Copies latitude and longitude unchanged; no coordinate conversion is applied.
        return new LatLng(traceLatLng.getLatitude(), traceLatLng.getLongitude());
    }

    public static LatLng convertTraceLocation2Map(TraceLocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
