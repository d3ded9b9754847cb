/*
 * Receives each preview frame from the single buffer the surface view queues with the camera. It
 * copies the first width*height bytes (the luminance plane) into a new array for decoding, and
 * passes the full frame to the plugins. While previewing, it then returns the buffer to the camera
 * for the next frame.
 */
package com.honeywell.camera;

import android.hardware.Camera;
import android.widget.Toast;

import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

final class PreviewFrameCallback implements Camera.PreviewCallback {
	final CameraSurfaceView surfaceView;

	PreviewFrameCallback(CameraSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		HSMLog.trace();

		if (this.surfaceView.previewing) {
			if (data != null) {
				Camera.Size size = this.surfaceView.cameraManager.getCamera().getParameters().getPreviewSize();
				int width = size.width;
				int height = size.height;
				int yPlaneSize = width * height;
				// Example: a 1280x720 preview gives a 921,600-byte plane, so shorter data is
				// reported in a toast and not decoded.
				if (data.length <= yPlaneSize) {
					String message = "Preview Size Is Not Valid!\r\n" + "The set preview size is " + width + "x" + height + "\r\nThe image returned is " + data.length + "bytes but should be at least " + yPlaneSize;
					Toast.makeText(surfaceView.context, message, Toast.LENGTH_LONG).show();
					return;                    
				}
				byte[] imageData = new byte[yPlaneSize];
				System.arraycopy(data, 0, imageData, 0, yPlaneSize);
				this.surfaceView.decodeFrame(imageData, width, height);
				
				PluginManager.dispatchImage(data, width, height);
			}
		}

		if (this.surfaceView.previewing) {
			// Frames only arrive while a buffer is queued, so this keeps frames flowing; once
			// previewing is false the buffer is not queued again and frames stop.
			this.surfaceView.cameraManager.getCamera().addCallbackBuffer(this.surfaceView.cameraManager.previewBuffer);
		}
	}
}
