package com.honeywell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.honeywell.barcode.HSMDecodeComponent;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.PluginView;
import com.honeywell.plugins.SwiftPlugin;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test host for the barcode library: an app activity with a back camera, the decoder it gets,
 * and the scanning screen that decoder opens, with the surface the system would create for it.
 */
public class PreviewHost implements PluginMonitorEventListener {
    public final Activity activity;
    public final HSMDecoder decoder;
    public final List<SwiftPlugin> added = new ArrayList<>();
    public final List<SwiftPlugin> removed = new ArrayList<>();
    public ActivityController<HSMCameraPreview> preview;
    public HSMDecodeComponent component;

    public PreviewHost() {
        backCamera();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        decoder = HSMDecoder.getInstance(activity);
        // a camera with a torch
        Camera camera = decoder.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        PluginManager.addListener(this);
    }

    /** A device with a back camera, up for a while: Robolectric's clock starts near 0. */
    public static void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the preview screen from the intent scanBarcode sent, and creates its surface. */
    public HSMCameraPreview openPreview(Intent scanIntent) {
        preview = startPreview(scanIntent);
        component = component(preview.get());
        return preview.get();
    }

    /**
     * Starts the preview screen; the system creates its surface, which starts the camera preview
     * and the plugins.
     */
    public static ActivityController<HSMCameraPreview> startPreview(Intent scanIntent) {
        ActivityController<HSMCameraPreview> preview = Robolectric.buildActivity(HSMCameraPreview.class, scanIntent).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) component(preview.get()).getChildAt(0))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceCreated(holder);
        return preview;
    }

    public static HSMDecodeComponent component(HSMCameraPreview preview) {
        return (HSMDecodeComponent) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
    }

    public SurfaceView surfaceView() {
        return (SurfaceView) component.getChildAt(0);
    }

    public PluginView overlay() {
        return (PluginView) component.getChildAt(1);
    }

    public void close() {
        HSMDecoder.disposeInstance();
        PluginManager.removeListener(this);
        if (component != null)
            PluginManager.removeListener(component);
    }

    @Override
    public void onPluginAdded(SwiftPlugin plugin) {
        added.add(plugin);
    }

    @Override
    public void onPluginRemoved(SwiftPlugin plugin) {
        removed.add(plugin);
    }

    @Override
    public void onPluginResultFound() {
    }

    /** Draws a view and keeps what it drew: lines and texts with their colours, and bitmaps. */
    public static List<String> drawnBy(android.view.View view) {
        final List<String> drawn = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawn.add(String.format("line #%08X", paint.getColor()));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(String.format("text #%08X %s", paint.getColor(), text));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        return drawn;
    }
}
