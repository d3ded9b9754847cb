/*
 * Runnable that performs a local-server license activation when run, passing the key, address
 * string and byte data to ActivationManager, then reporting the result to the listener.
 */
package com.honeywell.license;

import android.content.Context;

final class ActivateServerTask implements Runnable {

	final Context appContext;
	final String licenseKey;
	final String serverAddress;
	final ActivationResponseListener listener;
	final byte[] licenseData;

	ActivateServerTask(Context context, String license, String serverUrl, byte[] license_file, ActivationResponseListener l) {
		appContext = context;
		licenseKey = license ;
		serverAddress = serverUrl;
		licenseData = license_file;
		listener = l;
	}

	public final void run() {
		ActivationResult result = ActivationManager.activate(appContext, licenseKey, serverAddress, licenseData);
		// With no listener, the result is simply discarded.
		if (null != listener) {
			listener.onActivationComplete(result);
		}
	}
}
