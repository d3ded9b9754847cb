package com.honeywell.barcode;

/**
 * Decoder window modes; HSMDecoder maps them to the decoder's window-mode property.
 */
public enum WindowMode {
	OFF,
	CENTERING,
	WINDOWING
}
