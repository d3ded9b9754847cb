/*
 * Registers three plugins, one per test, on an open scanning preview and checks what each draws
 * after a decode result is dispatched. setUp opens the preview through a default scan.
 * runOnPreview registers the plugin, dispatches a result, records the drawing and unregisters the
 * plugin, checking the flash on either side. Each test then asserts on the drawn lines, texts and
 * bitmaps.
 */
package com.honeywell.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.honeywell.PreviewHost;
import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.ar.AugmentedRealityPlugin;
import com.honeywell.plugins.decode.PanoramicDecodePlugin;
import com.honeywell.plugins.decode.WindowingPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginsOnPreviewTest {
    private PreviewHost host;

    @Before
    public void setUp() {
        host = new PreviewHost();
        host.decoder.scanBarcode();
        host.openPreview(shadowOf(host.activity).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Registers the plugin on the open preview, shows a barcode to it, and returns what it draws. */
    private List<String> runOnPreview(DecodeBasePlugin plugin) {
        // Flash is enabled on the plugin before it is registered, so registering is expected to
        // turn the torch on and unregistering to turn it off.
        plugin.enableFlash(true);
        host.decoder.registerPlugin(plugin);
        assertSame(plugin, host.overlay().getChildAt(0));
        assertTrue(host.decoder.isFlashToggled());
        BarcodeBounds bounds = new BarcodeBounds(new int[] { 100, 100, 300, 100, 300, 200, 100, 200 }, 640, 480);
        PluginManager.dispatchDecode(new HSMDecodeResult[] {
                new HSMDecodeResult("6901234567892".getBytes(), 13, "EAN-13", 1.0, bounds, new long[7]) });
        List<String> drawn = PreviewHost.drawnBy(plugin);

        host.decoder.unRegisterPlugin(plugin);
        // Unregistering detaches the plugin view from the overlay.
        assertNull(plugin.getParent());
        assertFalse(host.decoder.isFlashToggled());
        return drawn;
    }

    @Test
    public void windowingPlugin() {
        List<String> drawn = runOnPreview(new WindowingPlugin(host.activity));
        assertTrue(drawn.toString(), drawn.contains("text #FFFF0000 Place barcode at least partially within box"));
    }

    @Test
    public void panoramicPlugin() {
        // With 2 passed in, one decoded code shows the progress 1/2 in green and lists the code as
        // entry 1 in white.
        List<String> drawn = runOnPreview(new PanoramicDecodePlugin(host.activity, 2));
        assertTrue(drawn.toString(), drawn.contains("text #FF00FF00 1/2"));
        assertTrue(drawn.toString(), drawn.contains("text #FFFFFFFF 1: 6901234567892"));
    }

    @Test
    public void augmentedRealityPlugin() {
        List<String> drawn = runOnPreview(new AugmentedRealityPlugin(host.activity, false));
        // The AR plugin is expected to draw a 64x64 bitmap and to label the barcode with 1 in red.
        assertTrue(drawn.toString(), drawn.contains("bitmap 64x64"));
        assertTrue(drawn.toString(), drawn.contains("text #FFFF0000 1"));
    }
}
