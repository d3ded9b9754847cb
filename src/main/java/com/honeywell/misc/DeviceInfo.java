/*
 * Builds a zero-terminated JSON byte string holding the device maker and model, OS release, app
 * package and label, and a UUID derived from the Android ID; each helper returns an empty string
 * if its lookup throws.
 */
package com.honeywell.misc;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceInfo {

	public static byte[] buildDeviceInfo(Context context)
	{
		String hw = Build.MANUFACTURER + " " + Build.MODEL;
		String sw = Build.VERSION.RELEASE;
		String appId = getAppId(context);
		String deviceId = getDeviceId(context);
	
		String di = String.format("{\"hw\":\"%s\",\"sw\":\"%s\",\"app\":\"%s\",\"id\":\"%s\"}", hw, sw, appId, deviceId);
		
		byte[] data = di.getBytes();
		// getBytes uses the platform default charset, and the array is one byte longer to hold the
		// terminator.
		byte[] result = new byte[data.length+1];
		System.arraycopy(data, 0, result, 0, data.length);
		result[data.length] = (byte)0;	// add NULL termination
		return result;
	}
	
	private static String getAppId(Context context) {
		String id = "";
		try {
			id = context.getApplicationContext().getPackageName() + "." + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		} catch (Exception e) {
		}
		return id;
	}

	private static String getDeviceId(Context context) {
		String id = "";
		try {
			// nameUUIDFromBytes gives a name-based UUID, so the same Android ID always yields the
			// same id.
			id = UUID.nameUUIDFromBytes(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes()).toString();
		} catch (Exception e) {
		}
		return id;
	}
}
