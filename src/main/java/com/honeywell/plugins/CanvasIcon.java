package com.honeywell.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Used to draw an icon on a canvas, which can be clicked
 */
public class CanvasIcon
{

	public Bitmap bmp; // bitmap instance to draw
	/**
	 * Set only by Draw. Before the first Draw it is an empty Rect, so Contains returns false.
	 */
	private Rect bounds; // rectangle of the actual bitmap

	public CanvasIcon(Bitmap bmp)
	{
		this.bmp = bmp;
		this.bounds = new Rect();
	}

	/**
	 * Get whether the icon contains given point
	 * 
	 * @param x
	 *            to test, in pixels
	 * @param y
	 *            to test, in pixels
	 * @return true if this icon contains point
	 */
	public boolean Contains(float x, float y)
	{
		// Coordinates are truncated toward zero before the test. Per Rect.contains, the right and
		// bottom edges are excluded.
		return bounds.contains((int) x, (int) y);
	}

	/**
	 * Draws the icon on the given canvas at given x,y coordinates.
	 * 
	 * @param c
	 *            Canvas to draw on
	 * @param x
	 *            coordinate to draw at in pixels
	 * @param y
	 *            coordinate to draw at in pixels
	 */
	public void Draw(Canvas c, int x, int y, float scaleX, float scaleY, Paint paint)
	{
		// Scale everything about the point where we're drawing this icon

		c.save();

		// Scaling pivots on (x, y), so the bitmap keeps its top-left corner there and grows right
		// and down.
		c.scale(scaleX, scaleY, x, y);

		bounds.left = x;
		// Hit bounds use the scaled size. For example, a 40 px wide bitmap at scaleX 1.5 spans 60
		// px from x.
		bounds.right = (int) (bounds.left + scaleX * bmp.getWidth());
		bounds.top = y;
		bounds.bottom = (int) (bounds.top + scaleY * bmp.getHeight());

		// Draw the icon's bitmap image
		c.drawBitmap(bmp, x, y, paint);

		// Restores the matrix saved above so the scale does not carry over into later draws.
		c.restore();
	}

	/**
	 * Draw the icon at x,y with normal scale
	 * 
	 * @param c
	 *            Canvas to draw on
	 * @param x
	 *            coordinate to draw at in pixels
	 * @param y
	 *            coordinate to draw at in pixels
	 */
	public void Draw(Canvas c, int x, int y, Paint paint)
	{
		bounds.left = x;
		bounds.right = bounds.left + bmp.getWidth();
		bounds.top = y;
		bounds.bottom = bounds.top + bmp.getHeight();

		c.drawBitmap(bmp, x, y, paint);
	}

	/**
	 * Gets the rectangle of the icon's actual width, height plus coordinates in
	 * screen co-ordinate space. this may be different than the image's actual
	 * rectangle if the image was scaled.
	 * 
	 * @return Rect of the icon. Use this when testing bounds of the clicked
	 *         area
	 */
	public Rect GetRect()
	{
		// Returns the field itself, so a caller's changes affect hit testing until the next Draw.
		return bounds;
	}

	/**
	 * @return height of icon's bitmap in Pixels
	 */
	public int getHeight()
	{
		return bmp.getHeight();
	}

	/**
	 * @return width of icon's bitmap in Pixels
	 */
	public int getWidth()
	{
		return bmp.getWidth();
	}

}
