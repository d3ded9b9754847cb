/*
 * Stacks a full-size camera preview and a plugin view built by PluginManager in one frame. It
 * registers itself as a plugin listener and rebuilds both children whenever a plugin is added or
 * removed. In the layout editor it shows only a placeholder label.
 */
package com.honeywell.barcode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.SwiftPlugin;

public class HSMDecodeComponent extends FrameLayout implements
		PluginMonitorEventListener {
	private Context context;
	private LayoutParams layoutParams;

	public HSMDecodeComponent(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public HSMDecodeComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HSMDecodeComponent(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// The editor path returns before registering with PluginManager and before any camera view
		// is created.
		if (isInEditMode()) {
			TextView textView = new TextView(context);
			textView.setText("HSM Decode Component");
			textView.setTextColor(Color.RED);
			addView(textView);
			setBackgroundColor(Color.LTGRAY);
			return;
		}

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.context = context;
		com.honeywell.plugins.PluginManager.addListener(this);
		rebuildViews();
	}

	/**
	 * The camera view is added first, so the plugin view draws on top of it. Each rebuild removes
	 * every child and creates new instances of both.
	 */
	private void rebuildViews() {
		this.removeAllViews();
		addView(new com.honeywell.camera.CameraSurfaceView(context), layoutParams);
		addView(com.honeywell.plugins.PluginManager.createView(context), layoutParams);
	}

	@Override
	public void onPluginAdded(SwiftPlugin plugin) {
		rebuildViews();
	}

	@Override
	public void onPluginRemoved(SwiftPlugin plugin) {
		// removeView takes a View, so a SwiftPlugin is a View here. The rebuild that follows
		// clears all children anyway.
		removeView(plugin);
		rebuildViews();
	}

	@Override
	public void onPluginResultFound() {
	}

}
