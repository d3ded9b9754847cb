package com.hd123.tms.zjlh;

import static org.junit.Assert.assertNotNull;

import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.User;
import com.hd123.tms.zjlh.server.StandInServer;
import com.hd123.tms.zjlh.util.JWTUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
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

    /**
     * As LoginActivity does: the session user first, then the login that sets the token.
     */
    public static void login(String code) throws Exception {
        User user = new User();
        user.setLoginId(code);
        user.setPassword("123456");
        SessionMgr.setUser(user);
        StandInServerRule.<Object>call(s -> new UserCase().login(code, "123456", true, s));
        assertNotNull(JWTUtil.getLoginInfo("orgType"));
    }

    /**
     * Makes the call and waits for its reply; a failed call fails the test.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<HttpSubscriber<T>> call) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        call.accept(new HttpSubscriber<T>() {
            @Override
            public void onSuccess(T t) {
                reply.set(t);
            }

            @Override
            public void onFailure(String errorMsg, T t) {
                reply.set(new AssertionError(errorMsg));
            }
        });
        Object result = await(reply::get);
        if (result instanceof AssertionError) throw (AssertionError) result;
        return (T) result;
    }
}
