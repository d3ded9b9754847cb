package com.honeywell.license;

import android.content.Context;

import com.honeywell.barcode.DecodeManager;

/**
 * ActiveManager is the static class for activating Plugin package
 */
public class ActivationManager {
    /**
     * Written by the synchronous activate and deactivate calls, including when the async tasks run
     * them on worker threads. It starts false in each process until one of those calls has run.
     */
    private static boolean activated = false;

    /**
     * Activate the license with a input activation key
     *
     * @param context       Context of the application, mainly the Activity instance
     * @param activationKey Plugin package activation key
     * @return result is the final Activation Result
     */
    public static ActivationResult activate(Context context, String activationKey) {
        // The shared DecodeManager for this context does the work. Its integer code is mapped by
        // ActivationResult.fromInt, and only SUCCESS marks the package activated.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).activate(activationKey));
        // Any other result clears the flag, even if an earlier call succeeded.
        activated = (result == ActivationResult.SUCCESS);
        return result;
    }

    /**
     * Activate the license with a input activation key via a local license server
     *
     * @param context       Application context
     * @param activationKey Activation string
     * @param iemi          passed on to the local server activation
     * @param deviceInfo    passed on to the local server activation
     * @return result is the final activation result
     */
    public static ActivationResult activate(Context context, String activationKey, String iemi, byte[] deviceInfo) {
        // Same flow as the key-only overload, but through the local server activation with the
        // iemi and deviceInfo values.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).activateWithLocalServer(activationKey, iemi, deviceInfo));
        activated = (result == ActivationResult.SUCCESS);
        return result;
    }

    /**
     * Activate the license with a input activation key and a local license file
     *
     * @param context       Application context
     * @param activationKey Activation string
     * @param licenseData   License file data
     * @return result is the final activation result
     */
    public static ActivationResult activate(Context context, String activationKey, byte[] licenseData) {
        // Same flow, with the license file bytes handed to the local-file activation.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).activateWithLocalFile(activationKey, licenseData));
        activated = (result == ActivationResult.SUCCESS);
        return result;
    }

    /**
     * Activate the license with a input activation key asynchronously
     *
     * @param context
     * @param activationKey Plugin package activation key
     * @param listener      activation completion callback listener
     */
    public static void activateAsync(Context context, String activationKey, ActivationResponseListener listener) {
        try {
            // Runs the synchronous overload on a new thread, so this method returns before the
            // result is known. The listener is called on that worker thread, not on the caller's.
            Thread actTask = new Thread(new ActivateTask(context, activationKey, listener));
            actTask.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener)
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }

    }

    /**
     * Activate the license with a input activation key asynchronously via a local license server
     *
     * @param context       Application context
     * @param activationKey Activation string
     * @param iemi          passed on to the local server activation
     * @param deviceInfo    passed on to the local server activation
     * @param listener      activation completion callback listener
     */
    public static void activateAsync(Context context, String activationKey, String iemi, byte[] deviceInfo, ActivationResponseListener listener) {
        try {
            // Arguments go to ActivateServerTask in the order (key, iemi, deviceInfo), and its run
            // passes them back in that order.
            Thread task = new Thread(new ActivateServerTask(context, activationKey, iemi, deviceInfo, listener));
            task.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener)
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }
    }

    /**
     * Activate the license with a local license file asynchronously
     *
     * @param context       Application context
     * @param activationKey Activation string
     * @param licenseData   License file data
     * @param listener      activation completion callback listener
     */
    public static void activateAsync(Context context, String activationKey, byte[] licenseData, ActivationResponseListener listener) {
        try {
            // Same threading rules as the key-only activateAsync.
            Thread task = new Thread(new ActivateFileTask(context, activationKey, licenseData, listener));
            task.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener)
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }
    }

    /**
     * DeActivate the license with a input string
     *
     * @param context         Context of the application, mainly the Activity instance
     * @param deactivationKey Plugin package deactivation key
     * @return result is the final deActivation Result
     */
    public static ActivationResult deactivate(Context context, String deactivationKey) {
        // The result code is mapped the same way as in activate.
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).deactivate(deactivationKey));
        // Only a successful deactivation clears the flag; a refused one leaves it as it was.
        if (result == ActivationResult.SUCCESS)
            activated = false;
        return result;
    }

    /**
     * DeActivate the license with a input string
     *
     * @param context         Context of the application
     * @param deactivationKey Plugin package deactivation key
     * @param IEMI            passed on to the local deactivation
     * @param deviceInfo      passed on to the local deactivation
     * @return result is the final deActivation Result
     */
    public static ActivationResult deactivate(Context context, String deactivationKey, String IEMI, byte[] deviceInfo) {
        ActivationResult result = ActivationResult.fromInt(DecodeManager.getInstance(context).deactivateLocal(deactivationKey, IEMI, deviceInfo));
        if (result == ActivationResult.SUCCESS)
            activated = false;
        return result;
    }

    /**
     * DeActivate the license asynchronously
     *
     * @param context         Context of the application, mainly the Activity instance
     * @param deactivationKey Plugin package deactivation key
     * @param listener        activation completion callback listener
     */
    public static void deactivateAsync(Context context, String deactivationKey, ActivationResponseListener listener) {
        try {
            // The deactivation result is also delivered through onActivationComplete, on the
            // worker thread.
            Thread actTask = new Thread(new DeactivateTask(context, deactivationKey, listener));
            actTask.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener)
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }
    }

    /**
     * DeActivate the license with a input string asynchronously
     *
     * @param context         Context of the application
     * @param deactivationKey Plugin package deactivation key
     * @param IEMI            passed on to the local deactivation
     * @param deviceInfo      passed on to the local deactivation
     * @param listener        activation completion callback listener
     */
    public static void deactivateAsync(Context context, String deactivationKey, String IEMI, byte[] deviceInfo, ActivationResponseListener listener) {
        try {
            // Arguments reach the four-argument deactivate in the same positions they were given
            // here.
            Thread actTask = new Thread(new DeactivateServerTask(context, deactivationKey, IEMI, deviceInfo, listener));
            actTask.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener)
                listener.onActivationComplete(ActivationResult.FAILED_UNKNOWN);
        }
    }

    /**
     * @param context
     * @return the last error state
     */
    public static String getLastErrorString(Context context) {
        // Text comes straight from DecodeManager and describes the most recent license operation
        // it ran.
        return DecodeManager.getInstance(context).GetLastLMErrorString();
    }

    /**
     * @return true if plugin package activation was successful
     */
    public static boolean isActivated() {
        // Reflects only the latest activate or deactivate call made in this process. DecodeManager
        // is not asked again.
        return activated;
    }
}
