package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout.LayoutParams;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Container for housing and controlling plug-in lifecycle
 */
public final class PluginManager {
	/**
	 * Both lists are synchronized wrappers, but iterating them still needs an explicit lock on the
	 * list. That is why the dispatch loops synchronize on it.
	 */
	private static List plugins = Collections.synchronizedList(new ArrayList());
	private static List listeners = Collections.synchronizedList(new ArrayList());
	private static PluginView container = null;
	/**
	 * Set by startPlugins and cleared by stopPlugins. Dispatch methods deliver to plug-ins only
	 * while it is true, and addPlugin starts a new plug-in at once when it is.
	 */
	private static boolean started = false;

	/**
	 * Create a new plug-in view (for display purposes)
	 * 
	 * @param context	The context for the view
	 * @return	PluginView
	 */
	public static PluginView createView(Context context) {
		try {
			// A view can have only one parent, so each plug-in is detached from the previous
			// container before it is added to the new one.
			if (container != null) {
				// First, remove old plugins
				for (Iterator i = plugins.iterator(); i.hasNext();) {
					container.removeView((SwiftPlugin)i.next());
				}
			}

			container = new PluginView(context);
			// Every plug-in fills the whole container and they stack in the order they were added.
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			for (Iterator i = plugins.iterator(); i.hasNext();) {
				container.addView((SwiftPlugin)i.next(), lp);
			}
			return container;
		} catch (Exception e) {
			HSMLog.e(e);
			// Returns null on any failure, so callers must handle a missing view.
			return null;
		}
	}

	/**
	 * Remove all plug-ins
	 */
	public static void removeAllPlugins() {
		try {
			// Holding the lock keeps other threads from changing the list while the copy is taken
			// and the plug-ins are removed.
			synchronized(plugins) {
				// Iterate over a copy, since removePlugin modifies the list
				for (Iterator i = new ArrayList(plugins).iterator(); i.hasNext();) {
					removePlugin((SwiftPlugin)i.next());
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Add a listener to monitor plug-in events
	 * 
	 * @param listener	The listener to add
	 */
	public static void addListener(PluginMonitorEventListener listener) {
		try {
			listeners.add(listener);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Add a plug-in
	 * 
	 * @param plugin	Plug-in to add
	 */
	public static void addPlugin(SwiftPlugin plugin) {
		try {
			// Adding the same plug-in twice does nothing: it is not started again and listeners
			// are not told twice.
			if (plugins.contains(plugin)) {
				return;
			}

			plugins.add(plugin);
			if (started) {
				plugin.onStart();
			}

			synchronized(listeners) {
				for (Iterator i = listeners.iterator(); i.hasNext();) {
					((PluginMonitorEventListener)i.next()).onPluginAdded(plugin);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Dispatch the image to be used by all plugins
	 * 
	 * @param data		ImageData
	 * @param width		Width of image
	 * @param height	Height of image
	 */
	public static void dispatchImage(byte[] data, int width, int height) {
		try {
			synchronized(plugins) {
				for (Iterator i = plugins.iterator(); i.hasNext();) {
					SwiftPlugin p = (SwiftPlugin)i.next();
					if (started)
					{
						p.onImage(data, width, height);
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Dispatch decode results to all plugins
	 * 
	 * @param results		Decoded results
	 */
	public static void dispatchDecode(HSMDecodeResult[] results) {
		try {
			synchronized(plugins) {
				for (Iterator i = plugins.iterator(); i.hasNext();) {
					SwiftPlugin p = (SwiftPlugin)i.next();
					if (started)
					{
						p.onDecode(results);
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Notify listeners that a result was found
	 */
	public static void notifyResultFound() {
		try {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				((PluginMonitorEventListener)i.next()).onPluginResultFound();
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Remove listener from listening for plug-in events
	 * @param listener	Listener to remove
	 */
	public static void removeListener(PluginMonitorEventListener listener) {
		try {
			listeners.remove(listener);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Remove plug-in
	 * @param plugin	Plug-in to remove
	 */
	public static void removePlugin(SwiftPlugin plugin) {
		try {
			// The plug-in is stopped before it leaves the list and the view, and listeners are
			// told last. An exception in any step skips the steps after it.
			plugin.onStop();
			plugins.remove(plugin);
			if (container != null) {
				container.removeView(plugin);
			}

			synchronized(listeners) {
				for (Iterator i = listeners.iterator(); i.hasNext();) {
					((PluginMonitorEventListener)i.next()).onPluginRemoved(plugin);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Start all plug-ins
	 */
	public static void startPlugins() {
		try {
			// The flag is set before the loop, so an exception in one plug-in's onStart leaves
			// later plug-ins unstarted while the flag stays true.
			started = true;
			synchronized(plugins) {
				for (Iterator i = plugins.iterator(); i.hasNext();) {
					SwiftPlugin p = (SwiftPlugin)i.next();
					p.onStart();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Stop all plug-ins
	 */
	public static void stopPlugins() {
		try {
			started = false;
			synchronized(plugins) {
				for (Iterator i = plugins.iterator(); i.hasNext();) {
					SwiftPlugin p = (SwiftPlugin)i.next();
					p.onStop();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	/**
	 * Notify all started plug-ins that decoding failed
	 */
	public static void notifyDecodeFailed()
	{
		try {
			synchronized(plugins) {
				for (Iterator i = plugins.iterator(); i.hasNext();)
				{
					SwiftPlugin p = (SwiftPlugin)i.next();
					if (started)
					{
						p.onDecodeFailed();
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
}
