/*
 * Runnable that deactivates a license by key when run; on SUCCESS ActivationManager clears its
 * activated flag, and any listener receives the result either way.
 */
package com.honeywell.license;

import android.content.Context;

final class DeactivateTask implements Runnable {

	final Context appContext;
	final String licenseKey;
	final ActivationResponseListener listener;

	DeactivateTask(Context context, String license, ActivationResponseListener l) {
		appContext = context;
		licenseKey = license ;
		listener = l;
	}

	public final void run() {
		ActivationResult result = ActivationManager.deactivate(appContext, licenseKey);
		if (null != listener) {
			listener.onActivationComplete(result);
		}
	}
}
