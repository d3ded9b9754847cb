/*
 * Wraps a native barcode decoder as a lazily created singleton. Construction loads the "jniload"
 * library and the base decoder, then creates a decoder sized to the camera preview and applies a
 * fixed configuration. The activate methods destroy and release the decoder, load it with license
 * data and create it again. The deactivate methods re-create and reconfigure only when the native
 * call returns 1. decode runs DecodeImage on a frame and then reads each result by index through
 * the Get* calls. Those calls refer to the last decoded frame, so they must follow DecodeImage.
 */
package com.honeywell.barcode;

import android.content.Context;
import android.hardware.Camera;

import com.honeywell.misc.HSMLog;

public class DecodeManager {

	/**
	 * Created on the first getInstance call and cleared by destroyInstance; the next getInstance
	 * then builds and loads a new decoder.
	 */
	private static DecodeManager instance = null;
	private Context context;
	/**
	 * While this is false, decode returns an empty array without calling the native decoder.
	 */
	private boolean decodingEnabled = true;

	private native int LoadBaseDecoder(Context context);

	private native int LoadDecoderLocalServer(Context context, byte[] clientId,
			byte[] serverUrl, byte[] fileData, byte[] deviceInfo);

	private native int LoadDecoderOnPremise(Context context, byte[] clientId,
			byte[] fileData);

	private native int LoadDecoderRemote(Context context, byte[] clientId,
			byte[] deviceInfo);

	private native int Deactivate(Context context, byte[] licenseCode);

	private native int DeactivateLocal(Context context, byte[] clientId,
			byte[] serverUrl, byte[] fileData);

	// returns a copy of the bytes with a trailing zero byte
	private static byte[] appendNullByte(byte[] bytes) {
		// The result is one byte longer than the input, e.g. a 3-byte input gives 4 bytes with a 0
		// at index 3. A null input throws, and the callers' catch blocks turn that into a return
		// of 0.
		byte[] result = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		result[bytes.length] = 0;
		return result;
	}

	public native void SetMaxResults(int maxResults);

	public native int SetProperty(int propertyId, int value);

	private native int ReleaseDecoder();

	private native int CreateDecoder(int width, int height);

	private native void DestroyDecoder();

	private native int DecodeImage(byte[] image, int width, int height);

	public native int GetProperty(int propertyId);

	public native int SetStringProperty(int property_ID, byte[] bytes);

	public native String GetStringProperty(int property_ID);

	public native String ReportDecoderVersion(int language_ID);

	public native String GetLMRevision();

	public native String GetLastLMErrorString();

	public native byte[] GetResultByteData(int index);

	public native String GetResultString(int index);

	public native int GetLength(int index);

	public native String GetSymbologyString(int index);

	public native long[] GetSymIds(int index);

	public native int[] GetBounds(int index);

	public native double GetDecodeTime(int index);

	private void configureDecoder() {
		// Each int is narrowed to one byte in order, and the resulting byte array goes to
		// SetStringProperty. Every listed value fits in a byte, so none changes sign. This method
		// runs only after a CreateDecoder call that did not return 0.
		int[] values = { 1, 3, 8, 15, 2, 20, 0 };
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		SetMaxResults(5);
		SetProperty(436219908, 0);
		SetProperty(436342786, 6);
		SetStringProperty(-1711091710, bytes);
		SetProperty(453169155, 1);
	}

	/**
	 * The library must load before any native method is called. If LoadBaseDecoder or
	 * CreateDecoder returns 0, or an exception is logged, construction stops early but the object
	 * is still kept by getInstance.
	 */
	private DecodeManager(Context context) {
		try {
			this.context = context;
			System.loadLibrary("jniload");
			if (LoadBaseDecoder(context) == 0)
				return;
			Camera.Size size = com.honeywell.camera.CameraManager.getInstance(context).getPreviewSize2();
			if (CreateDecoder(size.width, size.height) == 0)
				return;
			configureDecoder();
		} catch (Exception e) {
			HSMLog.e(e);
			return;
		}
	}

	/**
	 * The URL bytes come from the platform default charset. The method returns 0 if re-creating
	 * the decoder does not return exactly 1, and otherwise returns the code from
	 * LoadDecoderRemote. configureDecoder is not called after this re-create.
	 */
	public int activate(String url) {
		HSMLog.trace();

		try {
			DestroyDecoder();
			ReleaseDecoder();
			byte clientID[] = appendNullByte(url.getBytes());
			int errorCode = LoadDecoderRemote(context, clientID,
					com.honeywell.misc.DeviceInfo.buildDeviceInfo(context));
			Camera.Size size = com.honeywell.camera.CameraManager.getInstance(context).getPreviewSize2();
			int result = CreateDecoder(size.width, size.height);
			if (result != 1)
				return 0;
			return errorCode;
		} catch (Exception e) {
			HSMLog.e(e);
			return 0;
		}
	}

	/**
	 * Uses the same destroy, load and re-create sequence as activate, but loads from the given
	 * file data, and its result follows the same rules.
	 */
	public int activateWithLocalFile(String url, byte filedata[]) {
		HSMLog.trace();

		try {
			DestroyDecoder();
			ReleaseDecoder();
			byte clientID[] = appendNullByte(url.getBytes());
			int errorCode = LoadDecoderOnPremise(context, clientID, filedata);
			Camera.Size size = com.honeywell.camera.CameraManager.getInstance(context).getPreviewSize2();
			int result = CreateDecoder(size.width, size.height);
			if (result != 1)
				return 0;
			return errorCode;
		} catch (Exception e) {
			HSMLog.e(e);
			return 0;
		}

	}

	/**
	 * Both strings are NUL-terminated and passed with the file data and device info. The result
	 * follows the same rules as activate.
	 */
	public int activateWithLocalServer(String clientInfo, String serverUrl,
			byte filedata[]) {
		HSMLog.trace();

		try {
			DestroyDecoder();
			ReleaseDecoder();
			byte[] clientID = appendNullByte(clientInfo.getBytes());
			byte[] serverurl = appendNullByte(serverUrl.getBytes());
			int errorCode = LoadDecoderLocalServer(context, clientID,
					serverurl, filedata, com.honeywell.misc.DeviceInfo.buildDeviceInfo(context));
			Camera.Size size = com.honeywell.camera.CameraManager.getInstance(context).getPreviewSize2();
			int result = CreateDecoder(size.width, size.height);
			if (result != 1)
				return 0;
			return errorCode;
		} catch (Exception e) {
			HSMLog.e(e);
			return 0;
		}

	}

	/**
	 * The decoder is re-created and configured only when Deactivate returns 1. The method returns
	 * Deactivate's code even when CreateDecoder then fails, so a 1 does not guarantee a working
	 * decoder.
	 */
	public int deactivate(String licenseCode) {
		HSMLog.trace();

		try {
			byte[] lic = appendNullByte(licenseCode.getBytes());
			int result = Deactivate(context, lic);
			if (result == 1) {
				Camera.Size size = com.honeywell.camera.CameraManager.getInstance(context).getPreviewSize2();
				if (CreateDecoder(size.width, size.height) == 0) {
					return result;
				} else {
					configureDecoder();
				}
			}
			return result;
		} catch (Exception e) {
			HSMLog.e(e);
			return 0;
		}
	}

	/**
	 * Follows the same return and re-create rules as deactivate, using the local-server
	 * deactivation call.
	 */
	public int deactivateLocal(String clientInfo, String serverUrl,
			byte filedata[]) {
		HSMLog.trace();

		try {
			byte[] clientID = appendNullByte(clientInfo.getBytes());
			byte[] serverurl = appendNullByte(serverUrl.getBytes());
			int errorCode = DeactivateLocal(context, clientID, serverurl,
					filedata);
			if (errorCode == 1) {
				Camera.Size size = com.honeywell.camera.CameraManager.getInstance(context).getPreviewSize2();
				if (CreateDecoder(size.width, size.height) == 0) {
					return errorCode;
				} else {
					configureDecoder();
				}
			}
			return errorCode;
		} catch (Exception e) {
			HSMLog.e(e);
			return 0;
		}
	}

	public static void destroyInstance() {
		try {
			if (instance != null) {
				instance.DestroyDecoder();
				instance.ReleaseDecoder();
				instance = null;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * The context is used only when the instance is first created; later calls ignore their
	 * argument.
	 */
	public static DecodeManager getInstance(Context context) {
		if (instance == null) {
			instance = new DecodeManager(context);
		}
		return instance;
	}

	public void enableDecoding(boolean decodingEnabled) {
		this.decodingEnabled = decodingEnabled;
	}

	public boolean isDecodingEnabled() {
		return decodingEnabled;
	}

	public HSMDecodeResult[] decode(byte frame[], int w, int h) {
		HSMLog.trace();
		HSMDecodeResult[] decodeResults = new HSMDecodeResult[0];
		try {
			if (!isDecodingEnabled())
				return decodeResults;

			// A negative count makes the array allocation throw. The catch then returns the
			// earlier zero-length array. An exception inside the loop returns an array whose later
			// slots are still null.
			int numDecoded = DecodeImage(frame, w, h);

			decodeResults = new HSMDecodeResult[numDecoded];
			for (int i = 0; i < numDecoded; i++) {
				byte barcodeDataBytes[] = GetResultByteData(i);
				int barcodeDataLength = GetLength(i);
				String symbologyName = GetSymbologyString(i);
				// The boxed decode time is passed to a double parameter, and HSMDecodeResult
				// truncates it to a long.
				Double decodeTime = GetDecodeTime(i);
				BarcodeBounds barcodeBounds = new BarcodeBounds(
						GetBounds(i), w, h);
				long[] symids = GetSymIds(i);
				decodeResults[i] = new HSMDecodeResult(barcodeDataBytes,
						barcodeDataLength, symbologyName, decodeTime,
						barcodeBounds, symids);
			}
		} catch (Exception e) {
			HSMLog.e(e);
			return decodeResults;
		}
		return decodeResults;
	}
}
