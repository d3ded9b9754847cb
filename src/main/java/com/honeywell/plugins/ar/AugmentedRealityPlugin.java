/*
 * Draws each decoded barcode as an outline with a numeric id over the camera view, and lets the
 * user pick one by touch or by saying its number. onDecode maps each result's corners from image
 * to view coordinates and gives each distinct data-plus-symbology pair a lasting id; onDraw
 * repaints the tracked barcodes on every frame. A touch or a recognized digit calls selectResult,
 * which hands the chosen result to the decode result listeners. onStart resets all tracking state,
 * and repeated failed decodes clear the tracked list.
 */
package com.honeywell.plugins.ar;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.CanvasIcon;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.decode.DecodeResultListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * Display decoded data as an overlay on the camera feed. A result can be selected by touch or by speaking its number
 */
public class AugmentedRealityPlugin extends DecodeBasePlugin implements TextToSpeech.OnInitListener, SpeechEventListener {
	/**
	 * Set by a touch or voice selection. While it is true, only the selected barcode is outlined
	 * and further touches and voice picks are ignored. The next failed decode clears it.
	 */
	private boolean resultSelected;

	private Paint boxPaint = new Paint();
	private Paint textPaint;
	private Paint highlightPaint;
	/**
	 * Status line drawn centred at the bottom of the view; onStart and onEndOfSpeech set it to an
	 * empty string, and onBeginningOfSpeech sets it to a prompt.
	 */
	private String speechStatus;

	/**
	 * TrackedBarcode objects from the latest successful decode, replaced as a whole on each
	 * decode; onDraw, touch and voice selection all read this list.
	 */
	private ArrayList trackedResults;
	private CanvasIcon touchIcon;
	private CanvasIcon speakIcon;
	
	private int viewHeight;
	private int viewWidth;
	/**
	 * Counts failed decodes since onStart or since the last clear; a successful decode does not
	 * reset it.
	 */
	private int missedFrames;

	private SpeechController speechController;
	private TextToSpeech tts;

	/**
	 * Maps barcode data joined with its symbology to the id shown on screen, kept as a decimal
	 * string; it is rebuilt only in onStart, so a barcode keeps its id across frames until the
	 * plug-in restarts.
	 */
	private Hashtable idByCode;

	/**
	 * AR plugin constructor
	 * @param context	Context for the plug-in
	 * @param enableSpeech	Flag to enable speech recognition
	 */
	public AugmentedRealityPlugin(Context context, Boolean enableSpeech) {
		super(context);

		boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		boxPaint.setColor(Color.RED);
		boxPaint.setStrokeWidth(4);
		boxPaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.SOLID));

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.RED);
		textPaint.setStrokeWidth(4);
		textPaint.setTextSize(60f);
		textPaint.setShadowLayer(5, 5, 5, Color.BLACK);

		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setStrokeWidth(1);
		highlightPaint.setAlpha(100);

		touchIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(context, "hsm_touch"));
		if (enableSpeech) {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// Voice selection is set up only with an active network and an available recognizer;
			// otherwise speechController and speakIcon stay null and the speech paths are skipped.
			if (networkInfo != null && SpeechRecognizer.isRecognitionAvailable(context) == true) {
				speechController = new SpeechController(context);
				speechController.allowMuting();
				speechController.setResultListener(this);
				speakIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(context, "hsm_speak"));
			}
			// Created whenever speech is requested, even when recognition is unavailable; it reads
			// back the digit chosen by voice.
			tts = new TextToSpeech(context, this);
		}
	}

	/**
	 * Marks the barcode so onDraw highlights it, calls finish, then sends a one-element array with
	 * just that result to every decode result listener.
	 */
	private void selectResult(TrackedBarcode tb) {
		beepIfSoundEnabled();
		tb.selected = true;
		
		HSMDecodeResult[] results = new HSMDecodeResult[1];
		results[0] = tb.result;
		finish();
		
		for (Iterator i = getResultListeners().iterator(); i.hasNext();) {
			((DecodeResultListener)i.next()).onHSMDecodeResult(results);
		}
		signalResultFound(20);	// Time delay before notifying that a result was found
	}
	
	@Override
	public void onBeginningOfSpeech() {
		speechStatus = "Speech detected...";
	}

	@Override
	protected void onDecode(HSMDecodeResult[] results) {
		try {
			super.onDecode(results);
			// The new list is filled completely before it replaces trackedResults, so onDraw never
			// walks a half-built list.
			ArrayList newResults = new ArrayList();
			for (int i=0; i<results.length; i++) {
				BarcodeBounds bounds = results[i].getBarcodeBounds();
				int originalWidth = bounds.getOriginalImageWidth();
				int originalHeight = bounds.getOriginalImageHeight();
				// The mapping uses the last view size recorded by onSizeChanged or onDraw; until
				// the view is laid out both sizes are zero.
				Point topLeft = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopLeft(), viewWidth, viewHeight, originalWidth, originalHeight);
				Point topRight = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopRight(), viewWidth, viewHeight, originalWidth, originalHeight);
				Point bottomLeft = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomLeft(), viewWidth, viewHeight, originalWidth, originalHeight);
				Point bottomRight = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomRight(), viewWidth, viewHeight, originalWidth, originalHeight);

				String key = results[i].getBarcodeData() + results[i].getSymbology();
				int id;
				String existingId = (String)idByCode.get(key);
				if (existingId != null) {
					id = Integer.parseInt(existingId); 
				} else {
					// Ids grow with the number of distinct keys: barcodes A and B in the first
					// frame get 1 and 2, and a later frame with B and a new C gives B 2 again and
					// C 3.
					id = idByCode.size() + 1;
					idByCode.put(key, Integer.toString(id));
				}
				newResults.add(new TrackedBarcode(results[i], topLeft, topRight, bottomLeft, bottomRight, id));
			}

			trackedResults = newResults; 
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	@Override
	protected void onDecodeFailed() {
		super.onDecodeFailed();
		resultSelected = false;
		// On the sixth failure the tracked list is emptied and the count starts again from zero.
		missedFrames++;
		if (missedFrames > 5) {
			trackedResults = new ArrayList();	// Clear the ArrayList once we miss decoding for more than 5 frames
			missedFrames = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (speechController != null) {
			speechController.release();
		}
		if (tts != null) {
			tts.shutdown();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// The size is read on every draw so that the next onDecode maps coordinates against
			// the current view.
			viewWidth = this.getWidth();
			viewHeight = this.getHeight();

			touchIcon.Draw(canvas, 15, 15, highlightPaint);
			if (speakIcon != null) {
				// The touch icon sits 15 pixels from the left, so the speak icon starts 10 pixels
				// to the right of the touch icon.
				speakIcon.Draw(canvas, touchIcon.getWidth() + 25, 15, highlightPaint);
			}

			if (speechStatus != "") {
				float textLen = textPaint.measureText(speechStatus);
				canvas.drawText(speechStatus, (this.getWidth()/2)-(textLen/2), this.getHeight() - 20, textPaint);
			}
			
			// True while any barcode is tracked, so the aimer and overlay text show only when
			// nothing is being outlined.
			hideAimer(trackedResults.size() != 0);
			hideOverlayText(trackedResults.size() != 0);
			for (Iterator i = trackedResults.iterator(); i.hasNext();) {
				TrackedBarcode tb = (TrackedBarcode)i.next();
				if (tb.selected) {
					Path highlightPath = new Path();
					
					highlightPath.moveTo(tb.topLeft.x, tb.topLeft.y);
					highlightPath.lineTo(tb.topRight.x, tb.topRight.y);
					highlightPath.lineTo(tb.bottomRight.x, tb.bottomRight.y);
					highlightPath.lineTo(tb.bottomLeft.x, tb.bottomLeft.y);
					highlightPath.lineTo(tb.topLeft.x, tb.topLeft.y);
					
					canvas.drawPath(highlightPath, highlightPaint);
				}
				// With no selection every barcode is outlined and numbered; once one is selected,
				// only that one is.
				if (resultSelected == false || (resultSelected == true && tb.selected == true)) {
					canvas.drawLine(tb.topLeft.x, tb.topLeft.y, tb.topRight.x, tb.topRight.y, boxPaint);
					canvas.drawLine(tb.topRight.x, tb.topRight.y, tb.bottomRight.x, tb.bottomRight.y, boxPaint);
					canvas.drawLine(tb.bottomRight.x, tb.bottomRight.y, tb.bottomLeft.x, tb.bottomLeft.y, boxPaint);
					canvas.drawLine(tb.bottomLeft.x, tb.bottomLeft.y, tb.topLeft.x, tb.topLeft.y, boxPaint);

					Point center = tb.getCenter();
					String id = String.valueOf(tb.trackId);
					float textLen = textPaint.measureText(id);
					// The label is centred horizontally on the average of the four corners, with
					// its baseline at the centre's y.
					canvas.drawText(id, center.x - (textLen / 2), center.y, textPaint);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}

		// Invalidating at the end of every draw schedules the next one, so the overlay repaints
		// continuously.
		this.invalidate();
	}

	@Override
	public void onEndOfSpeech() {
		speechStatus = "";
	}

	@Override
	protected void onImage(byte[] imageData, int width, int height) {
		super.onImage(imageData, width, height);
	}

	@Override
	public void onInit(int status) {
		tts.setLanguage(Locale.US);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		viewWidth = w;
		viewHeight = h;
	}
	
	@Override
	public void onSpeachRecognition(ArrayList results) {
		try {
			if (results != null) {
				for (Iterator i = results.iterator(); i.hasNext();) {
					String spoken = (String)i.next();

					// Only single-digit phrases are used, so only ids 1 to 9 can be picked by
					// voice. Other phrases are skipped.
					if (spoken.length() != 1 || !Character.isDigit(spoken.charAt(0))) {
						continue;
					}
					int targetId = Integer.parseInt(spoken);

					for (Iterator j = trackedResults.iterator(); j.hasNext();) {
						TrackedBarcode tb = (TrackedBarcode)j.next();
						if (resultSelected == false && tb.trackId == targetId) {
							// Speaks the chosen digit back, dropping any speech still queued.
							tts.speak(spoken, TextToSpeech.QUEUE_FLUSH, null);

							// Set before selectResult so that later phrases in this batch, and
							// later touches, can no longer select.
							resultSelected = true;
							selectResult(tb);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// trackedResults and idByCode are created only here, so onDecode and onDraw rely on
		// onStart having run first.
		idByCode = new Hashtable();
		trackedResults = new ArrayList();
		resultSelected = false;
		speechStatus = "";
		missedFrames = 0;
		
		if (speechController != null) {
			speechController.startListening();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (speechController != null) {
			speechController.stopListening();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// Only the first press of a gesture is tested, and only while nothing is selected; the
		// first matching barcode in list order wins.
		if (resultSelected == false && event.getAction() == MotionEvent.ACTION_DOWN) {
			for (Iterator i = trackedResults.iterator(); i.hasNext();) {
				TrackedBarcode tb = (TrackedBarcode)i.next();
				// The hit test uses the bounding rectangle of the corners against the view
				// coordinates of the touch.
				if (tb.contains((int)event.getX(), (int)event.getY()) == true) {
					resultSelected = true;
					selectResult(tb);
					break;
				}
			}
		}

		// Always true, so the view takes every touch event whether or not a barcode was hit.
		return true;
	}
}
