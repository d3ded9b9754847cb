/*
 * Runnable that deactivates a license through ActivationManager's four-argument deactivate, which
 * clears the activated flag only on success, then reports the result to an optional listener.
 */
package com.honeywell.license;

import android.content.Context;

final class DeactivateServerTask implements Runnable {

	final Context appContext;
	final String licenseKey;
	final ActivationResponseListener listener;
	final byte[] licenseData;
	final String serverAddress;

	DeactivateServerTask(Context context, String license, String serverUrl, byte[] license_file, ActivationResponseListener l) {
		appContext = context;
		licenseKey = license ;
		serverAddress = serverUrl;
		licenseData = license_file;
		listener = l;
	}

	public final void run() {
		// serverAddress fills the third argument and licenseData the fourth.
		ActivationResult result = ActivationManager.deactivate(appContext, licenseKey, serverAddress, licenseData);
		if (null != listener) {
			listener.onActivationComplete(result);
		}
	}
}
