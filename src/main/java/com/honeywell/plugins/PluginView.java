package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layout view to hold all of the plugins
 */
public final class PluginView extends FrameLayout {
	public PluginView(Context context) {
		super(context);
		// FrameLayout skips onDraw by default. Clearing this flag lets the container and its
		// plug-ins draw.
		this.setWillNotDraw(false);
	}
}
