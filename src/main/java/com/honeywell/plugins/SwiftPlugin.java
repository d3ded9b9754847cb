package com.honeywell.plugins;

import android.content.Context;
import android.widget.FrameLayout;

import com.honeywell.barcode.HSMDecodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all DecodeAPI based plugins
 * 
 * When implementing this plugin, override onStart, OnStop, onDecode, onDestroy and onImage as necessary to perform
 * the processing you need to perform. Make use of the finish function to the hand back the results to the
 * calling application.
 */
public abstract class SwiftPlugin extends FrameLayout
{

	/**
	 * Raw list. addResultListener keeps its entries unique by equals.
	 */
	private List listeners = new ArrayList();

	public SwiftPlugin(Context context)
	{
		super(context);
		// FrameLayout skips onDraw by default. This lets subclasses draw overlays.
		this.setWillNotDraw(false);
	}

	public final void addResultListener(PluginResultListener prl)
	{
		if (!listeners.contains(prl))
			listeners.add(prl);
	}

	public final void dispose()
	{
		// Only forwards to onDestroy. Registered listeners stay in the list.
		onDestroy();
	}

	/**
	 * Signals to the PluginManager that a result has been found.
	 * Use this function to hand back the results to the calling app.
	 */
	protected final void finish()
	{
		PluginManager.notifyResultFound();
	}

	public final List getResultListeners()
	{
		// Returns the live list, so changes by the caller affect later delivery.
		return listeners;
	}

	protected void onDecode(HSMDecodeResult[] r)
	{
	}

	protected void onDecodeFailed()
	{
	}

	protected void onDestroy()
	{
	}

	protected void onImage(byte[] image, int width, int height)
	{
	}

	protected void onStart()
	{
	}

	protected void onStop()
	{
	}

	public final void removeResultListener(PluginResultListener prl)
	{
		listeners.remove(prl);
	}

	/**
	 * Signals that a result has been found by running a PluginDelayTask with the given delay.
	 * 
	 * Use this function to hand back the results to the calling app.
	 * 
	 * @param delay
	 *            value passed to the delay task
	 */
	protected final void signalResultFound(int delay)
	{
		// This call returns at once; the result is signalled through PluginDelayTask.
		new PluginDelayTask(this).execute(delay);
	}
}
