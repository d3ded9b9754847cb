/*
 * Turns the app's callback-style Case calls into blocking calls for tests. call passes the Case an
 * HttpSubscriber that stores the reply. It then idles the main looper until that reply appears and
 * returns it or throws it. login uses call to sign in with the shared password.
 */
package com.hd123.tms.zjlh;

import static org.junit.Assert.assertNotNull;

import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.http.rest.Cases.UserCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.User;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Logs in and calls the stand-in server through the app's Case classes, for the tests.
 */
public class AppCalls {

    /**
     * As LoginActivity does: the session user first, then the login that sets the token.
     */
    public static void login(String code) throws Exception {
        User user = new User();
        user.setLoginId(code);
        user.setPassword("123456");
        // The session user is set before the login call, in the order the login screen uses.
        SessionMgr.setUser(user);
        AppCalls.<Object>call(s -> new UserCase().login(code, "123456", true, s));
        // The login only counts as done if the token it stored carries an orgType claim.
        assertNotNull(JWTUtil.getLoginInfo("orgType"));
    }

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
                // Storing the failure as an AssertionError tells it apart from a success value,
                // and lets it be rethrown on the test thread.
                reply.set(new AssertionError(errorMsg));
            }
        });
        // await waits for a non-null value, so a success with a null value keeps polling until the
        // 10 s limit fails the test.
        Object result = StandInServerRule.await(reply::get);
        if (result instanceof AssertionError) throw (AssertionError) result;
        return (T) result;
    }
}
