package com.honeywell.plugins;

import android.os.AsyncTask;

/**
 * Waits the given number of milliseconds, then notifies listeners that a result was found
 */
final class PluginDelayTask extends AsyncTask<Integer, Void, Void> {
	final SwiftPlugin plugin;

	PluginDelayTask(SwiftPlugin plugin) {
		super();
		this.plugin = plugin;
	}

	@Override
	 protected Void doInBackground(Integer... params) {
		 try {
			 // params[0] is the delay in milliseconds. The sleep runs off the UI thread.
			 Thread.sleep((params[0]));
			 PluginManager.notifyResultFound();
		 } catch(InterruptedException e) {
			// If the sleep is interrupted, listeners are not notified.
			e.printStackTrace();
		 }

		 return null;
	 }
 	}
