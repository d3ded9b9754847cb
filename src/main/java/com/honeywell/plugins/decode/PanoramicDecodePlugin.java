/*
 * Outlines the barcodes decoded in each camera frame and collects distinct results until
 * decodeResultRequirement is met, then passes them to the listeners. onDecode maps each barcode's
 * corners from image to view coordinates and gives it a stable id keyed on data plus symbology. It
 * also saves each new result with its cropped image. onDraw paints those outlines, their labels
 * and the numbered list of results. Once the count equals the requirement, onDraw calls
 * finishPanorama, which notifies listeners and calls onStart to begin a fresh session. The
 * collections exist only after onStart, so it must run before decoding or drawing.
 */
package com.honeywell.plugins.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.ar.TrackedBarcode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 Swift HUD that outlines the barcodes detected in a scene and collects distinct decode results
 until the required number has been reached, then passes them to its listeners.
 */
public class PanoramicDecodePlugin extends DecodeBasePlugin {
	/**
	 * viewWidth and viewHeight are the target size for coordinate mapping; they are refreshed by
	 * onSizeChanged and on every draw.
	 */
	private int viewWidth, viewHeight, failCount;
	/**
	 * Ensures finishPanorama runs once per session; onStart clears it.
	 */
	private boolean resultSent;
	private int decodeResultRequirement = 1;
	private Paint linePaint = new Paint(), textPaint, labelPaint, boxPaint;
	/**
	 * Raw table from the data-plus-symbology key to a track id stored as a String, numbered from 1
	 * in first-seen order.
	 */
	private Hashtable indexByCode;
	/**
	 * Replaced as a whole by each decode, so only the latest frame's barcodes are outlined.
	 */
	private List<TrackedBarcode> trackedBarcodes;
    private List<HSMDecodeResult> decodeResults;
    private List<Bitmap> barcodeImages;
    private HSMDecoder decoder;

	/**
	 * Creates a panoramic HUD.
	 * @param context The context of the HUD.
	 * @param decodeResultRequirement The number of barcodes that must be decoded before the listeners are called.
	 */
	public PanoramicDecodePlugin(Context context, int decodeResultRequirement) {
		super(context);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(Color.GREEN);
		linePaint.setStrokeWidth(4.0f);
    	linePaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.SOLID));
    	textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(45.0f);
    	textPaint.setShadowLayer(5, 5, 5, Color.BLACK);
		labelPaint = new Paint();
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setColor(Color.GREEN);
		labelPaint.setStrokeWidth(4.0f);
		labelPaint.setTextSize(60.0f);
    	labelPaint.setShadowLayer(5, 5, 5, Color.BLACK);
    	boxPaint = new Paint();
    	boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	boxPaint.setColor(Color.GREEN);
		boxPaint.setStrokeWidth(1.0f);
    	boxPaint.setAlpha(100);
        decoder = HSMDecoder.getInstance(context);
		setDecodeResultRequirement(decodeResultRequirement);
	}

	/**
	 * Copies the collected lists into arrays before notifying, because the onStart call at the end
	 * replaces the lists.
	 */
	private void finishPanorama() {
		HSMDecodeResult[] results = new HSMDecodeResult[decodeResults.size()];
		for (int i = 0; i < decodeResults.size(); ++i) results[i] = decodeResults.get(i);
		Bitmap[] bitmaps = new Bitmap[barcodeImages.size()];
		for (int i = 0; i < barcodeImages.size(); ++i) bitmaps[i] = barcodeImages.get(i);

		// Every listener is cast to PanoramicDecodeResultListener; a listener of another type
		// throws, and onDraw's catch logs it.
		List<PluginResultListener> listeners = getResultListeners();
		for (PluginResultListener listener : listeners) {
			((PanoramicDecodeResultListener)listener).onPanoramicDecodeResult(results, bitmaps);
		}
		// After signalling, onStart resets all session state so collection can begin again.
		signalResultFound(20);
		onStart();
	}

	/**
	 * @return The number of barcodes that must be decoded before a callback is made to
	 * {@link PanoramicDecodeResultListener#onPanoramicDecodeResult(HSMDecodeResult[], Bitmap[])}.
	 */
	public int getDecodeResultRequirement() {
		return decodeResultRequirement;
	}

	/**
	 * @return A list of Bitmaps containing the barcodes decoded.
	 */
    public List<Bitmap> getLastBarcodeImages() {
    	// Returns the live list, which onStart replaces after each completed session.
    	return barcodeImages;
    }

    @Override
    protected void onDecode(HSMDecodeResult[] codes) {
		try {
			super.onDecode(codes);
			// Once the requirement is met, later frames change neither the results nor the
			// outlines.
			if (decodeResults.size() >= decodeResultRequirement) return;
			List<TrackedBarcode> frameBarcodes = new ArrayList<TrackedBarcode>();
			for (HSMDecodeResult result : codes) {
				BarcodeBounds bounds = result.getBarcodeBounds();
				int originalImageWidth = bounds.getOriginalImageWidth();
				int originalImageHeight = bounds.getOriginalImageHeight();
				Point tl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopLeft(), viewWidth, viewHeight, originalImageWidth, originalImageHeight);
				Point tr = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopRight(), viewWidth, viewHeight, originalImageWidth, originalImageHeight);
				Point bl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomLeft(), viewWidth, viewHeight, originalImageWidth, originalImageHeight);
				Point br = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomRight(), viewWidth, viewHeight, originalImageWidth, originalImageHeight);
				// Get the id of this barcode
				int id;
				String key = result.getBarcodeData() + result.getSymbology();
				String idStr = (String) indexByCode.get(key);
				if (idStr != null) {
					id = Integer.parseInt(idStr);
				} else {
					// size plus one gives unique ids because entries are removed only when onStart
					// rebuilds the table; the first new key gets 1 and the next gets 2.
					id = indexByCode.size() + 1;
					indexByCode.put(key, Integer.toString(id));
				}
				frameBarcodes.add(new TrackedBarcode(result, tl, tr, bl, br, id));
				String symbology = result.getSymbology();
				String barcodeData = result.getBarcodeData();
				Boolean exists = false;
				// Duplicate results are detected by comparing symbology and data separately rather
				// than through the combined key.
				for (HSMDecodeResult hdr : decodeResults) {
					if (hdr.getSymbology().equals(symbology) && hdr.getBarcodeData().equals(barcodeData)) {
						exists = true;
						break;
					}
				}
				// The size is checked again because one frame may carry several new codes; with a
				// requirement of 2 and three new codes in a frame, only the first two are kept.
				if (!exists && decodeResults.size() < decodeResultRequirement) {
					this.beepIfSoundEnabled();
					decodeResults.add(result);
					barcodeImages.add(decoder.getLastBarcodeImage(result.getBarcodeBounds()));
				}
			}
			trackedBarcodes = frameBarcodes;
		} catch (Exception e) {
        	HSMLog.e(e);
		}
    }

    @Override
    protected void onDecodeFailed() {
    	super.onDecodeFailed();
    	// The pre-increment clears the outlines on the sixth failure since the last reset.
    	// Successful decodes do not reset the count.
    	if (++failCount > 5) {
    		trackedBarcodes = new ArrayList<TrackedBarcode>();
    		failCount = 0;
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		try {
			viewWidth = getWidth();
			viewHeight = getHeight();
			// The aimer and overlay text are hidden while any outline is shown.
			this.hideAimer(trackedBarcodes.size() != 0);
			this.hideOverlayText(trackedBarcodes.size() != 0);
			for (TrackedBarcode bc : trackedBarcodes) {
				Path barcodeBox = new Path();
				barcodeBox.moveTo(bc.topLeft.x, bc.topLeft.y);
				barcodeBox.lineTo(bc.topRight.x, bc.topRight.y);
				barcodeBox.lineTo(bc.bottomRight.x, bc.bottomRight.y);
				barcodeBox.lineTo(bc.bottomLeft.x, bc.bottomLeft.y);
				barcodeBox.lineTo(bc.topLeft.x, bc.topLeft.y);
				canvas.drawPath(barcodeBox, boxPaint);
				canvas.drawLine(bc.topLeft.x, bc.topLeft.y, bc.topRight.x, bc.topRight.y, linePaint);
				canvas.drawLine(bc.topRight.x, bc.topRight.y, bc.bottomRight.x, bc.bottomRight.y, linePaint);
				canvas.drawLine(bc.bottomRight.x, bc.bottomRight.y, bc.bottomLeft.x, bc.bottomLeft.y, linePaint);
				canvas.drawLine(bc.bottomLeft.x, bc.bottomLeft.y, bc.topLeft.x, bc.topLeft.y, linePaint);
				Point locationPoint = bc.getCenter();
				// The label is the track id over the requirement, e.g. "2/3". Ids go to every
				// distinct code seen, so the id can exceed the requirement.
				String label = bc.trackId + "/" + decodeResultRequirement;
				float textWidth = labelPaint.measureText(label);
				canvas.drawText(label, locationPoint.x - textWidth/2.0f, locationPoint.y, labelPaint);
			}
			// Results are listed from y 45 in 55-pixel steps, so the third line is drawn at 155.
			int yLocation = 45;
			for (int i = 0; i < decodeResults.size(); ++i) {
				HSMDecodeResult result = decodeResults.get(i);
				canvas.drawText((i + 1) + ": " + result.getBarcodeData(), 10, yLocation, textPaint);
				yLocation += 55;
			}
			// With a requirement of zero, the empty list already matches, so finishPanorama runs
			// with empty arrays.
			if (!resultSent && decodeResults.size() == decodeResultRequirement) {
				resultSent = true;
				finishPanorama();
			}
		} catch (Exception e) {
        	HSMLog.e(e);
		}
		// Called outside the try so the view keeps redrawing even after a drawing error.
		invalidate();
	}

    @Override
    protected void onImage(byte[] imgData, int width, int height) {
    	super.onImage(imgData, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	this.viewWidth = w;
    	this.viewHeight = h;
    }

    @Override
    protected void onStart() {
    	super.onStart();
		// Rebuilds all session collections and flags; the collection fields are first created
		// here.
		indexByCode = new Hashtable();
		trackedBarcodes = new ArrayList<TrackedBarcode>();
		decodeResults = new ArrayList<HSMDecodeResult>();
	    barcodeImages = new ArrayList<Bitmap>();
    	resultSent = false;
    	failCount = 0;
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * @param decodeResultRequirement The number of barcodes that must be decoded before a callback is made to
	 * {@link PanoramicDecodeResultListener#onPanoramicDecodeResult(HSMDecodeResult[], Bitmap[])}.
	 */
	public void setDecodeResultRequirement(int decodeResultRequirement) {
		// Not validated; the new value applies to the current session's checks right away.
		this.decodeResultRequirement = decodeResultRequirement;
	}
}
