package com.honeywell.barcode;

import android.content.Context;

/**
 * Same lookup as {@link ResourceUtils}, under the name the plugins use.
 */
public class ResourceUtil {

	public static int getResourceId(Context context, String type, String name) {
		return ResourceUtils.getResourceId(context, type, name);
	}
}
