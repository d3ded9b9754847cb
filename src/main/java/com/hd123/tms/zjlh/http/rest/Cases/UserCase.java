package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.UserServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.Account.AccountResponse;
import com.hd123.tms.zjlh.model.Account.AppInfo;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vehicle.AliyunNoticePaging;
import com.hd123.tms.zjlh.model.Vehicle.OrgInfos;
import com.hd123.tms.zjlh.util.JWTUtil;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

public class UserCase {

    private UserServiceApi service;

    public UserCase() {
        this.service = ApiClient.instance().create(UserServiceApi.class);
    }

    public void login(String loginId, String password, Boolean remember, Subscriber response) {
        Observable<Response<AccountResponse>> obj = this.service.login(loginId, password);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void modifyPasswd(String userId, String newPasswd, String oldPasswd, Subscriber response) {
        Observable<ActionResult> obj = this.service.modifyPass(userId, newPasswd, oldPasswd);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void bindUserDevice(String userUuid, String orgId, String deviceId, Subscriber response) {
        Observable<ActionResult> obj = this.service.bindUserDevice(userUuid, orgId, deviceId);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void unBindUserDevice(String userUuid, String orgId, String deviceId,
            Subscriber response) {
        Observable<ActionResult> obj = this.service.unBindUserDevice(userUuid, orgId, deviceId);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void fetchOrgInfos(Subscriber response) {
        Observable<Response<OrgInfos>> obj =
                this.service.fetchOrgInfos(JWTUtil.getLoginInfo("userUuid"));
        SubscriptionUtil.subscribe(obj, response);
    }

    public void switchOrg(String orgUuid, Subscriber response) {
        Observable<Response<AccountResponse>> obj =
                this.service.switchOrg(JWTUtil.getLoginInfo("userUuid"), orgUuid);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void queryMessages(int page, int size, Subscriber response) {
        Observable<AliyunNoticePaging> obj =
                this.service.queryMessages(JWTUtil.getLoginInfo("companyUuid"),
                        JWTUtil.getLoginInfo("orgUuid"), JWTUtil.getLoginInfo("userUuid"), page,
                        size);
        SubscriptionUtil.subscribe(obj, response);
    }

    public void downloadApk(Subscriber response) {
        Observable<ActionResult> obj = this.service.downloadApk();
        SubscriptionUtil.subscribe(obj, response);
    }

    public void fetchNewestVersion(Subscriber response) {
        Observable<AppInfo> obj = this.service.fetchNewestVersion();
        SubscriptionUtil.subscribe(obj, response);
    }

    public void readNotice(String uuid, Subscriber response) {
        Observable<ActionResult> obj = this.service.readNotice(uuid);
        SubscriptionUtil.subscribe(obj, response);
    }
}
