package com.honeywell.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.honeywell.barcode.HSMDecoder;
import com.honeywell.camera.HSMCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/**
 * Runs ScanExample under Robolectric, on a device with a back camera:
 * mvn -B test -Dtest=RunScanExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunScanExample {

    @Test
    public void run() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Robolectric's clock starts near 0; the device has been up for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ActivityController<ScanExample> example = Robolectric.buildActivity(ScanExample.class).setup();
        Intent scan = shadowOf(example.get()).getNextStartedActivity();
        System.out.println("scanBarcode() started " + scan.getComponent().getClassName());

        ActivityController<HSMCameraPreview> preview = Robolectric.buildActivity(HSMCameraPreview.class, scan).setup();
        ViewGroup component = (ViewGroup) ((ViewGroup) preview.get().findViewById(android.R.id.content)).getChildAt(0);
        // the system creates the preview surface, which starts the camera preview and the plugins
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) component.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
            callback.surfaceCreated(holder);
        System.out.println("Scanning screen: " + describe(component));
        Camera camera = HSMDecoder.getInstance(example.get()).getCamera();
        System.out.println("Camera previewing: " + shadowOf(camera).isPreviewing());

        preview.get().onBackPressed();
        System.out.println("Back pressed, scanning screen finishing: " + preview.get().isFinishing());
        preview.pause().stop().destroy();
        example.pause().stop().destroy();
    }

    private static String describe(View view) {
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            sb.append(" [");
            for (int i = 0; i < group.getChildCount(); i++)
                sb.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
            sb.append("]");
        }
        return sb.toString();
    }
}
