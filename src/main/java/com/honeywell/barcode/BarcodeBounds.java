package com.honeywell.barcode;

import android.graphics.Point;

/**
 * The four corners of one decoded barcode in the pixel coordinates of the frame it was found in,
 * and that frame's size.
 */
public class BarcodeBounds {
	private final int[] bounds;
	private final int originalImageWidth;
	private final int originalImageHeight;

	/**
	 * @param bounds the corners as x,y pairs: top left, top right, bottom right, bottom left
	 * @param width  width of the decoded frame
	 * @param height height of the decoded frame
	 */
	public BarcodeBounds(int[] bounds, int width, int height) {
		this.bounds = bounds;
		this.originalImageWidth = width;
		this.originalImageHeight = height;
	}

	private Point corner(int i) {
		return new Point(bounds[2 * i], bounds[2 * i + 1]);
	}

	public Point getTopLeft() {
		return corner(0);
	}

	public Point getTopRight() {
		return corner(1);
	}

	public Point getBottomRight() {
		return corner(2);
	}

	public Point getBottomLeft() {
		return corner(3);
	}

	public int getOriginalImageWidth() {
		return originalImageWidth;
	}

	public int getOriginalImageHeight() {
		return originalImageHeight;
	}
}
