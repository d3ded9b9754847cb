package com.honeywell.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

/**
 * When this camera surface view is created we need to:
 *
 * Obtain a camera manager instance
 * If the CameraManager is configured to lose the camera every time
 *   the app is paused, @see CameraManager.keepCameraOpen
 *   then we need to reopen the camera (which actually
 *   causes it to be configured)
 *
 */
public final class CameraSurfaceView extends SurfaceView implements Camera.PictureCallback, SurfaceHolder.Callback {

	Boolean previewing = false;
	private int frameCounter = 1;
	CameraManager cameraManager = null;
	private DecodeManager decodeManager = null;
	Context context = null;

	Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);
	Camera.ErrorCallback errorCallback = new CameraErrorCallback(this);

	/**
	 *
	 * @param context
	 */
	public CameraSurfaceView(Context context) {
		super(context);
		HSMLog.trace();

		try {
			this.context = context;

			this.cameraManager = CameraManager.getInstance(context);
			this.decodeManager = DecodeManager.getInstance(context);

			// surfaceDestroyed releases the camera when keepCameraOpen is false, so a new view has
			// to open it again.
			if (!this.cameraManager.keepCameraOpen) {
				this.cameraManager.open();
			}

			SurfaceHolder holder = this.getHolder();
			holder.addCallback(this);

			// push buffers surface type
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception ex) {
			HSMLog.e(ex);
		}
	}

	private Boolean startPreview(SurfaceHolder previewHolder) {
		HSMLog.trace();
		try
		{
			// Set before starting the preview so frame callbacks are processed from the first
			// frame.
			this.previewing = true;

			this.cameraManager.getCamera().setErrorCallback(this.errorCallback);

			this.cameraManager.getCamera().setPreviewDisplay(previewHolder);

			this.cameraManager.setPictureCallback(this);
			this.cameraManager.getCamera().startPreview();

			return true;
		}
		catch(Exception ex)
		{
			HSMLog.e(ex);
		}

		return false;
	}

	private void triggerAutoFocus(boolean force) {
		HSMLog.trace();
		try
		{
			if (this.previewing) {
				if (cameraManager.autoFocusSupported) 
				{
					// Reset the counter if not currently decoding or if a result was found;
					// otherwise trigger focus every 5 frames.
					if (!this.decodeManager.isDecodingEnabled() || force) {
						this.frameCounter = 0;
					}

					this.frameCounter += 1;

					if (this.frameCounter >= 5 && !force) {
						this.frameCounter = 0;
						this.cameraManager.getCamera().autoFocus(null);
					}
				}
			}
		} 
		catch(Exception ex)
		{
			HSMLog.e(ex);
		}
	}

	/**
	 * Stores and decodes a frame from the camera preview or a taken picture.
	 * @param frame
	 * @param frameWidth
	 * @param frameHeight
	 */
	final synchronized void decodeFrame(byte[] frame, int frameWidth, int frameHeight) {
		HSMLog.trace();
		try
		{
			this.cameraManager.setFrame(frame, frameWidth, frameHeight);
			HSMDecodeResult[] results = this.decodeManager.decode(frame, frameWidth, frameHeight);
			
			if (results.length > 0) {
				PluginManager.dispatchDecode(results);
				this.triggerAutoFocus(true);
			} else {
				PluginManager.notifyDecodeFailed();
				this.triggerAutoFocus(false);
			}    		
		} catch(Exception ex) {
			HSMLog.e(ex);
		}
	}

	// Camera.PictureCallback
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		ByteBuffer pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixelBuffer);
		byte[] pixelBytes = pixelBuffer.array();
		// Builds a one-byte-per-pixel image from byte 2 of every 4-byte pixel; pixel x reads pixelBytes[4
		// * x + 2]. This relies on the bitmap using 4 bytes per pixel.
		byte[] grayFrame = new byte[bitmap.getWidth() * bitmap.getHeight()];
		for (int x = 0, offset = 2; x < grayFrame.length; x++, offset += 4) {
			grayFrame[x] = pixelBytes[offset];
		}
		this.decodeFrame(grayFrame, bitmap.getWidth(), bitmap.getHeight());

		// Taking a picture stops the preview, so it is restarted here.
		camera.startPreview();
	}

	// Callback - surface changed
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		HSMLog.trace();
        
		// set camera rotation to match this.display orientation
        WindowManager windowManager = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE));
        this.cameraManager.setDisplayRotation(windowManager.getDefaultDisplay().getRotation());
	}

	// Callback - surface created
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		HSMLog.trace();
		try {
			if (this.startPreview(holder)) {
				// if preview has started then we're good to begin processing frames

				PluginManager.startPlugins();

				// The camera delivers with-buffer callbacks only while a buffer is queued, so the
				// buffer is queued before the callback is registered.
				this.cameraManager.getCamera().addCallbackBuffer(this.cameraManager.previewBuffer);
				this.cameraManager.getCamera().setPreviewCallbackWithBuffer(this.previewCallback);
			}
		} catch (Exception ex) {
			HSMLog.e(ex);
		}
	}

	// Callback - surface destroyed
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		HSMLog.trace();
		try
		{
			// stop processing frames
			PluginManager.stopPlugins();

			// if camera open then stop preview
			if (this.cameraManager.isOpened()) {
				this.cameraManager.setContinuousFocus();

				// the preview is not stopped on the C771
				if (!Build.MODEL.equals("C771")) {
					// disable camera preview
					this.cameraManager.getCamera().stopPreview();
				}

				// if keep camera is false then close it!
				if (!this.cameraManager.keepCameraOpen) {
					this.cameraManager.release();
				}
			}

			// Cleared last so the frame callback stops re-queuing the buffer.
			this.previewing = false;
		} catch (Exception ex) {
			HSMLog.e(ex);
		}
	}
}
