/*
 * Logs every camera error code; when the media server has died, it has the surface view's shared
 * camera manager release and reopen the camera.
 */
package com.honeywell.camera;

import android.hardware.Camera;

import com.honeywell.misc.HSMLog;

final class CameraErrorCallback implements Camera.ErrorCallback {
	final CameraSurfaceView surfaceView;

	CameraErrorCallback(CameraSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public final void onError(int error, Camera camera) {
		HSMLog.e("ERROR: " + error);

		if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
			// CAMERA_ERROR_SERVER_DIED, Media Server error, reopen camera
			this.surfaceView.cameraManager.reopen();
		}
	}
}
