/*
 * Runnable that activates a license from a key and license file data when run, then reports the
 * ActivationResult to the listener.
 */
package com.honeywell.license;

import android.content.Context;

final class ActivateFileTask implements Runnable {

	final Context appContext;
	final String licenseKey;
	final ActivationResponseListener listener;
	final byte[] licenseData;

	ActivateFileTask(Context context, String license, byte[] license_file, ActivationResponseListener l) {
		appContext = context;
		licenseKey = license ;
		licenseData = license_file;
		listener = l;
	}

	public final void run() {
		ActivationResult result = ActivationManager.activate(appContext, licenseKey, licenseData);
		// A null listener is allowed, and the result is then dropped.
		if (null != listener) {
			listener.onActivationComplete(result);
		}
	}
}
