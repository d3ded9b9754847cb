/*
 * Checks a "Bearer "-prefixed JWT with HMAC-SHA256 and SECRET_KEY, then stores each claim as a
 * string in a static in-memory map. The raw header is also stored under KEY_AUTH_HEADER. Other
 * code reads values with getLoginInfo and drops them with clearLoginInfo. Any failure during
 * checking becomes an IllegalArgumentException that asks the user to log in again.
 */
package com.hd123.tms.zjlh.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.HashMap;
import java.util.Map;

/**
 * Jwt Token解析工具
 */
public class JWTUtil {
    public static final String KEY_AUTH = "Authorization";
    // 用户
    public static final String KEY_USER_ID = "userUuid";// 用户id
    public static final String KEY_USER_CODE = "userCode";// 用户code
    public static final String KEY_USER_NAME = "userName";// 用户姓名
    public static final String KEY_USER_AVATER = "userAvater";// 用户头像
    public static final String KEY_USER_PHONE = "userPhone";// 用户手机号
    public static final String KEY_USER_TYPE = "userType"; // 用户类型

    public static final String KEY_LOGIN_ORG_ID = "orgUuid";// 当前登陆站点ID
    public static final String KEY_LOGIN_ORG_CODE = "orgCode";// 当前登陆站点Code
    public static final String KEY_LOGIN_ORG_NAME = "orgName";// 当前登陆站点名称
    public static final String KEY_LOGIN_ORG_TYPE = "orgType";//当前登陆站点类型

    public static final String KEY_LOGIN_COMPANY_ID = "companyUuid";// 当前登陆公司Id
    public static final String KEY_LOGIN_COMPANY_CODE = "companyCode";// 当前登陆公司Code
    public static final String KEY_LOGIN_COMPANY_NAME = "companyName";// 当前登陆公司名称

    /**
     * This is not a claim name; it is the cache key under which the full header string is stored.
     */
    public static final String KEY_AUTH_HEADER = "key_auth_header"; //auth

    public static final String SECRET_KEY = "<JWT_SECRET>";

    // 登录信息内存缓存
    private static Map<String, String> LOGINCACHE = new HashMap<>();

    /**
     * substring(7) drops the first seven characters, which are assumed to be "Bearer ". A null or
     * shorter header throws inside the try and comes out as the same IllegalArgumentException.
     */
    public static void verifyLoginInfo(String Authorization) {
        try {
            Algorithm algorithm = Algorithm.HMAC256(SECRET_KEY);
            JWTVerifier verifier = JWT.require(algorithm).build();
            // 去掉 "Bearer " 前缀后校验
            DecodedJWT jwt = verifier.verify(Authorization.substring(7, Authorization.length()));
            Map<String, Claim> claims = jwt.getClaims();
            // 换了 token 就只留新 token 的声明
            LOGINCACHE.clear();
            for(String key : claims.keySet()){
                // asString returns null for claims that are not strings, such as the numeric exp,
                // so those keys map to null.
                LOGINCACHE.put(key, claims.get(key).asString());
            }
            LOGINCACHE.put(KEY_AUTH_HEADER, Authorization);
        } catch (Exception exception) {
            //the Token is invalid
            throw new IllegalArgumentException("登录信息有误，请重新登录！");
        }
    }

    /**
     * Returns null for an unknown key and before any successful verifyLoginInfo.
     */
    public static String getLoginInfo(String key) {
        return LOGINCACHE.get(key);
    }

    public static void clearLoginInfo() {
        LOGINCACHE.clear();
    }
}
