package com.honeywell.plugins.decode;

import android.content.Context;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;

import java.util.List;

/**
 * A plugin to decode barcodes and pass the results to its listeners.
 */
public class DefaultDecodePlugin extends DecodeBasePlugin {

	/**
	 * Creates a default decode plugin.
	 */
	public DefaultDecodePlugin(Context context) {
		super(context);
	}

    @Override
    protected void onDecode(HSMDecodeResult[] codes) {
		try {
			// A failure here or in the beep is logged by the outer catch, and then neither finish
			// nor the listeners run.
			super.onDecode(codes);
			
            // beep
			beepIfSoundEnabled();
			
            // finish and close HUD
			try {
				finish();
	
				// send code to result listener
				List<PluginResultListener> listeners = getResultListeners();
				// Every registered listener must be a DecodeResultListener. A listener of another
				// type, or one that throws, is logged by the inner catch, and the listeners after
				// it are not called.
				for (PluginResultListener listener : listeners) {
					// send results
					((DecodeResultListener)listener).onHSMDecodeResult(codes);
				}
			} catch (Exception e) {
	        	HSMLog.e(e);
			}
		} catch (Exception e) {
        	HSMLog.e(e);
		}
    }

    @Override
    protected void onDecodeFailed() {
    	super.onDecodeFailed();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onImage(byte[] imgData, int width, int height) {
    	super.onImage(imgData, width, height);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

}
