package com.honeywell.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.ResourceUtil;
import com.honeywell.misc.HSMLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helper methods for Plugin management
 */
public class SwiftPluginHelper
{
	/**
	 * Created on the first beep and reused for the rest of the process, bound to the context of
	 * that first call.
	 */
	private static MediaPlayer beepPlayer;
	private static Paint aimerPaint;

	private static Bitmap loadResourceBitmap(Context c, String type, String resource)
	{
		InputStream ins = null;
		try
		{
			Uri uri = Uri.parse("android.resource://" + c.getPackageName() + "/" + type + "/" + resource);
			ins = c.getContentResolver().openInputStream(uri);
			// decodeStream gives null for data it cannot decode, so callers see null then too.
			Bitmap bitmap = BitmapFactory.decodeStream(ins, null, null);
			ins.close();
			return bitmap;
		}
		catch (IOException e)
		{
			HSMLog.e(e);
		}

		return null;
	}

	/**
	 * Plays the beep sound.
	 * 
	 * @param c
	 *            - the current context
	 */
	public static void beep(Context c)
	{
		try
		{
			if (beepPlayer == null)
			{
				// If create returns null, the next line throws and is logged. beepPlayer then
				// stays null, so the next beep tries again.
				beepPlayer = MediaPlayer.create(c, ResourceUtil.getResourceId(c, "raw", "hsm_beep"));
				beepPlayer.setLooping(false);
			}

			if (beepPlayer.isPlaying())
			{
				// A beep still playing is rewound and restarted, so rapid decodes each get a beep.
				beepPlayer.pause();
				beepPlayer.seekTo(0);
			}

			beepPlayer.start();
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}

	/**
	 * Draw a aimer on the canvas. This draws red lines.
	 * 
	 * @param c
	 *            - current canvas to draw on
	 * @param centerX
	 *            - the X center point to draw at
	 * @param centerY
	 *            - the Y center point to draw at
	 * @param aimerSize
	 *            - the size of the aimer
	 */
	public static void drawAimer(Canvas c, int centerX, int centerY, int aimerSize)
	{
		// Built on first use and shared by all callers: red, 5 px wide, with a solid blur.
		// DecodeBasePlugin passes its own paint instead.
		if (aimerPaint == null)
		{
			aimerPaint = new Paint();
			aimerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			aimerPaint.setColor(Color.RED);
			aimerPaint.setStrokeWidth(5);
			aimerPaint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.SOLID));
		}
		drawAimer(c, centerX, centerY, aimerSize, aimerPaint);
	}

	/**
	 * Draw a aimer on the canvas using the supplied paint.
	 * 
	 * @param c
	 *            - current canvas to draw on
	 * @param centerX
	 *            - the X center point to draw at
	 * @param centerY
	 *            - the Y center point to draw at
	 * @param aimerSize
	 *            - the size of the aimer
	 */
	public static void drawAimer(Canvas c, int centerX, int centerY, int aimerSize, Paint p)
	{
		// Draws a crosshair of two lines, each 2 * aimerSize long. For example, aimerSize 72 at
		// (540, 960) gives a horizontal line from x 468 to 612.
		c.drawLine(centerX - aimerSize, centerY, centerX + aimerSize, centerY, p);
		c.drawLine(centerX, centerY - aimerSize, centerX, centerY + aimerSize, p);
	}

	/**
	 * Get the centroid of the passed in BarcodeBounds, this is the center poiint on the image in image co-ordinate
	 * space.
	 * 
	 * @param bounds
	 *            of the barcode to get the center point for
	 * @return Point containing x,y co-ordinates of the center point of the barcode in images pixel space
	 */
	public static Point getBarcodeCentroid(BarcodeBounds bounds)
	{
		Point bl = bounds.getBottomLeft();
		Point br = bounds.getBottomRight();
		Point tl = bounds.getTopLeft();
		Point tr = bounds.getTopRight();

		Point centroid = new Point();

		// Average of the four corners, truncated by integer division. For example, x values 10,
		// 110, 10 and 110 give 60.
		centroid.x = (bl.x + br.x + tl.x + tr.x) / 4;
		centroid.y = (bl.y + br.y + tl.y + tr.y) / 4;

		return centroid;
	}

	/**
	 * Get the centroid of the passed in BarcodeBounds, this is the center point on the image in android screen
	 * co-ordinate space.
	 * 
	 * @param bounds
	 *            of the barcode to get the screen point for
	 * @param screenWidth
	 *            width of the screen to map to
	 * @param screenHeight
	 *            height of the screen to map to
	 * @return Point containing x,y co-ordinates of the center point of the barcode in android screen co-ordinate space
	 */
	public static Point getBarcodeCentroidAsScreenCoords(BarcodeBounds bounds, int screenWidth, int screenHeight)
	{
		Point barcodeImage = getBarcodeCentroid(bounds);
		// Maps from the original image size, not the size of any scaled preview.
		return imgCoordToViewCoord(barcodeImage, screenWidth, screenHeight, bounds.getOriginalImageWidth(), bounds.getOriginalImageHeight());
	}

	/**
	 * Get a bitmap from a URL.
	 * 
	 * @param src
	 *            url of the bitmap to retrieve
	 * @return bitmap instance
	 */
	public static Bitmap getBitmapFromURL(String src)
	{
		try
		{
			URL url = new URL(src);
			// Blocking network I/O. Android throws NetworkOnMainThreadException if this runs on
			// the main thread. On an IOException the method returns null.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		}
		catch (IOException e)
		{
			HSMLog.e(e);
		}
		return null;
	}

	/**
	 * Map co-ordinates in the image to co-ordinates on a device's screen.
	 * 
	 * @param pt
	 *            Point to convert
	 * @param screenWidth
	 *            width of screen in pixels
	 * @param screenHeight
	 *            height of screen in pixels
	 * @param requestedImageWidth
	 *            actual image's width
	 * @param requestedImageHeight
	 *            actual image's height
	 * @return Point instance representing the screen coordinate
	 */
	public static Point imgCoordToViewCoord(Point pt, int screenWidth, int screenHeight, int requestedImageWidth, int requestedImageHeight)
	{
		Point viewPoint = new Point();

		// Scales proportionally. For example, x 320 in a 640 px wide image on a 1080 px wide
		// screen gives 540.
		float wRatio = pt.x / (float) requestedImageWidth;
		float hRatio = pt.y / (float) requestedImageHeight;

		float screenX = screenWidth * wRatio;
		float screenY = screenHeight * hRatio;

		viewPoint.x = (int) screenX;
		viewPoint.y = (int) screenY;

		return viewPoint;
	}

	/**
	 * Load an image from a resource bitmap
	 * 
	 * @param c
	 *            current context
	 * @param resource
	 *            name
	 * @return Bitmap instance w/ the image inside, or null if failed.
	 */
	public static Bitmap loadImageFromResourceDrawable(Context c, String resource)
	{
		// The resource is looked up by name through a URI, not by resource id.
		return loadResourceBitmap(c, "drawable", resource);
	}

	/**
	 * Load an image from a resource bitmap
	 * 
	 * @param c
	 *            current context
	 * @param resource
	 *            name
	 * @return Bitmap instance w/ the image inside, or null if failed.
	 */
	public static Bitmap loadImageFromResourceRaw(Context c, String resource)
	{
		return loadResourceBitmap(c, "raw", resource);
	}
}
