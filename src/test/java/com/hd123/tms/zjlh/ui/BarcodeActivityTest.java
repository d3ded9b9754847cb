/*
 * Puts QR codes into the scanner activity as raw NV21 preview frames. frame() lays a bitmap's grey
 * levels over a white frame the size of the camera's preview. The test feeds that frame to
 * onPreviewFrame: first an empty frame, which must leave the screen open, then the store's code,
 * after which the activity must finish with RESULT_OK and the text.
 */
package com.hd123.tms.zjlh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.hd123.tms.zjlh.util.QrCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The scanner decodes the camera's preview frames and hands the store's QR text back to its
 * caller under "ScanResult".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BarcodeActivityTest {

    @Test
    public void aFrameWithTheStoreQrCodeReturnsItsText() {
        // Camera permission is granted before setup runs the activity's creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame of zero bytes holds no code, so the scanner must keep running.
        scanner.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        assertFalse(scanner.isFinishing());

        String code = "S001&&2026121802:0userUuidu-store1"; // a pattern whose finder the plain read misses
        scanner.onPreviewFrame(frame(QrCodeUtil.createQRImage(code), size), camera);
        ShadowActivity shadow = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(code, shadow.getResultIntent().getStringExtra("ScanResult"));
    }

    /**
     * An NV21 preview frame: the picture's grey levels in the middle of a white luminance plane,
     * then neutral colour.
     */
    static byte[] frame(Bitmap picture, Camera.Size size) {
        // NV21 takes width times height luminance bytes, then half as many again for colour:
        // 460800 bytes for a 640 by 480 preview.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 0xff);
        // 128 in the colour half means no colour, so only the luminance plane carries the picture.
        java.util.Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        // Centres the picture. It must fit inside the frame, or left or top goes negative and rows
        // spill into their neighbours or past the array.
        int left = (size.width - picture.getWidth()) / 2;
        int top = (size.height - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Only the low byte, the blue channel, is kept as luminance: a black module
                // 0xFF000000 gives 0, and a white one 0xFFFFFFFF gives 255.
                data[(top + y) * size.width + left + x] = (byte) (picture.getPixel(x, y) & 0xff);
            }
        }
        return data;
    }
}
