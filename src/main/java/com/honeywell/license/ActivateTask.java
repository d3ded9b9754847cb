/*
 * Runnable that activates a license by key alone and reports the outcome to an optional listener;
 * the activation runs synchronously on whichever thread executes it.
 */
package com.honeywell.license;

import android.content.Context;

final class ActivateTask implements Runnable {

	final Context appContext;
	final String licenseKey;
	final ActivationResponseListener listener;

	ActivateTask(Context context, String license, ActivationResponseListener l) {
		appContext = context;
		licenseKey = license ;
		listener = l;
	}

	public final void run() {
		ActivationResult result = ActivationManager.activate(appContext, licenseKey);
		if (null != listener) {
			listener.onActivationComplete(result);
		}
	}
}
