package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView. It has no tiles: it draws the markers (dots) and texts
 * (labels in a bubble) it is given on a plain background, around a centre, at a scale that fits
 * them all (at least 1 km across).
 */
public class MapView extends View {
    private static final int BACKGROUND = 0xFFE8ECE4;
    private static final double METRES_PER_DEGREE = 111195;
    private static final double MIN_HALF_SPAN = 500;

    /**
     * A marker or a text shown on the map. Changing it redraws the map.
     */
    public class Overlay {
        private final boolean text;
        private LatLng position;
        private int color;
        private String label;

        Overlay(boolean text, LatLng position, int color, String label) {
            this.text = text;
            this.position = position;
            this.color = color;
            this.label = label;
        }

        public boolean isText() {
            return text;
        }

        public void setPosition(LatLng position) {
            this.position = position;
            invalidate();
        }

        public void setColor(int color) {
            this.color = color;
            invalidate();
        }

        public String getText() {
            return label;
        }

        public void setText(String label) {
            this.label = label;
            invalidate();
        }
    }

    private final List<Overlay> overlays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LatLng center;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Adds a dot of the given colour at the position.
     */
    public Overlay addMarker(LatLng position, int color) {
        return add(new Overlay(false, position, color, null));
    }

    /**
     * Adds a label in a bubble just above the position, its text in the given colour.
     */
    public Overlay addText(String text, int color, LatLng position) {
        return add(new Overlay(true, position, color, text));
    }

    /**
     * Puts the position in the middle of the view; null centres on what is shown.
     */
    public void setCenter(LatLng center) {
        this.center = center;
        invalidate();
    }

    /**
     * What the map shows, markers and texts in the order they were added.
     */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    /**
     * The screen's lifecycle, forwarded as the SDK asks; nothing to pause or release here, as the
     * stand-in holds no native map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private Overlay add(Overlay overlay) {
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        List<Overlay> shown = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay.position != null) {
                shown.add(overlay);
            }
        }
        LatLng middle = center != null ? center : middleOf(shown);
        if (middle == null) {
            return;
        }
        double lngScale = Math.cos(Math.toRadians(middle.latitude));
        double halfSpan = MIN_HALF_SPAN;
        for (Overlay overlay : shown) {
            halfSpan = Math.max(halfSpan, Math.abs(overlay.position.latitude - middle.latitude) * METRES_PER_DEGREE);
            halfSpan = Math.max(halfSpan, Math.abs(overlay.position.longitude - middle.longitude) * METRES_PER_DEGREE * lngScale);
        }
        float margin = 48 * density;
        double pixelsPerMetre = Math.max(1, Math.min(getWidth(), getHeight()) / 2f - margin) / halfSpan;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Dots first, so that no dot covers a label.
        for (int pass = 0; pass < 2; pass++) {
            for (Overlay overlay : shown) {
                if (overlay.text != (pass == 1)) {
                    continue;
                }
                float x = cx + (float) ((overlay.position.longitude - middle.longitude) * METRES_PER_DEGREE * lngScale * pixelsPerMetre);
                float y = cy - (float) ((overlay.position.latitude - middle.latitude) * METRES_PER_DEGREE * pixelsPerMetre);
                if (overlay.text) {
                    drawText(canvas, overlay, x, y);
                } else {
                    drawMarker(canvas, overlay, x, y);
                }
            }
        }
    }

    private static LatLng middleOf(List<Overlay> shown) {
        if (shown.isEmpty()) {
            return null;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Overlay overlay : shown) {
            minLat = Math.min(minLat, overlay.position.latitude);
            maxLat = Math.max(maxLat, overlay.position.latitude);
            minLng = Math.min(minLng, overlay.position.longitude);
            maxLng = Math.max(maxLng, overlay.position.longitude);
        }
        return new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
    }

    private void drawMarker(Canvas canvas, Overlay overlay, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlay.color);
        canvas.drawCircle(x, y, 8 * density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 8 * density, paint);
    }

    private void drawText(Canvas canvas, Overlay overlay, float x, float y) {
        String label = overlay.label == null ? "" : overlay.label;
        float pad = 6 * density;
        float width = paint.measureText(label);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float bottom = y - 12 * density;
        // Kept inside the view's width, so that a label near an edge stays readable.
        float left = Math.max(0, Math.min(getWidth() - width - 2 * pad, x - width / 2 - pad));
        RectF bubble = new RectF(left, bottom - (metrics.descent - metrics.ascent) - 2 * pad,
                left + width + 2 * pad, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(bubble, 4 * density, 4 * density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(bubble, 4 * density, 4 * density, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlay.color);
        canvas.drawText(label, left + pad, bottom - pad - metrics.descent, paint);
    }
}
