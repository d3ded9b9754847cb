package com.honeywell.plugins.decode;

import android.graphics.Bitmap;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginResultListener;

/**
 * Receives the barcodes collected by PanoramicDecodePlugin; images[i] is the crop of results[i].
 */
public interface PanoramicDecodeResultListener extends PluginResultListener {
	void onPanoramicDecodeResult(HSMDecodeResult[] results, Bitmap[] images);
}
