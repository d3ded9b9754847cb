/*
 * A full-screen activity that shows the "hsm_preview" layout, keeps the screen on, and closes when
 * the back button is pressed. It is registered as a plugin listener only between onStart and
 * onStop. When a plugin reports a result during that time, it stops all plugins and finishes.
 */
package com.honeywell.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.honeywell.barcode.ResourceUtils;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.SwiftPlugin;

public class HSMCameraPreview extends Activity implements PluginMonitorEventListener {

    @Override
    public void onBackPressed() {
        HSMLog.trace();

        try {
            this.finish();
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HSMLog.trace();

        try {
            super.onCreate(savedInstanceState);

            HSMLog.trace();

            try {
                // Window features must be requested before setContentView, so this runs first.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // The layout is looked up by name at runtime instead of through a compiled
                // resource ID.
                setContentView(ResourceUtils.getResourceId(getApplication(), "layout", "hsm_preview"));
            } catch (Exception ex) {
                HSMLog.e(ex);
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    @Override
    public void onPluginAdded(SwiftPlugin plugin) {
    }

    @Override
    public void onPluginResultFound() {
        PluginManager.stopPlugins();
        this.finish();
    }

    @Override
    public void onPluginRemoved(SwiftPlugin plugin) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so plugin results only close this activity while
        // it is started.
        PluginManager.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PluginManager.removeListener(this);
    }
}
