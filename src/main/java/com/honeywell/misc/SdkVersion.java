package com.honeywell.misc;

import java.util.Locale;

public final class SdkVersion {

	/**
	 * Get the current SDK version
	 * 
	 * @return version
	 */
	public static String getVersion()
	{
		try {
			// A tag path yields "<tag>.<label>", anything else a build timestamp with the label
			final String SVNTAG_PATH = "https://svn.vendor.example/Decoding/Android/DecodeAPI/tags/4.0";
			final String LABEL = "1190";

			// The path is lowercased with Locale.ENGLISH so the check does not depend on the
			// device locale.
			if (SVNTAG_PATH.toLowerCase(Locale.ENGLISH).contains("tags/")) {
				// Keeps the text after the last slash and appends the label. For example, a path
				// ending in "tags/4.0" gives "4.0.1190".
				return SVNTAG_PATH.substring(SVNTAG_PATH.lastIndexOf("/") + 1)
						+ "." + LABEL;
			} else {
				return "2015/05/12 13:08:53-" + LABEL;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}

		// Reached only if building the string throws. Callers then get an empty string.
		return "";
	}
}
