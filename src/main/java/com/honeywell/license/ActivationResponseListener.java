package com.honeywell.license;

/**
 * Completion callback of the asynchronous activate and deactivate calls; it runs on their worker
 * thread.
 */
public interface ActivationResponseListener {
	void onActivationComplete(ActivationResult result);
}
