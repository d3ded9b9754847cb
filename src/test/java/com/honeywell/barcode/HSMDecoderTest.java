/*
 * Exercises HSMDecoder through a PreviewHost. scanBarcode starts the preview activity, and the
 * host opens it from that intent with a faked surface. The tests then check the overlay the
 * default plugin draws, how settings reach it, the throttle on repeated scans, disposal, and text
 * colour that follows the camera frame. Each test gets a new host and closes it afterwards, which
 * disposes the decoder singleton and unregisters the plugin listeners, so no state carries over
 * from one test to the next.
 */
package com.honeywell.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.honeywell.PreviewHost;
import com.honeywell.camera.CameraSurfaceView;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.plugins.decode.DecodeResultListener;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HSMDecoderTest {
    private PreviewHost host;
    /**
     * Each result array passed to the listener is stored here, so an empty list means no callback
     * fired.
     */
    private final List<HSMDecodeResult[]> results = new ArrayList<>();
    private final DecodeResultListener listener = results::add;

    @Before
    public void setUp() {
        host = new PreviewHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Intent scan() {
        // scanBarcode starts an activity from host.activity. getNextStartedActivity returns that
        // intent, or null when nothing was started, and scanWithin350msIsIgnored relies on the
        // null.
        host.decoder.scanBarcode();
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void scanOpensPreviewWithDefaultOverlayAndBackClosesIt() {
        host.decoder.addResultListener(listener);
        // Adding the first result listener registers the default plugin. The host's plugin
        // listener records it as the first added entry.
        DefaultDecodePlugin plugin = (DefaultDecodePlugin) host.added.get(0);

        Intent intent = scan();
        assertEquals(HSMCameraPreview.class.getName(), intent.getComponent().getClassName());
        HSMCameraPreview preview = host.openPreview(intent);

        assertTrue(host.surfaceView() instanceof CameraSurfaceView);
        assertTrue(shadowOf(host.decoder.getCamera()).isPreviewing());
        assertSame(plugin, host.overlay().getChildAt(0));
        List<String> drawn = PreviewHost.drawnBy(plugin);
        assertTrue(drawn.toString(), drawn.contains("line #FFFF0000"));
        assertTrue(drawn.toString(), drawn.contains("text #FFFFFFFF Place barcode completely inside viewfinder"));

        // A frame reaches the decoder, which finds nothing
        shadowOf(host.decoder.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(results.isEmpty());

        // Back finishes the preview activity. Removing the last result listener then removes the
        // default plugin.
        preview.onBackPressed();
        assertTrue(preview.isFinishing());

        host.decoder.removeResultListener(listener);
        assertEquals(plugin, host.removed.get(0));
    }

    @Test
    public void scanWithin350msIsIgnored() {
        assertNotNull(scan());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A second scan 300 ms after the first starts nothing.
        assertNull(scan());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(351));
        // 351 ms after the ignored call, and 651 ms after the first, a scan starts again.
        assertNotNull(scan());
    }

    @Test
    public void settingsReachTheDefaultPlugin() {
        host.decoder.addResultListener(listener);
        DefaultDecodePlugin plugin = (DefaultDecodePlugin) host.added.get(0);

        // Colours go in as separate red, green and blue parts from 0 to 255. They are expected
        // back drawn as opaque Color.GREEN and Color.BLUE.
        host.decoder.setAimerColor(0, 255, 0);
        host.decoder.setOverlayTextColor(0, 0, 255);
        host.decoder.setOverlayText("扫描条码");
        List<String> drawn = PreviewHost.drawnBy(plugin);
        assertTrue(drawn.toString(), drawn.contains(String.format("line #%08X", Color.GREEN)));
        assertTrue(drawn.toString(), drawn.contains(String.format("text #%08X 扫描条码", Color.BLUE)));

        host.decoder.enableSound(false);
        assertFalse(plugin.isSoundEnabled());
        host.decoder.enableDecoding(false);
        assertFalse(host.decoder.isDecodingEnabled());
        host.decoder.enableFlashOnDecode(true);
        assertTrue(host.decoder.isFlashOnDecodeEnabled());
        // With flash on decode enabled, opening the preview is expected to turn the torch on.
        host.openPreview(scan());
        assertTrue(host.decoder.isFlashToggled());
    }

    @Test
    public void disposeStopsAndRemovesPluginsAndReleasesCamera() {
        host.decoder.addResultListener(listener);
        host.decoder.enableFlashOnDecode(true);
        host.openPreview(scan());
        // The camera is kept before disposal so its release can still be checked afterwards.
        android.hardware.Camera camera = host.decoder.getCamera();
        assertTrue(host.decoder.isFlashToggled());

        // Disposing turns the flash off, removes every added plugin in the same order, empties the
        // overlay and releases the camera.
        HSMDecoder.disposeInstance();

        assertFalse(host.decoder.isFlashToggled());
        assertEquals(host.added, host.removed);
        assertEquals(0, host.overlay().getChildCount());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void autoContrastTextFollowsTheFrame() {
        host.decoder.addResultListener(listener);
        DefaultDecodePlugin plugin = (DefaultDecodePlugin) host.added.get(0);
        host.decoder.enableAutoContrastText(true);
        host.openPreview(scan());
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of a 640x480 frame at 12 bits per pixel, as
        // in the NV21 preview format.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        String text = "text #%08X Place barcode completely inside viewfinder";

        // A bright frame gives black text, a near-black one white text
        Arrays.fill(frame, (byte) 200);
        shadowOf(host.decoder.getCamera()).invokePreviewCallback(frame);
        List<String> drawn = PreviewHost.drawnBy(plugin);
        assertTrue(drawn.toString(), drawn.contains(String.format(text, Color.BLACK)));
        Arrays.fill(frame, (byte) 1);
        shadowOf(host.decoder.getCamera()).invokePreviewCallback(frame);
        drawn = PreviewHost.drawnBy(plugin);
        assertTrue(drawn.toString(), drawn.contains(String.format(text, Color.WHITE)));
    }
}
