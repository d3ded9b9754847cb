package com.honeywell.barcode;

import android.content.Context;

/**
 * Finds the library's resources by name in the application package, so the library needs no R
 * class of its own.
 */
public class ResourceUtils {

	/**
	 * @return the resource id, or 0 when the application has no such resource
	 */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
