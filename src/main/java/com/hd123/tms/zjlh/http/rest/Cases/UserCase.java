/*
 * Covers account and device actions: login, password change, device binding, listing and switching
 * organisations, messages and app updates. The client comes from ApiClient.instance() with no
 * explicit base URL, unlike the other case classes. Several methods read the current user, company
 * or organisation from JWTUtil at each call, so they use whatever the login info holds at that
 * moment.
 */
package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.UserServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.util.JWTUtil;

import rx.Subscriber;

public class UserCase {

    private UserServiceApi service;

    public UserCase() {
        this.service = ApiClient.instance().create(UserServiceApi.class);
    }

    public void login(String loginId, String password, Boolean remember, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.login(loginId, password), response);
    }

    /**
     * The argument order is userId, new password, old password, both here and in the service's
     * modifyPass.
     */
    public void modifyPasswd(String userId, String newPasswd, String oldPasswd, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.modifyPass(userId, newPasswd, oldPasswd), response);
    }

    public void bindUserDevice(String userUuid, String orgId, String deviceId, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.bindUserDevice(userUuid, orgId, deviceId), response);
    }

    public void unBindUserDevice(String userUuid, String orgId, String deviceId,
            Subscriber response) {
        SubscriptionUtil.subscribe(
                this.service.unBindUserDevice(userUuid, orgId, deviceId), response);
    }

    public void fetchOrgInfos(Subscriber response) {
        SubscriptionUtil.subscribe(
                this.service.fetchOrgInfos(JWTUtil.getLoginInfo("userUuid")), response);
    }

    /**
     * The user id comes from login info at call time; only the target organisation is supplied by
     * the caller.
     */
    public void switchOrg(String orgUuid, Subscriber response) {
        SubscriptionUtil.subscribe(
                this.service.switchOrg(JWTUtil.getLoginInfo("userUuid"), orgUuid), response);
    }

    /**
     * Company, organisation and user all come from login info, so page and size are the only
     * caller inputs.
     */
    public void queryMessages(int page, int size, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.queryMessages(JWTUtil.getLoginInfo("companyUuid"),
                JWTUtil.getLoginInfo("orgUuid"), JWTUtil.getLoginInfo("userUuid"), page,
                size), response);
    }

    public void downloadApk(Subscriber response) {
        SubscriptionUtil.subscribe(this.service.downloadApk(), response);
    }

    public void fetchNewestVersion(Subscriber response) {
        SubscriptionUtil.subscribe(this.service.fetchNewestVersion(), response);
    }

    public void readNotice(String uuid, Subscriber response) {
        SubscriptionUtil.subscribe(this.service.readNotice(uuid), response);
    }
}
