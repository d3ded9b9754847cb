package com.honeywell.barcode;

/**
 * The camera HSMDecoder.setActiveCamera switches to.
 */
public enum ActiveCamera {
	BACK_FACING,
	FRONT_FACING
}
