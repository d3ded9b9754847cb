/*
 * Checks that JWTUtil.verifyLoginInfo accepts a Bearer header whose token is signed with HMAC256
 * and JWTUtil.SECRET_KEY. After that call, getLoginInfo returns the orgType and userCode claims
 * and the whole header. A token signed with any other key must make the call throw
 * IllegalArgumentException.
 */
package com.hd123.tms.zjlh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JWTUtilTest {

    @Test
    public void bearerTokenSignedWithTheSecretFillsTheLoginInfo() {
        String jwt = JWT.create().withClaim("orgType", "CARRIER").withClaim("userCode", "driver1")
                .sign(Algorithm.HMAC256(JWTUtil.SECRET_KEY));
        // The header goes in with its "Bearer " prefix, and the same full string is expected back
        // under KEY_AUTH_HEADER.
        JWTUtil.verifyLoginInfo("Bearer " + jwt);
        assertEquals("CARRIER", JWTUtil.getLoginInfo(JWTUtil.KEY_LOGIN_ORG_TYPE));
        assertEquals("driver1", JWTUtil.getLoginInfo(JWTUtil.KEY_USER_CODE));
        assertEquals("Bearer " + jwt, JWTUtil.getLoginInfo(JWTUtil.KEY_AUTH_HEADER));
    }

    @Test
    public void tokenWithAnotherSignatureIsRefused() {
        String jwt = JWT.create().withClaim("orgType", "DC").sign(Algorithm.HMAC256("another key"));
        assertThrows(IllegalArgumentException.class, () -> JWTUtil.verifyLoginInfo("Bearer " + jwt));
    }
}
