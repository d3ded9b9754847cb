package com.honeywell.plugins;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;

/**
 * Base class for a Decode Based plugin - ie. a plugin which actually decodes
 * barcodes. See SwiftPlugin documentation for information on how to implement
 * plugins.
 * 
 * See {@link SwiftPlugin}
 */
public abstract class DecodeBasePlugin extends SwiftPlugin implements GestureDetector.OnGestureListener
{
	protected boolean enableAimer;
	protected boolean enableSound;
	protected boolean enableFlash;
	protected boolean enableAutoContrast;
	protected boolean enableSettingsBar;
	/**
	 * Opened and closed by horizontal flings in onFling.
	 */
	protected boolean isSettingsBarOpen;
	protected String overlayText;

	private Context context = null;
	private Paint aimerPaint;
	private Paint headerTextPaint;
	private Paint overlayTextPaint;
	private Paint settingsBarPaint;
	private int centerX;
	private int centerY;
	private int aimerSize;

	private Paint outlinePaint;

	protected boolean hideAimer;
	protected boolean hideOverlayText;

	private HSMDecoder decoder;

	public DecodeBasePlugin(Context context)
	{
		super(context);

		// Failures are logged so the view is still constructed. Paints created after the failing
		// step would then stay null.
		try
		{
			this.context = context;

			aimerPaint = new Paint();
			aimerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			aimerPaint.setColor(Color.RED);
			aimerPaint.setStrokeWidth(2.0f);

			outlinePaint = new Paint();
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setColor(Color.argb(185, 40, 40, 40));
			outlinePaint.setStrokeWidth(6.0f);

			headerTextPaint = new Paint();
			headerTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			headerTextPaint.setColor(Color.WHITE);
			headerTextPaint.setStrokeWidth(1.0f);
			// These text sizes are replaced by updateLayout once the view is laid out or drawn.
			headerTextPaint.setTextSize(45);
			headerTextPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

			overlayTextPaint = new Paint();
			overlayTextPaint.setStyle(Paint.Style.FILL);
			overlayTextPaint.setColor(Color.WHITE);
			overlayTextPaint.setStrokeWidth(2);
			overlayTextPaint.setTextSize(35);
			overlayTextPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

			settingsBarPaint = new Paint();
			settingsBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			settingsBarPaint.setColor(Color.GRAY);
			// Alpha is set after setColor because setColor replaces the alpha as well.
			settingsBarPaint.setAlpha(75);
			settingsBarPaint.setShadowLayer(6.0f, -6.0f, 0, Color.BLACK);

			enableAimer = true;
			enableSound = true;
			enableFlash = false;
			enableAutoContrast = false;
			enableSettingsBar = false;
			isSettingsBarOpen = false;
			overlayText = "Place barcode completely inside viewfinder";
			hideAimer = false;
			hideOverlayText = false;
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}

	/**
	 * Sizes follow the current view size and orientation. This runs on every size change and every
	 * frame.
	 */
	private void updateLayout(int w, int h)
	{
		try
		{
			int orientation = this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				// For example, w=1080 in portrait gives a 72 px aimer, and w=1920 in landscape
				// gives 101 px.
				aimerSize = w / 15;
			}
			else
			{
				aimerSize = w / 19;
			}

			// For example, w=1080 gives overlay text size 43 and header text size 25; the integer
			// division truncates.
			overlayTextPaint.setTextSize(w / 25);
			headerTextPaint.setTextSize(w / 42);

			// onFling reads centerX * 2 as the view width.
			centerX = w / 2;
			centerY = h / 2;
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}

	/**
	 * Beeps the default audio, only if the sound has been enabled
	 * through the enable sound interface.
	 * 
	 * @see DecodeBasePlugin#enableSound(boolean)
	 */
	protected void beepIfSoundEnabled()
	{
		// Nothing plays unless enableSound(true) is in effect; it is on by default.
		if (isSoundEnabled())
			SwiftPluginHelper.beep(context);
	}

	/**
	 * Enable the display of a viewfinder indicator.
	 * 
	 * @param enable
	 */
	public void enableAimer(boolean enable)
	{
		this.enableAimer = enable;
	}

	/**
	 * Enable auto contrast text. This calculates the color that the overlay
	 * text needs to be to suit the picture without the need to set the text
	 * color manually.
	 * 
	 * @see DecodeBasePlugin#setTextColor(int)
	 * @param enable
	 */
	public void enableAutoContrastText(boolean enable)
	{
		this.enableAutoContrast = enable;
	}

	/**
	 * Enable the torch when the plugin is active
	 * 
	 * @param enable
	 */
	public void enableFlash(boolean enable)
	{
		this.enableFlash = enable;
	}

	/**
	 * Enable the settings bar during the plugin operation.
	 * 
	 * @param enable
	 */
	public void enableSettingsBar(boolean enable)
	{
		this.enableSettingsBar = enable;
	}

	/**
	 * Enable sound to be played by the plugin
	 * 
	 * @param enable
	 *            True to enable beep when decoded.
	 */
	public void enableSound(boolean enable)
	{
		this.enableSound = enable;
	}

	protected void hideAimer(boolean hide)
	{
		hideAimer = hide;
	}

	protected void hideOverlayText(boolean hide)
	{
		hideOverlayText = hide;
	}

	/**
	 * Get whether the flash is enabled
	 * 
	 * @return true if flash is enabled
	 */
	public boolean isFlashEnabled()
	{
		return enableFlash;
	}

	/**
	 * Get whether the fire beep is enabled
	 * 
	 * @return true if beep is enabled
	 */
	public boolean isSoundEnabled()
	{
		return enableSound;
	}

	@Override
	protected void onDecode(HSMDecodeResult[] result)
	{
		super.onDecode(result);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		super.onDraw(c);

		try
		{
			// Recomputed each frame, so orientation changes show on the next draw.
			updateLayout(getWidth(), getHeight());

			if (enableAimer && !hideAimer)
				SwiftPluginHelper.drawAimer(c, centerX, centerY, aimerSize, aimerPaint);

			// An empty overlay text hides it just as hideOverlayText does.
			if (overlayText.length() > 0 && !hideOverlayText)
			{
				// Half the measured width is subtracted from centerX to center the text. The
				// baseline sits one text size above the bottom edge.
				int textWidth = (int) (overlayTextPaint.measureText(overlayText));

				c.drawText(overlayText, centerX - (textWidth / 2), (getHeight()) - (overlayTextPaint.getTextSize()), overlayTextPaint);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}

		// Request that onDraw is called the next available cycle
		invalidate();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		try
		{
			float x1 = e1.getRawX();
			float x2 = e2.getRawX();

			// A rightward fling ending within 100 px of the right edge closes the bar. A leftward
			// fling starting there opens it.
			if ((x1 < x2) && (x2 >= (centerX * 2) - 100))
			{
				isSettingsBarOpen = false;
			}
			else if ((x1 > x2) && (x1 >= (centerX * 2) - 100))
			{
				isSettingsBarOpen = true;
			}
		}

		catch (Exception ex)
		{
			HSMLog.e(ex);
		}

		// Returning false leaves the gesture unconsumed.
		return false;
	}

	@Override
	protected void onImage(byte[] image, int width, int height)
	{
		try
		{
			super.onImage(image, width, height);
			if (enableAutoContrast)
			{
				int total = 0;
				// Sums every byte from index width * (height - textSize) to the end of the buffer.
				// For example, 640x480 with text size 43 starts at 279680. Java bytes are signed,
				// so each adds -128..127.
				int start = (int) (width * (height - (overlayTextPaint.getTextSize())));
				for (int i = start; i < image.length; i++)
				{
					total += image[i];
				}

				// Same as total / (image.length - start) > 0 in integer division; the divisor is the
				// number of bytes summed.
				if (((total / (image.length - start)) + 127) > 127)
				{
					overlayTextPaint.setColor(Color.WHITE);
				}
				else
				{
					overlayTextPaint.setColor(Color.BLACK);
				}
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the aimer and text metrics in step with the new size.
		updateLayout(w, h);
	}

	@Override
	protected void onStart()
	{
		try
		{
			super.onStart();

			// The decoder is kept so onStop can turn the torch off.
			decoder = HSMDecoder.getInstance(context);
			if (this.enableFlash)
			{
				// The torch follows enableFlash only at start. Later enableFlash calls take effect
				// on the next start.
				decoder.toggleFlash(true);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}

	@Override
	protected void onStop()
	{
		try
		{
			super.onStop();

			// decoder is null if onStart never ran or failed before it was assigned.
			if (decoder != null && decoder.isFlashToggled())
				decoder.toggleFlash(false);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}

	/**
	 * Set the color of the aimer
	 * 
	 * @param color
	 *            color to apply, see {@link Color#RED}
	 */
	public void setAimerColor(int color)
	{
		// Changes only this plugin's paint, not the shared paint in SwiftPluginHelper.
		aimerPaint.setColor(color);
	}

	/**
	 * Set the text to display
	 * 
	 * @param text
	 *            to display
	 */
	public void setText(String text)
	{
		this.overlayText = text;
	}

	/**
	 * Set the overlay text color. To auto calculate text color, see
	 * {@link #enableAutoContrastText(boolean)}
	 * 
	 * @param color
	 *            to apply, see {@link Color#RED}
	 */
	public void setTextColor(int color)
	{
		// While auto contrast is on, onImage overwrites this color on each frame.
		overlayTextPaint.setColor(color);
	}
}
