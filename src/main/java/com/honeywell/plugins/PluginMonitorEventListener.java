package com.honeywell.plugins;

/**
 * Receives PluginManager's events: a plugin added or removed, and a result found.
 */
public interface PluginMonitorEventListener {
	void onPluginAdded(SwiftPlugin plugin);

	void onPluginRemoved(SwiftPlugin plugin);

	void onPluginResultFound();
}
