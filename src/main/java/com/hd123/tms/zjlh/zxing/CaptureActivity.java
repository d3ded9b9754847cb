/*
 * Runs the camera lifecycle behind the QR scanner and turns raw preview frames into a decode
 * result plus a small grey image. onResume opens the camera once the CAMERA permission is granted,
 * and onPause releases it. The surface callbacks only record whether a display surface exists. The
 * preview starts in whichever of openCamera and surfaceCreated runs second. An InactivityTimer
 * closes the screen after a quiet period, and the base handleDecode restarts it. The beep tone
 * generator is built on first use and released in onDestroy.
 */
package com.hd123.tms.zjlh.zxing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码页面：打开摄像头预览，逐帧用 ZXing 解码二维码，解码成功后交给 handleDecode。
 * 返回键退出时不设置结果（RESULT_CANCELED，没有数据）。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    /**
     * Request code matched in onRequestPermissionsResult so that replies to other requests are
     * ignored.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Built in initViews and shut down in onDestroy; protected so that subclasses can reach it.
     */
    protected InactivityTimer inactivityTimer;
    /**
     * Non-null only between a successful openCamera and closeCamera; onPreviewFrame checks it so
     * frames after release are dropped.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Lets openCamera start the preview at once when the surface was created before the camera
     * opened.
     */
    private boolean hasSurface;
    /**
     * One reader serves every frame; it is reset after each attempt in onPreviewFrame.
     */
    private MultiFormatReader multiFormatReader;
    /**
     * Stays null until playBeepSoundAndVibrate first needs it, so onDestroy releases it only if it
     * was created.
     */
    private ToneGenerator toneGenerator;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_capture);
        mTitleBar.setTitle("扫一扫");
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // With only QR_CODE allowed, no other format is tried on a frame, and byte content is read
        // as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        // The InactivityTimer constructor already schedules the finish, so the idle clock starts
        // when the views are built.
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After finish() from a denied permission or a failed open, a later resume neither reopens
        // the camera nor asks again.
        if (isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replies to request codes other than REQUEST_CAMERA belong to other callers and are left
        // alone.
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a refusal and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause so no frame arrives while paused, and the
        // device camera is free for others.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending finish so it cannot fire on a destroyed activity.
        inactivityTimer.shutdown();
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    private void openCamera() {
        // onResume and the permission reply can both call this; the guard keeps a second
        // Camera.open from running on a held camera.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; a camera in use throws instead. Both cases reach the finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "打开摄像头失败", e);
        }
        if (camera == null) {
            finish();
            return;
        }
        // Rotates only what is shown for portrait use; the frame bytes passed to onPreviewFrame
        // keep the sensor orientation.
        camera.setDisplayOrientation(90);
        // The callback is set before the preview starts so the first frame is already decoded.
        camera.setPreviewCallback(this);
        // Without a surface yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // Needs both a created surface and an open camera; both callers check the other
            // condition first.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "预览失败", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback before stop and release keeps frames from reaching
            // onPreviewFrame with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Resetting to null lets the next openCamera pass its guard and open again.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Mirrors the hasSurface check in openCamera: the preview starts here only if the camera
        // opened first.
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is not stopped here; onPause releases the camera.
        hasSurface = false;
    }

    /**
     * 每一帧预览（NV21，前面是亮度平面）都尝试解码，没有识别到二维码就等下一帧。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames already queued can still arrive after closeCamera or finish; they are dropped.
        if (this.camera == null || isFinishing()) {
            return;
        }
        // NV21 starts with a width × height luminance plane, so the source reads the whole frame
        // uncropped. For example, 1280 × 720 uses the first 921,600 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        BinaryBitmap frame = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decodeWithState reuses the hints set in initViews instead of setting them again per
            // frame.
            result = multiFormatReader.decodeWithState(frame);
        } catch (ReaderException e) {
            // 手机屏幕上的码是无噪点的纯图，个别图案找不到定位图形，按纯码再读一次
            try {
                // A fresh QRCodeReader with only PURE_BARCODE set tries once more. If this also
                // fails, the frame is given up and the next one is tried.
                result = new QRCodeReader().decode(frame, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
            } catch (ReaderException again) {
                return;
            }
        } finally {
            // In finally, the reader is reset after success, failure and the early return alike.
            multiFormatReader.reset();
        }
        // renderThumbnail gives a downscaled grey copy of the frame as ARGB pixels, with its size
        // from getThumbnailWidth and getThumbnailHeight.
        int[] pixels = source.renderThumbnail();
        Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);
        // The camera keeps delivering frames, so a code still in view is decoded again on later
        // frames unless the screen finishes.
        handleDecode(result, barcode);
    }

    /**
     * 解码成功。子类处理结果；这里只记录一次操作。
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The base implementation only restarts the idle clock; subclasses that override it should
        // call super to keep that.
        inactivityTimer.onActivity();
    }

    protected void playBeepSoundAndVibrate() {
        if (toneGenerator == null) {
            // Created once at maximum volume on the music stream, then reused for every beep.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        // Plays a 200 ms beep, alongside a 200 ms vibration.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
    }
}
