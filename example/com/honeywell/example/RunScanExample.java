/*
 * Builds ScanExample, which starts a scan in onCreate, then passes the intent it started to
 * PreviewHost to bring up the preview activity. It prints the preview's view tree and whether the
 * decoder's camera is previewing. It then presses Back and destroys the preview before the
 * example.
 */
package com.honeywell.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.honeywell.PreviewHost;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.camera.HSMCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs ScanExample under Robolectric, on a device with a back camera:
 * mvn -B test -Dtest=RunScanExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunScanExample {

    @Test
    public void run() {
        // Called before the activity is built, so the back camera is in place when ScanExample's
        // onCreate asks for the decoder.
        PreviewHost.backCamera();
        ActivityController<ScanExample> example = Robolectric.buildActivity(ScanExample.class).setup();
        // Robolectric only records the activity that scanBarcode() started; it has to be launched
        // by hand below.
        Intent scan = shadowOf(example.get()).getNextStartedActivity();
        System.out.println("scanBarcode() started " + scan.getComponent().getClassName());

        ActivityController<HSMCameraPreview> preview = PreviewHost.startPreview(scan);
        System.out.println("Scanning screen: " + describe(PreviewHost.component(preview.get())));
        Camera camera = HSMDecoder.getInstance(example.get()).getCamera();
        System.out.println("Camera previewing: " + shadowOf(camera).isPreviewing());

        preview.get().onBackPressed();
        System.out.println("Back pressed, scanning screen finishing: " + preview.get().isFinishing());
        // The preview goes first, since ScanExample.onDestroy disposes the shared decoder
        // instance.
        preview.pause().stop().destroy();
        example.pause().stop().destroy();
    }

    /**
     * Depth-first: a FrameLayout holding a SurfaceView and an empty LinearLayout prints as
     * FrameLayout [SurfaceView, LinearLayout].
     */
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
