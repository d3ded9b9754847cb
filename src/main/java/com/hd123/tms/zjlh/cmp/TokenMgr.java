/*
 * Keeps the login token in a static field and in global storage, so it outlives the user session;
 * init reads it back. A token counts as expired only when none is held. setLoginToken also passes
 * a non-empty token to JWTUtil for verification, while setToken only stores it.
 */
package com.hd123.tms.zjlh.cmp;

import android.text.TextUtils;

import com.hd123.tms.zjlh.util.JWTUtil;

public class TokenMgr {

	private static String KEY_USER_TOKEN = "userToken";
	private static String loginToken;

	public static void setLoginToken(String loginToken) {
		TokenMgr.loginToken = loginToken;
		setToken(loginToken);
		if (!TextUtils.isEmpty(loginToken)) {
			JWTUtil.verifyLoginInfo(loginToken);
		}
	}

	public static void init() {
		loginToken = StorageMgr.get(KEY_USER_TOKEN, StorageMgr.LEVEL_GLOBAL);
	}

	/**
	 * The token is nulled twice, once directly and once through setLoginToken, which skips
	 * verification because null counts as empty.
	 */
	public static void clear() {
        setToken(null);
		setLoginToken(null);
		JWTUtil.clearLoginInfo();
	}

	public static void setToken(String newToken) {
		loginToken = newToken;
		StorageMgr.set(KEY_USER_TOKEN, loginToken, StorageMgr.LEVEL_GLOBAL);
	}

	public static String getToken() {
		return loginToken;
	}

	public static boolean isExpired() {
		return getToken() == null;
	}
}
