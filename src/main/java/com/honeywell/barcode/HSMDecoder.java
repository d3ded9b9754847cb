package com.honeywell.barcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.honeywell.camera.CameraManager;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.misc.HSMLog;
import com.honeywell.misc.SdkVersion;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.SwiftPlugin;
import com.honeywell.plugins.decode.DecodeResultListener;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

/**
 * Singleton front end for the decoder, camera and default decode plugin. Almost every public
 * method catches its own exceptions, logs them and returns a fallback value (null, false, -1 or
 * "") instead of throwing.
 */
public class HSMDecoder {

	private static HSMDecoder instance = null;

	private CameraManager cameraManager = null;
	private DecodeManager decodeManager = null;
	private Long lastScanTime = 0L;
	private Intent scanIntent = null;
	private Context context;

	// Default plugin
	private DefaultDecodePlugin decodePlugin = null;

	/**
	 * dispose() catches its own exceptions, so instance is always cleared here and the next
	 * getInstance builds a fresh decoder.
	 */
	public static void disposeInstance()
	{
		try {
			if (instance != null) {
				instance.dispose();
				instance = null;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	public static String getAPIVersion()
	{
		return SdkVersion.getVersion();
	}

	/**
	 * The context is only used when the first instance is created; later calls return the existing
	 * instance and ignore the argument.
	 */
	public static HSMDecoder getInstance(Context context)
	{
		if (instance == null)
			instance = new HSMDecoder(context);
		return instance;
	}

	private HSMDecoder(Context context)
	{
		HSMLog.trace();
		try {
			this.context = context;
			scanIntent = new Intent(context, HSMCameraPreview.class);
			cameraManager = CameraManager.getInstance(context);
			decodeManager = DecodeManager.getInstance(context);
			// When no DecodeManager is available, construction stops here and decodePlugin stays
			// null. Methods that use the plugin without a null check then end up in their catch
			// block and do nothing.
			if (decodeManager == null)
			{
				Toast.makeText(context, "This app is no longer valid, please contact a representitive.", Toast.LENGTH_LONG).show();
				return;
			}
			if (decodePlugin == null)
				decodePlugin = new DefaultDecodePlugin(context);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Adds the DecodeResultListener to the results of the barcode
	 * 
	 * @param listener
	 *            The DecodeResultListener to add
	 */
	public void addResultListener(DecodeResultListener listener)
	{
		try {
			HSMLog.trace();
			// The default plugin is registered only when its first listener is added, so it
			// receives no callbacks while nobody is listening.
			if (decodePlugin.getResultListeners().size() == 0)
				registerPlugin(decodePlugin);
			decodePlugin.addResultListener(listener);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Remove the DecodeResultListener from the results of the barcode it was
	 * attached to (must be the same OBJECT, a new object with the same
	 * "properties" is NOT equal to the object passed into addResultListener)
	 * 
	 * @param listener
	 *            the Detach Result Listener
	 */
	public void removeResultListener(DecodeResultListener listener)
	{
		try {
			HSMLog.trace();
			decodePlugin.removeResultListener(listener);
			// Removing the last listener unregisters the plugin again, mirroring
			// addResultListener.
			if (decodePlugin.getResultListeners().size() == 0)
				unRegisterPlugin(decodePlugin);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * @return the camera, opening it first
	 */
	public Camera getCamera()
	{
		HSMLog.trace();
		Camera cam = null;
		try {
			if (cameraManager == null)
				return null;
			// open() is called on every request, so the returned camera has been opened. Returns
			// null when there is no manager or opening throws.
			cameraManager.open();
			cam = cameraManager.getCamera();
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return cam;
	}

	/**
	 * @return the value of the property requested, returns -1 for error. See
	 *         setDecoderProperty()
	 */
	public int getDecoderProperty(int propertyID)
	{
		// -1 is returned both when there is no decoder and when the call throws.
		int ret = -1;
		try {
			HSMLog.trace();
			if (decodeManager != null)
				ret = decodeManager.GetProperty(propertyID);
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return ret;
	}

	/**
	 * @return the decoder version string
	 */
	public String getDecoderVersion()
	{
		try {
			HSMLog.trace();
			if (decodeManager == null)
				return "";
			// Versions 0, 1 and 2 and the LM revision are joined without separators.
			String firmwareVer = decodeManager.ReportDecoderVersion(0);
			String illuminationVer = decodeManager.ReportDecoderVersion(1);
			String aimingVer = decodeManager.ReportDecoderVersion(2);
			String scannerModuleVer = "LM Version: " + decodeManager.GetLMRevision();
			return firmwareVer + illuminationVer + aimingVer + scannerModuleVer;
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return "";
	}

	/**
	 * @return the latest valid barcode image
	 * @param bounds - the bounds of the barcode to crop the image to
	 */
	public Bitmap getLastBarcodeImage(BarcodeBounds bounds)
	{
		try {
			HSMLog.trace();
			// The CameraManager singleton is fetched again before reading the frame.
			cameraManager = CameraManager.getInstance(context);
			if (cameraManager == null)
				return null;
			byte[] image = cameraManager.getFrameData();
			if (image == null)
				return null;
			// If cropping fails it returns null, jpeg.length throws, and the catch returns null.
			byte[] jpeg = BarcodeImages.cropToJpeg(image, cameraManager.getFrameWidth(), cameraManager.getFrameHeight(), bounds);
			return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return null;
	}
	/**
	 * @return the last captured frame from the camera.
	 */
	public Bitmap getLastImage()
	{
		Bitmap bmp = null;
		try {
			HSMLog.trace();
			cameraManager = CameraManager.getInstance(context);
			if (cameraManager == null)
				return null;
			byte[] image = cameraManager.getFrameData();
			if (image == null)
				return null;
			bmp = BarcodeImages.toBitmap(image, cameraManager.getFrameWidth(), cameraManager.getFrameHeight());
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return bmp;
	}

	/**
	 * @return the current window array.
	 *         [0] = Left [1] = Top [2] = Right [3] = Bottom
	 */
	public int[] getWindow()
	{
		try {
			HSMLog.trace();
			// The order matches the array contract and setWindow: left, top, right, bottom.
			int left = getDecoderProperty(436211726);
			int top = getDecoderProperty(436211727);
			int right = getDecoderProperty(436211724);
			int bottom = getDecoderProperty(436211725);
			return new int[] { left, top, right, bottom };
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return null;
	}

	/**
	 * @return the current window mode.
	 */
	public WindowMode getWindowMode()
	{
		try {
			HSMLog.trace();
			int windowMode = getDecoderProperty(436211723);
			// Any other value, including -1 from a failed read, falls through to OFF.
			switch (windowMode) {
				case 0:
					return WindowMode.OFF;
				case 2:
					return WindowMode.CENTERING;
				case 3:
					return WindowMode.WINDOWING;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return WindowMode.OFF;
	}

	/**
	 * initializes the camera manager and opens the camera
	 */
	public boolean initCameraConnection()
	{
		HSMLog.trace();
		try {
			// Returns true only when open() does not throw.
			cameraManager = CameraManager.getInstance(context);
			cameraManager.open();
			return true;
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * @return the current state of the decoder enabled or disabled
	 */
	public boolean isDecodingEnabled()
	{
		try {
			HSMLog.trace();
			if (decodeManager != null)
				return decodeManager.isDecodingEnabled();
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * @return true if the flash is toggled on latest decode, false if the flash is toggled off latest decode
	 */
	public boolean isFlashOnDecodeEnabled()
	{
		try {
			HSMLog.trace();
			return decodePlugin.isFlashEnabled();
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * @return true if the flash is toggled on, false if the flash is toggled off
	 */
	public boolean isFlashToggled()
	{
		try {
			HSMLog.trace();
			if (cameraManager == null)
				return false;
			return cameraManager.isFlashOn();
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * @return true if the requested symbology is enabled, false otherwise
	 * @param symbologyID
	 */
	public boolean isSymbologyEnabled(int symbologyID)
	{
		try {
			HSMLog.trace();
			// Any nonzero property value counts as enabled. With no decoder the call throws and
			// the result is false.
			return decodeManager.GetProperty(symbologyID) != 0;
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * If set to true this function will initialize the camera and keep it open until it is released. 
	 * The camera is released when this function is called with a parameter of false.
	 * @param b
	 *            true to keep the camera open, false to release it
	 */
	public void keepCameraInitialized(boolean b)
	{
		try {
			HSMLog.trace();
			// The flag is stored before opening or releasing, so the camera manager sees the new
			// setting during those calls.
			cameraManager.keepCameraOpen = b;
			if (b && !cameraManager.isOpened())
				cameraManager.open();
			else if (!b)
				cameraManager.release();
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Registers a plugin with the Plugin Registry
	 */
	public void registerPlugin(SwiftPlugin plugin)
	{
		try {
			HSMLog.trace();
			PluginManager.addPlugin(plugin);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * releases the camera
	 */
	public boolean releaseCameraConnection()
	{
		HSMLog.trace();
		try {
			// This destroys the shared CameraManager instance rather than only releasing the
			// camera.
			CameraManager.destroy();
			return true;
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * Enables a certain symbology with the decoder NOTE: To disable the symbology call disableSymbology()
	 * 
	 * @param symbologyID
	 *            the ID of the symbology to enable
	 */
	public boolean enableSymbology(int symbologyID)
	{
		try {
			return enableSymbology(new int[] { symbologyID });
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * Enables the array of symbologies with the decoder
	 * 
	 * @param symbologyIDs
	 *            array of symbologies to enable using their IDs
	 */
	public boolean enableSymbology(int[] symbologyIDs)
	{
		try {
			HSMLog.trace();
			// Starts true, so an empty array returns true without touching the decoder.
			boolean result = true;
			for (int i = 0; i < symbologyIDs.length; i++)
			{
				// IDs 1 to 30 are all written to one shared property, with the ID as the value.
				// Any other ID is treated as a property of its own.
				if (symbologyIDs[i] > 0 && symbologyIDs[i] <= 30)
				{
					// The &= makes one failure turn the result false while the remaining IDs are
					// still applied.
					result &= this.decodeManager.SetProperty(0x1A110001, symbologyIDs[i]) == 1;
				}
				else
				{
					// Own-property symbologies are enabled with 1, except the two IDs below, which
					// take their own values.
					int value = 1;
					switch (symbologyIDs[i])
					{
						case 436375553:
							value = 3;
							break;
						case 436371457:
							value = 31;
							break;
						default:
							break;
					}
					result &= this.decodeManager.SetProperty(symbologyIDs[i], value) == 1;
				}
			}
			return result;
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * Disables the symbology in the decoder
	 * 
	 * @param symbologyID
	 *            the ID of the symbology to disable
	 */
	public void disableSymbology(int symbologyID)
	{
		try {
			disableSymbology(new int[] { symbologyID });
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Disable the array of symbologies in the decoder
	 * 
	 * @param symbologyIDs
	 *            array of symbologies to disable
	 */
	public void disableSymbology(int[] symbologyIDs)
	{
		try {
			HSMLog.trace();
			for (int i = 0; i < symbologyIDs.length; i++)
			{
				// Any ID in 1 to 30 writes 0 to the shared property. Other IDs write 0 to their
				// own property.
				if (symbologyIDs[i] > 0 && symbologyIDs[i] <= 30)
					this.decodeManager.SetProperty(0x1A110001, 0);
				else
					this.decodeManager.SetProperty(symbologyIDs[i], 0);
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Save the image from the last capture
	 * 
	 * @param filename
	 *            name for the file to save the image to
	 * @param quality
	 *            a modifier to the jpg save converter, 0-100 inclusive, where 0 = lowest and 100 = highest quality
	 * @return true if successful, false if failed
	 */
	public boolean saveLastImageAsJpg(String filename, int quality)
	{
		try {
			HSMLog.trace();
			cameraManager = CameraManager.getInstance(context);
			if (cameraManager == null)
				return false;
			byte[] image = cameraManager.getFrameData();
			if (image == null)
				return false;
			return BarcodeImages.saveJpegImage(filename, image, cameraManager.getFrameWidth(), cameraManager.getFrameHeight(), quality);
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * Save the image from the last capture
	 * 
	 * @param filename
	 *            name for the file to save the image to
	 * @return true if successful, false if failed
	 */
	public boolean saveLastImageAsPng(String filename)
	{
		try {
			HSMLog.trace();
			if (cameraManager == null)
				return false;
			byte[] image = cameraManager.getFrameData();
			if (image == null)
				return false;

			return BarcodeImages.savePngImage(filename, image, cameraManager.getFrameWidth(), cameraManager.getFrameHeight());
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * Save the image from the last capture
	 * 
	 * @param filename
	 *            name for the file to save the image to
	 * @return true if successful, false if failed
	 */
	public boolean saveLastImageAsRaw(String filename)
	{
		try {
			HSMLog.trace();
			if (cameraManager == null)
				return false;
			byte[] image = cameraManager.getFrameData();
			if (image == null)
				return false;
			return BarcodeImages.saveRawImage(filename, image);
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return false;
	}

	/**
	 * Use the camera as a barcode scanner, DecodeResultListener notifies listeners
	 */
	public void scanBarcode()
	{
		try {
			HSMLog.trace();
			if (decodeManager != null)
			{
				// Calls that come within 350 ms of the last started scan are dropped. lastScanTime
				// only advances when a scan actually starts.
				if (System.currentTimeMillis() - this.lastScanTime > 350L)
				{
					this.lastScanTime = System.currentTimeMillis();
					context.startActivity(scanIntent);
				}
				else
					Log.d("HSMDecoder", "ScanLockoutOccurred!");
			}
			else
			{
				Toast.makeText(context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Use the camera as a barcode scanner, DecodeResultListener notifies listeners
	 */
	public void scanBarcodeScanWedge()
	{
		try {
			HSMLog.trace();
			if (decodeManager != null)
			{
				if (System.currentTimeMillis() - this.lastScanTime > 350L)
				{
					this.lastScanTime = System.currentTimeMillis();
					// This flag lets startActivity work from a context that is not an Activity.
					// Because it is added to the shared scanIntent, later scanBarcode calls also
					// carry it.
					scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(scanIntent);
				}
				else
					Log.d("HSMDecoder", "ScanLockoutOccurred!");
			}
			else
			{
				Toast.makeText(context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	public void setActiveCamera(ActiveCamera camera)
	{
		try {
			HSMLog.trace();
			cameraManager.setFrontCameraEnabled(camera == ActiveCamera.FRONT_FACING);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Change the color of the aimer
	 * 
	 * @param color
	 */
	public void setAimerColor(int color)
	{
		try {
			HSMLog.trace();
			decodePlugin.setAimerColor(color);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Change the color of the aimer
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setAimerColor(int r, int g, int b)
	{
		try {
			setAimerColor(Color.rgb(r, g, b));
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Sets a decoder property
	 * 
	 * @param propertyID
	 *            the ID of the property to set
	 * @param value
	 *            value to set the property to
	 * @return the decoder's result code, or -1 on error
	 */
	public int setDecoderProperty(int propertyID, int value)
	{
		// Returns the decoder's own result code. -1 means there was no decoder or the call threw.
		int ret = -1;
		try {
			HSMLog.trace();
			if (decodeManager != null)
				ret = decodeManager.SetProperty(propertyID, value);
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return ret;
	}

	/**
	 * Changes the active OCR Template slot
	 * @param slot
	 */
	public void setOCRActiveTemplate(int slot)
	{
		try {
			HSMLog.trace();
			decodeManager.SetProperty(453169155, slot);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Sets the user OCR template
	 */
	public void setOCRUserTemplate(byte[] buffer)
	{
		try {
			HSMLog.trace();
			// The buffer is passed to the decoder's string property unchanged.
			decodeManager.SetStringProperty(-1711091710, buffer);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Alters the text displayed on the overlay
	 * 
	 * @param text
	 */
	public void setOverlayText(String text)
	{
		try {
			HSMLog.trace();
			decodePlugin.setText(text);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Changes the color of the overlay text
	 * 
	 * @param color
	 */
	public void setOverlayTextColor(int color)
	{
		try {
			HSMLog.trace();
			decodePlugin.setTextColor(color);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Changes the color of the overlay text
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setOverlayTextColor(int r, int g, int b)
	{
		try {
			setOverlayTextColor(Color.rgb(r, g, b));
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Sets the windowing coordinates
	 * 
	 * @param left
	 *            leftmost X
	 * @param top
	 *            topmost Y
	 * @param right
	 *            right X
	 * @param bottom
	 *            bottom Y
	 */
	public void setWindow(int left, int top, int right, int bottom)
	{
		try {
			HSMLog.trace();
			setDecoderProperty(436211726, left);
			setDecoderProperty(436211727, top);
			setDecoderProperty(436211724, right);
			setDecoderProperty(436211725, bottom);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	public void setWindowMode(WindowMode mode)
	{
		try {
			HSMLog.trace();
			// A null mode throws inside switch and is caught, so nothing is set.
			switch (mode) {
				case OFF:
					setDecoderProperty(436211723, 0);
					break;
				case CENTERING:
					setDecoderProperty(436211723, 2);
					break;
				case WINDOWING:
					setDecoderProperty(436211723, 3);
					break;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Turns the flash on or off
	 */
	public void toggleFlash(boolean on)
	{
		try {
			HSMLog.trace();
			if (cameraManager != null)
				cameraManager.setFlash(on);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Enables the plugin's aimer
	 */
	public void enableAimer(boolean enable)
	{
		try {
			HSMLog.trace();
			decodePlugin.enableAimer(enable);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	public void enableAutoContrastText(boolean enable)
	{
		try {
			HSMLog.trace();
			decodePlugin.enableAutoContrastText(enable);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * enables the decoder or disables the decoder
	 */
	public void enableDecoding(boolean enable)
	{
		try {
			HSMLog.trace();
			if (decodeManager != null)
				decodeManager.enableDecoding(enable);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Enables the flash to be turned on after a single barcode has been decoded
	 * 
	 * @param enable
	 */
	public void enableFlashOnDecode(boolean enable)
	{
		try {
			HSMLog.trace();
			if (decodePlugin != null)
				decodePlugin.enableFlash(enable);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Enables or disables the decode plugin's sound
	 * 
	 * @param enable
	 *            true or false
	 */
	public void enableSound(boolean enable)
	{
		try {
			HSMLog.trace();
			decodePlugin.enableSound(enable);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Stop the plugin from receiving callbacks and modifying the data
	 */
	public void unRegisterPlugin(SwiftPlugin plugin)
	{
		try {
			HSMLog.trace();
			PluginManager.removePlugin(plugin);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Releases the default plugin, the registered plugins, the decoder and the camera
	 */
	private void dispose()
	{
		try {
			HSMLog.trace();
			if (decodePlugin != null)
			{
				// The default plugin is disposed before the plugin registry is cleared, and the
				// decoder and camera are torn down last.
				decodePlugin.dispose();
				decodePlugin = null;
			}
			// Plugins are stopped while still registered, then removed.
			PluginManager.stopPlugins();
			PluginManager.removeAllPlugins();
			DecodeManager.destroyInstance();
			CameraManager.destroy();
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
}
