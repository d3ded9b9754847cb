/*
 * Checks that ActivationManager refuses every activation and deactivation, in sync and async
 * forms, with or without a licence file or server address. Each refusal must return FAILED_UNKNOWN
 * and leave isActivated false. ActivationResult.fromInt must map only code 1 to SUCCESS.
 */
package com.honeywell.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] licenceFile = "licence".getBytes();

    @Test
    public void everyActivationIsRefused() throws Exception {
        assertFalse(ActivationManager.isActivated());
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(context, "KEY-1"));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(context, "KEY-1", licenceFile));
        // The address is port 1 on the local host, so no outside server is contacted.
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.activate(context, "KEY-1", "http://127.0.0.1:1/", licenceFile));
        // The error text is not checked; the call only has to return without throwing.
        ActivationManager.getLastErrorString(context);
        assertFalse(ActivationManager.isActivated());

        // The callbacks may run on threads other than the test's, so a thread-safe list collects
        // them.
        final List<ActivationResult> results = new CopyOnWriteArrayList<>();
        // The latch counts the five async calls below. Each callback counts it down once, so await
        // returns true only when all five have answered.
        final CountDownLatch done = new CountDownLatch(5);
        ActivationResponseListener listener = result -> {
            results.add(result);
            done.countDown();
        };
        ActivationManager.activateAsync(context, "KEY-1", listener);
        ActivationManager.activateAsync(context, "KEY-1", licenceFile, listener);
        ActivationManager.activateAsync(context, "KEY-1", "http://127.0.0.1:1/", licenceFile, listener);
        ActivationManager.deactivateAsync(context, "KEY-1", listener);
        ActivationManager.deactivateAsync(context, "KEY-1", "http://127.0.0.1:1/", licenceFile, listener);
        // await gives up after 30 seconds and returns false, which fails the test if any callback
        // never came.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        for (ActivationResult result : results)
            assertEquals(ActivationResult.FAILED_UNKNOWN, result);
        assertFalse(ActivationManager.isActivated());
    }

    @Test
    public void refusedDeactivationLeavesFlagAlone() {
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.deactivate(context, "KEY-1"));
        assertFalse(ActivationManager.isActivated());
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationManager.deactivate(context, "KEY-1", "http://127.0.0.1:1/", licenceFile));
        assertFalse(ActivationManager.isActivated());
    }

    @Test
    public void onlyCodeOneIsSuccess() {
        // Codes 0 and 2, on either side of 1, both map to FAILED_UNKNOWN.
        assertEquals(ActivationResult.SUCCESS, ActivationResult.fromInt(1));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationResult.fromInt(0));
        assertEquals(ActivationResult.FAILED_UNKNOWN, ActivationResult.fromInt(2));
    }
}
