package com.honeywell.plugins;

/**
 * Marker type of the listeners a plugin hands its results to.
 */
public interface PluginResultListener {
}
