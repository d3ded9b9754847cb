package com.honeywell.license;

/**
 * Outcome of an activation or deactivation.
 */
public enum ActivationResult {
	SUCCESS,
	FAILED_UNKNOWN;

	/**
	 * Maps the decoder's licence code: 1 is success; 0 (the decoder's own failure value) and any
	 * other code are a failure.
	 */
	public static ActivationResult fromInt(int code) {
		return code == 1 ? SUCCESS : FAILED_UNKNOWN;
	}
}
