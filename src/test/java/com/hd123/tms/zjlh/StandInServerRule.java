package com.hd123.tms.zjlh;

import com.hd123.tms.zjlh.server.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

/**
 * Starts the stand-in server with the state of its data file before each test, on a free loopback
 * port, and points the app at it through the system property tms.server; stops it after.
 */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("tms.server", server.url());
    }

    public StandInServer get() {
        return server;
    }

    @Override
    protected void after() {
        System.clearProperty("tms.server");
        server.stop();
    }

    /**
     * Idles the main looper, where HttpSubscriber results arrive, until the value is there (10 s
     * at most).
     */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = value.get()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply from the server");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result;
    }
}
