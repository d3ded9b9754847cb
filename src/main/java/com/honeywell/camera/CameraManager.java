/*
 * Keeps a single process-wide device camera. getInstance builds it lazily, and the constructor
 * opens it at once. open finds the front and back camera indices, opens one of them (retrying on
 * failure) and pushes a full parameter set through configureParameters. The camera, cameraOpen and
 * cameraId fields are shared by every method, so open must have succeeded before
 * setDisplayRotation, setFlash or setContinuousFocus, which use the camera directly. release,
 * reopen and destroy close the device, and setFrame/getFrame* only hold the last decoded frame for
 * other readers.
 */
package com.honeywell.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.honeywell.misc.HSMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CameraManager {

    private Context context;        // current app context, used to look up the window service

    private Camera camera;          // reference to camera

    /**
     * Only open (set to whether an attempt succeeded) and release (set false) change this; open
     * does nothing while it is true.
     */
    private Boolean cameraOpen = false;
    /**
     * Records whether the last setFlash call actually applied a flash mode; isFlashOn returns it.
     */
    private Boolean flashOn = false;

    private byte[] frameData = null;    // frame, image data from capture from device, used to pass to plugins
    private int frameWidth;             // width of frame image
    private int frameHeight;            // height of frame image

    private int cameraId = -1;          // The module index of the camera being used.  This is an array index.
    private int backCameraId = -1;      // The module index of the back camera.
    private int frontCameraId = -1;     // The module index of the front camera.

    /**
     * Forced by open when only one facing exists; otherwise chosen through setFrontCameraEnabled,
     * which then reopens the camera.
     */
    private Boolean useFrontCamera = false;

    private Camera.Size previewSize = null;   // current preview size of the camera, used by the decoder

    private Camera.PictureCallback pictureCallback = null;

    /**
     * When false, the surface view opens the camera on construction and releases it once its
     * surface is destroyed.
     */
    public boolean keepCameraOpen = true;
    /**
     * Only ever set to true, in configureParameters, when macro or auto focus mode is available.
     */
    public boolean autoFocusSupported = false;

    /**
     * Sized for one 1920x1080 frame at 12 bits per pixel (as in NV21): 1920*1080*3/2 = 3,110,400
     * bytes; the surface view and preview callback queue this one buffer with the camera.
     */
    public byte[] previewBuffer = new byte[1920 * 1080 * 3 / 2];

    /**
     * Computes the display orientation for the given camera and screen rotation.
     *
     * @param cameraId
     * @param rotation
     * @return the orientation in degrees, or -1 on failure
     */
    private static int computeDisplayOrientation(int cameraId, int rotation) {
        try {
            // Camera.CameraInfo needs API 9, so older devices get -1.
            if (android.os.Build.VERSION.SDK_INT < 9)
            	{
                return -1;
            	}

            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int result;
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + rotation) % 360;
                // Example: front camera with orientation 270 at rotation 90 gives (270+90)%360 =
                // 0, then (360-0)%360 = 0.
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                // Example: back camera with orientation 90 gives 90 at rotation 0 and
                // (90-90+360)%360 = 0 at rotation 90.
                result = (info.orientation - rotation + 360) % 360;
            }
            return result;
        } catch (Exception ex) {
            HSMLog.e(ex);
        }

        return -1;
    }

    /**
     * Created by the first getInstance call with that call's context; contexts passed to later
     * calls are ignored.
     */
    private static CameraManager instance = null;

    public static CameraManager getInstance(Context context) {
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(context);
        }

        return CameraManager.instance;
    }

    /**
     * Releases the device and clears the instance, so the next getInstance builds a new manager
     * and opens the camera again.
     */
    public static void destroy() {
        HSMLog.trace();

        if (CameraManager.instance != null) {
            CameraManager.instance.release();
            CameraManager.instance = null;
        }
    }

    /**
     * Opens the camera right away, so getInstance also opens it.
     */
    private CameraManager(Context context) {
        HSMLog.trace();
        this.context = context;
        this.open();
    }

    /**
     * Keeps sizes whose width/height is within 0.4 of the screen's long/short ratio and whose area
     * lies between 640x480 and 921,600 pixels, then picks the one closest to 1,000,000 pixels.
     * Example on a 1920x1080 screen (ratio 1.778): 1280x720 qualifies with distance 78,400;
     * 960x540 qualifies but is 481,600 away; 1024x768 (ratio 1.333) is rejected. So 1280x720 wins.
     */
    private Camera.Size chooseBestPreviewSize() {
        HSMLog.trace();
        List<Camera.Size> previewSizeList = this.camera.getParameters().getSupportedPreviewSizes();
        // The first supported size is returned if no size qualifies or an exception stops the
        // search.
        Camera.Size result = previewSizeList.get(0);

        try
        {
            float aspectRatioAllowance = 0.4f;

            Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Long side over short side, so the ratio is the same whatever the current display
            // rotation.
            Point deviceScreenResolution = new Point(Math.max(display.getWidth(), display.getHeight()), Math.min(display.getWidth(), display.getHeight()));
            float deviceRatio = (float)deviceScreenResolution.x/deviceScreenResolution.y;

            int differenceFirstAttempt = Integer.MAX_VALUE;

            for (Camera.Size s : previewSizeList) {
                // Calculate the ratio to determine if preview size is relative to screen real-estate.
                float previewRatio = (float)s.width/s.height;

                // Calculate preview res and difference from 1MP resolution.
                int previewRes = s.width * s.height;
                int res1080p = 1920 * 1080;
                int res640x480 = 640 * 480;
                // Because resDiff = 1,000,000 minus the area, the resDiff >= 78400 test caps the
                // area at 921,600 pixels.
                int resDiff = 1000000 - previewRes;    // <-- set res diff as difference from 1MP;

                if (Math.abs(deviceRatio - previewRatio) <= aspectRatioAllowance) {
                    if (resDiff >= 78400) {
                        if (previewRes <= res1080p) {
                            if (previewRes >= res640x480) {
                                // If resiolution is closer to 1MP get this one.
                                if (Math.abs(resDiff) < differenceFirstAttempt) {
                                    differenceFirstAttempt = Math.abs(resDiff);
                                    result = s;
                                }
                            }
                        }

                    }
                }
            }

        }
        catch(Exception e)
        {
            HSMLog.e(e);
        }

        return result;
    }

    /**
     * All changes are collected in one Parameters object and written once at the end; an exception
     * outside the two inner try blocks skips that write, and none of the changes are applied.
     */
    private void configureParameters() {
        HSMLog.trace();
        try
        {
            // set preview size
            Camera.Parameters params = this.camera.getParameters();
            // Devices whose model name contains "glass" take the first listed preview size and a
            // fixed frame rate instead of the size search.
            if (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("glass")) {
                HSMLog.d("Google Glass Detected!");
                Camera.Size size = params.getSupportedPreviewSizes().get(0);
                params.setPreviewSize(size.width, size.height);

                this.previewSize = size;    // cache selected preview size

                // Frame rates are in thousandths of a frame per second, so 30000 is a fixed 30
                // fps.
                params.setPreviewFpsRange(30000, 30000);
            } else {
                Camera.Size size = this.chooseBestPreviewSize();
                params.setPreviewSize(size.width, size.height);

                // Cached so getPreviewSize2 can still answer after the camera is released.
                this.previewSize = size;    // cache selected preview size

                try {
                    if (Build.VERSION.SDK_INT >= 9) {
                        List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
                        if (fpsRanges != null) {
                            // Takes the highest upper bound over all ranges and asks for a fixed
                            // rate at it; for example, ranges [15000,30000] and [30000,30000] give
                            // 30000-30000.
                            int maxFps = 0;
                            for (int[] range : fpsRanges) {
                                if (range.length == 2) { // the list should contain exactly two entries
                                    int upperBoundary = Math.max(range[0], range[1]);
                                    if (upperBoundary > maxFps)
                                        maxFps = upperBoundary;
                                }
                            }
                            params.setPreviewFpsRange(maxFps, maxFps);
                        }
                    }
                } catch (Exception ex) {
                    HSMLog.e(ex);
                }

                // attempt to set camera ISO
                {
                    // Driver-specific comma-separated key; ISO 800 is set only if that exact value
                    // is listed.
                    String validIsoValues = params.get("iso-values");
                    if (validIsoValues != null) {
                        String[] values = validIsoValues.split(",");
                        if (values != null && values.length > 0) {
                            for (String value : values) {
                                if (value.equals("800")) {
                                    params.set("iso", "800");
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // enable center focus frame if supported
            try {
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    int maxareas = params.getMaxNumFocusAreas();
                    if (maxareas > 0) {
                        List<Camera.Area> areas = new ArrayList<Camera.Area>();
                        // Focus areas use the camera's -1000..1000 coordinate space, so this is
                        // the middle third of the frame in each direction, at the highest weight
                        // of 1000.
                        Rect area = new Rect(-333, -333, 333, 333);
                        areas.add(new Camera.Area(area, 1000));
                        params.setFocusAreas(areas);
                    }
                }
            } catch (Exception ex) {
                HSMLog.e(ex);
            }

            // set focus mode to MACRO or AUTO if supported
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {
                // Macro is preferred over auto; either marks autofocus as supported for the
                // surface view's periodic autoFocus calls.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                    this.autoFocusSupported = true;
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    this.autoFocusSupported = true;
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            // set preview format to NV21 if supported
            List<Integer> supportedFormats = params.getSupportedPreviewFormats();
            if (supportedFormats != null) {
                // In NV21 the first width*height bytes are the luminance plane, which the preview
                // callback copies out for decoding.
                if (supportedFormats.contains(ImageFormat.NV21))
                    params.setPreviewFormat(ImageFormat.NV21);
            }

            if (params.isZoomSupported()) {
            	params.setZoom(0);
            }

            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            if (pictureSizes != null && pictureSizes.size() > 0) {
                // Takes the first listed picture size; the order of that list depends on the
                // device.
                Camera.Size pictureSize = params.getSupportedPictureSizes().get(0);
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }

            // 100 is the highest JPEG quality value.
            params.setJpegQuality(100);

            this.camera.setParameters(params);
        }
        catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * Opens the first camera index reporting front facing and records it as cameraId. It returns
     * false below API 9, when no front camera exists, or when opening throws.
     */
    private Boolean openFrontCamera() {
        try {
            if (android.os.Build.VERSION.SDK_INT < 9) {
            	return false;
            }
            
            for (int camIdx = 0, cameraCount = Camera.getNumberOfCameras(); camIdx < cameraCount; camIdx++) {
                Camera.CameraInfo cam_info = new Camera.CameraInfo();
                Camera.getCameraInfo( camIdx, cam_info );
                if (cam_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    this.camera = Camera.open(camIdx);
                    this.cameraId = camIdx;
                    return true;
                }
            }
            return false;
        }
        catch (Exception ex) {
            HSMLog.e(ex);
            return false;
        }
    }

    /**
     * Sets the display rotation for the camera.
     *
     * @param rotation
     */
    public final void setDisplayRotation(int rotation) {
        // Surface rotation constants map to 0/90/180/270 degrees; any other value stays 0.
        HSMLog.trace();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        try {
            int displayOrientation = -1;
            if (android.os.Build.VERSION.SDK_INT >= 9)
            {
                // Uses the cameraId recorded by open, so the orientation follows whichever camera
                // is actually in use.
                displayOrientation = CameraManager.computeDisplayOrientation(this.cameraId, degrees);
                this.camera.setDisplayOrientation(displayOrientation);
            }
            else
            {
                // Example: degrees 0 gives 90, degrees 90 gives 0.
                displayOrientation = (90 - degrees + 360) % 360;
                this.camera.setDisplayOrientation(displayOrientation);
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * Sets a picture callback.
     *
     * @param callback
     */
    public final void setPictureCallback(Camera.PictureCallback callback) {
        HSMLog.trace();
        this.pictureCallback = callback;
    }

    /**
     * Reopens only when the setting actually changes. open may still override the choice when only
     * one facing exists, or fall back to Camera.open() if the front camera fails.
     */
    public final void setFrontCameraEnabled(Boolean enabled) {
        HSMLog.trace();
        if (enabled && !this.useFrontCamera) {
            this.useFrontCamera = true;
            HSMLog.trace();
            this.release();
            this.open();
        } else if (!enabled && this.useFrontCamera) {
            this.useFrontCamera = false;
            HSMLog.trace();
            this.release();
            this.open();
        }
    }

    /**
     *
     * @param on
     */
    public final void setFlash(boolean on) {
        HSMLog.trace();
        try 
        {	
        	Camera.Parameters params = this.camera.getParameters();

            // Torch is preferred over plain on. If the device lists no flash modes, flashOn is
            // left unchanged and the parameters are written back unmodified.
            if (on) {
                List<String> flashModes = params.getSupportedFlashModes();
                if (flashModes != null) {
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        this.flashOn = true;
                    } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        this.flashOn = true;
                    } else {
                        this.flashOn = false;
                    }
                }
            } else {
                this.flashOn = false;
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            this.camera.setParameters(params);

        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     *
     * @param frame
     * @param width
     * @param height
     */
    public final void setFrame(byte[] frame, int width, int height) {
        // Keeps the caller's array as is; the surface view calls this with every frame it decodes.
        this.frameData = frame;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public final Boolean isOpened() {
        return this.cameraOpen;
    }

    public final Camera getCamera() {
        return this.camera;
    }

    public final void open() {
        HSMLog.trace();
        try
        {
            // Does nothing while the camera is marked open; release clears that flag.
            if (!cameraOpen)
            {
            	try
                {
					// If several cameras face the same way, the highest index wins. Below API 9
					// both IDs stay -1, so the check below returns without opening anything.
					if (android.os.Build.VERSION.SDK_INT >= 9) {
						// Look for front and back cameras.
						for (int camIdx = 0, cameraCount = Camera.getNumberOfCameras(); camIdx < cameraCount; camIdx++) {
							Camera.CameraInfo cam_info = new Camera.CameraInfo();
							Camera.getCameraInfo(camIdx, cam_info);
							if (cam_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								this.frontCameraId = camIdx;
							} else if (cam_info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								this.backCameraId = camIdx;
							}
						}
					}
            	}
            	catch(Exception e)
            	{
            		HSMLog.e(e);
            	}

            	// When both facings exist, the current useFrontCamera setting is kept.
            	if (this.frontCameraId >= 0 && this.backCameraId == -1) {
            		this.useFrontCamera = true;
                } else if (this.frontCameraId == -1 && this.backCameraId >= 0) {
                	this.useFrontCamera = false;
                } else if (this.frontCameraId == -1 && this.backCameraId == -1) {
                	// No camera was found, so the manager stays closed.
                	return;
                }

            	Boolean cameraOpened = false;
            	if (this.useFrontCamera == true) {
            		cameraOpened = this.openFrontCamera();
            	}

            	if (!cameraOpened) {
            		// Up to 10 attempts with no-argument Camera.open() (the first back-facing
            		// camera), sleeping one second after each failure, so the calling thread can
            		// block for about 10 seconds.
            		for (int i = 0; i < 10; i++) {
            			try {
    						this.camera = Camera.open();
    						cameraOpened = true;
    						break;
                    	} catch (Exception e) {
                    		HSMLog.d("HSMLog", "Camera Open Fails = " + (i+1));
                    		Thread.sleep(1000);
                    	}
            		}
            		// Set even when every attempt failed, and also when a failed front open fell
            		// back to here.
            		this.cameraId = this.backCameraId;
            	}

            	// Marked open only when an attempt succeeded, so a later open() tries again.
            	this.cameraOpen = cameraOpened;

            	if (cameraOpened)
                    this.configureParameters();
            }
        } catch (Exception ex) {
			HSMLog.e(ex);
		}
	}
    
    /**
     * Releases the device camera.
     */
    public final void release() 
    {
    	// The camera reference is kept and only the open flag is cleared, so open will open the
    	// device again.
    	HSMLog.trace();
        try 
        {
        	if (this.camera != null) {
        		// release device
        		this.camera.release();
        		this.cameraOpen = false;
        	}
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }    

    /**
     * Called by the error callback when the media server dies.
     */
    public final void reopen() {
        HSMLog.trace();
        this.release();
        this.open();
    }

    /**
     * With the camera closed, returns the size cached by the last configureParameters, or null if
     * it never ran; with it open, reads the live preview size.
     */
    public final Camera.Size getPreviewSize2() {
        HSMLog.trace();
        if (this.camera == null || this.cameraOpen == false) {
            if (this.previewSize != null) {
                return this.previewSize;
            } else {
                return null;
            }
        } else {
            return this.camera.getParameters().getPreviewSize();
        }
    }

    public final boolean isFlashOn() {
        HSMLog.trace();
        return this.flashOn;
    }

    public final int getFrameWidth() 
    {
        return this.frameWidth;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    public final byte[] getFrameData() 
    {
        return this.frameData;
    }

	public final void setContinuousFocus() {
		try {
			// Cancels any pending autofocus before the focus mode changes; the first supported of
			// infinity, continuous video and continuous picture is used.
			this.camera.cancelAutoFocus();

			Camera.Parameters param = this.camera.getParameters();
			String currentFocusMode = param.getFocusMode();
			List<String> focusModes = param.getSupportedFocusModes();
			if(focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			
			// Apply the new focus mode, then restore the previous one in the parameters.
			this.camera.setParameters(param);
			param.setFocusMode(currentFocusMode);
			this.camera.setParameters(param);
		} 
		catch (Exception e) 
		{
			HSMLog.e(e);
		}
	}
}
