package com.honeywell.plugins.decode;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.WindowMode;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;

import java.util.List;

/**
 * A plugin with a HUD for setting and adjusting the barcode scanning area based on the image
 * being captured.
 */
public class WindowingPlugin extends DecodeBasePlugin {
	private int viewWidth = 0, viewHeight = 0, aimerSize;
	private Context context;
	private Rect windowRect, topRect, bottomRect, leftRect, rightRect;
	private Paint dimPaint, borderPaint, cornerPaint;
	private HSMDecoder decoder;

	/**
	 * Creates the HUD for barcode window selection.
	 * @param context The context where the menu is to be displayed.
	 */
	public WindowingPlugin(Context context) {
		super(context);
		this.context = context;
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStrokeWidth(5.0f);
		borderPaint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.SOLID));
		cornerPaint = new Paint();
		cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		cornerPaint.setColor(Color.RED);
		cornerPaint.setStrokeWidth(3.0f);
		cornerPaint.setTextSize(30);
		cornerPaint.setShadowLayer(5, 5, 5, Color.BLACK);
		dimPaint = new Paint();
		dimPaint.setAlpha(100);
		topRect = new Rect();
		bottomRect = new Rect();
		leftRect = new Rect();
		rightRect = new Rect();
		decoder = HSMDecoder.getInstance(context);
	}

	private void applyWindow() {
		// WindowXMin: The minimum x-position of the window as a percentage of the view width.
		int left = (int)((float)windowRect.left/(float)viewWidth*100.0f);
		// WindowXMax: The maximum x-position of the window as a percentage of the view width.
		int right = (int)((float)windowRect.right/(float)viewWidth*100.0f);
		// WindowYMin: The minimum y-position of the window as a percentage of the view height.
		int top = (int)((float)windowRect.top/(float)viewHeight*100.0f);
		// WindowYMax: The maximum y-position of the window as a percentage of the view height.
		int bottom = (int)((float)windowRect.bottom/(float)viewHeight*100.0f);
		// Arguments go left, top, right, bottom as whole percentages truncated toward zero. For
		// example, in a 1080-wide view, left 270 and right 810 give 25 and 75.
		decoder.setWindow(left, top, right, bottom);
	}
	
	private void updateLayout(int w, int h) {
		viewWidth = w;
		viewHeight = h;
		// For example, a 1080x1920 view gives an aimer size of 192 and a text size of 36.
		aimerSize = viewHeight / 10;
		cornerPaint.setTextSize(viewWidth / 30);
	}

    @Override
    protected void onDecode(HSMDecodeResult[] codes) {
		try {
			super.onDecode(codes);
			// The window is only created on the first draw.
			if (windowRect == null) return;
			// Beep if enabled
			beepIfSoundEnabled();
			// Every listener must be a DecodeResultListener. A failing cast or listener is logged,
			// and the listeners after it are not called.
			finish();
			List<PluginResultListener> listeners = getResultListeners();
	        for (PluginResultListener listener : listeners) {
				((DecodeResultListener)listener).onHSMDecodeResult(codes);
			}
		} catch (Exception e) {
        	HSMLog.e(e);
		}
    }

    @Override
    protected void onDecodeFailed() {
    	super.onDecodeFailed();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		updateLayout(getWidth(), getHeight());
		// Create the window
		if (windowRect == null) {
			// The first window covers the middle half on each axis. For example, a 1080x1920 view
			// gives left 270, right 810, top 480 and bottom 1440.
			int topBottomMargin = (getHeight()/4);
			int rightLeftMargin = (getWidth()/4);
			windowRect = new Rect();
			windowRect.left = rightLeftMargin;
			windowRect.right = getWidth()-windowRect.left;
			windowRect.top = topBottomMargin;
			windowRect.bottom = getHeight()-windowRect.top;
			applyWindow();
		}
		// The four dim areas tile everything outside the window without overlap: top and bottom
		// span the full width, left and right only the window's height.
		topRect.set(0, 0, getWidth(), windowRect.top);
		bottomRect.set(0, windowRect.bottom, getWidth(), getHeight());
		leftRect.set(0, windowRect.top, windowRect.left, windowRect.bottom);
		rightRect.set(windowRect.right, windowRect.top, getWidth(), windowRect.bottom);
		canvas.drawRect(topRect, dimPaint);
		canvas.drawRect(bottomRect, dimPaint);
		canvas.drawRect(leftRect, dimPaint);
		canvas.drawRect(rightRect, dimPaint);
		canvas.drawRect(windowRect, borderPaint);
		//draw corner sections
		canvas.drawLine(windowRect.left, windowRect.top, windowRect.left + 100, windowRect.top, cornerPaint);
		canvas.drawLine(windowRect.left, windowRect.top, windowRect.left, windowRect.top + 100, cornerPaint);
		canvas.drawLine(windowRect.right, windowRect.top, windowRect.right - 100, windowRect.top, cornerPaint);
		canvas.drawLine(windowRect.right, windowRect.top, windowRect.right, windowRect.top + 100, cornerPaint);
		canvas.drawLine(windowRect.left, windowRect.bottom, windowRect.left + 100, windowRect.bottom, cornerPaint);
		canvas.drawLine(windowRect.left, windowRect.bottom, windowRect.left, windowRect.bottom - 100, cornerPaint);
		canvas.drawLine(windowRect.right, windowRect.bottom, windowRect.right - 100, windowRect.bottom, cornerPaint);
		canvas.drawLine(windowRect.right, windowRect.bottom, windowRect.right, windowRect.bottom - 100, cornerPaint);
		// The integer division happens before the conversion, so an odd width of 541 puts the
		// center 270 px from the left.
		float centerX = (windowRect.width()/2) + windowRect.left;
		float centerY = (windowRect.height()/2) + windowRect.top;
		if (enableAimer) {
			SwiftPluginHelper.drawAimer(canvas, (int)centerX, (int)centerY, aimerSize);
		}
        int textWidth = (int) cornerPaint.measureText(overlayText);
        // The text is centered under the window, with its baseline one text size below the bottom
        // edge.
        float textY = windowRect.bottom + cornerPaint.getTextSize();
		canvas.drawText(overlayText, centerX - textWidth/2, textY, cornerPaint);
    	// Requesting a redraw every frame keeps the HUD updated after touches.
    	invalidate();
    }

    @Override
    protected void onImage(byte[] imgData, int width, int height) {
    	super.onImage(imgData, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	updateLayout(w, h);
    }

    @Override
    protected void onStart() {
    	super.onStart();
		hideAimer(true);
		hideOverlayText(true);
		setText("Place barcode at least partially within box");
		// Centering window mode is active only while the plugin is started, and onStop turns it
		// off.
		decoder.setWindowMode(WindowMode.CENTERING);
    }

	@Override
	protected void onStop() {
		super.onStop();
		decoder.setWindowMode(WindowMode.OFF);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	super.onTouchEvent(ev);
		// Only exactly two pointers resize the window. Min and max keep the window valid whichever
		// finger is where, and other touches leave it unchanged.
		if (ev.getPointerCount() == 2) {
			// two finger touch: user resizing window
			float x1 = ev.getX(0);
			float y1 = ev.getY(0);
			float x2 = ev.getX(1);
			float y2 = ev.getY(1);
			windowRect.bottom = (int) Math.max(y1, y2);
			windowRect.top = (int) Math.min(y1, y2);
			windowRect.right = (int) Math.max(x1, x2);
			windowRect.left = (int) Math.min(x1, x2);
			applyWindow();			
		}
		// Every touch event is consumed, whatever the pointer count.
		return true;
    }
}
