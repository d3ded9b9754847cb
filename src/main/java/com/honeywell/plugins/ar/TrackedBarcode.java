/*
 * Holds one decoded barcode with its four corners in view coordinates and its on-screen id. The
 * constructor computes the axis-aligned rectangle around the corners once; contains uses it for
 * touch hit testing, and getCenter places the id label.
 */
package com.honeywell.plugins.ar;

import android.graphics.Point;

import com.honeywell.barcode.HSMDecodeResult;

public final class TrackedBarcode {
	HSMDecodeResult result;
	public Point topLeft, topRight, bottomLeft, bottomRight;
	public int trackId = 0;
	public Boolean selected = false;

	private float minX = 0;
	private float maxX = 0;
	private float minY = 0;
	private float maxY = 0;

	public TrackedBarcode(HSMDecodeResult result, Point topLeft, Point topRight, Point bottomLeft, Point bottomRight, int trackId) {
		this.result = result;
		this.topLeft = topLeft;
		this.topRight = topRight;
		this.bottomLeft = bottomLeft;
		this.bottomRight = bottomRight;
		this.trackId = trackId;

		// For corners (10,10), (50,20), (5,40) and (45,55) the rectangle spans x 5 to 50 and y 10
		// to 55, so a touch at (48,12) counts as a hit even though it lies outside the tilted
		// outline.
		minX = Math.min(Math.min(Math.min(topLeft.x, topRight.x), bottomLeft.x), bottomRight.x);
		maxX = Math.max(Math.max(Math.max(topLeft.x, topRight.x), bottomLeft.x), bottomRight.x);
		minY = Math.min(Math.min(Math.min(topLeft.y, topRight.y), bottomLeft.y), bottomRight.y);
		maxY = Math.max(Math.max(Math.max(topLeft.y, topRight.y), bottomLeft.y), bottomRight.y);
	}

	public final Point getCenter() {
		Point newPoint = new Point();
		// Integer division: x values 10, 50, 5 and 45 sum to 110, giving a centre x of 27.
		newPoint.x = (topLeft.x + topRight.x + bottomLeft.x + bottomRight.x) / 4;
		newPoint.y = (topLeft.y + topRight.y + bottomLeft.y + bottomRight.y) / 4;
		return newPoint;
	}

	public final Boolean contains(int testX, int testY) {
		return (testX >= minX && testX <= maxX && testY >= minY && testY <= maxY);
	}
}
