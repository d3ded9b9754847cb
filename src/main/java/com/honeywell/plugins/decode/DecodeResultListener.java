package com.honeywell.plugins.decode;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.plugins.PluginResultListener;

/**
 * Receives the barcodes decoded by the default, windowing and augmented reality plugins.
 */
public interface DecodeResultListener extends PluginResultListener {
	void onHSMDecodeResult(HSMDecodeResult[] results);
}
