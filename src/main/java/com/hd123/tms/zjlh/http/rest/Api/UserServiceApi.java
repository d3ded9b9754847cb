/*
 * Retrofit calls for the account side: logging in, switching or listing a user's organizations,
 * changing a password, binding and unbinding a device, paging notices and marking one read, and
 * fetching the newest app version or its download. login, switchOrg and fetchOrgInfos return
 * Response wrappers, so callers can inspect status and headers. The other calls report non-2xx
 * replies as Observable errors.
 */
package com.hd123.tms.zjlh.http.rest.Api;

import com.hd123.tms.zjlh.model.Account.AccountResponse;
import com.hd123.tms.zjlh.model.Account.AppInfo;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vehicle.AliyunNoticePaging;
import com.hd123.tms.zjlh.model.Vehicle.OrgInfos;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserServiceApi {
    /**
     * Form-encoded: loginId and passwd are sent as form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("loginservice/login/")
    Observable<Response<AccountResponse>> login(@Field("loginId") String loginId, @Field("passwd") String passwd);

    /**
     * Both ids are query parameters on a body-less POST; the reply is the same AccountResponse
     * type that login returns.
     */
    @POST("loginservice/switch")
    Observable<Response<AccountResponse>> switchOrg(@Query("userUuid") String userUuid, @Query("orgUuid") String orgUuid);

    @GET("loginservice/fetch")
    Observable<Response<OrgInfos>> fetchOrgInfos(@Query("userUuid") String userUuid);

    /**
     * Also form-encoded; the Java parameters uuid, newPass and oldPass map to the fields userId,
     * newPasswd and oldPasswd.
     */
    @FormUrlEncoded
    @POST("loginservice/modifypass/oldpasswd")
    Observable<ActionResult> modifyPass(@Field("userId") String uuid, @Field("newPasswd") String newPass, @Field("oldPasswd") String oldPass);

    /**
     * bindUserDevice and unBindUserDevice take the same three query parameters and differ only in
     * path.
     */
    @POST("aliyunservice/bind")
    Observable<ActionResult> bindUserDevice(@Query("userUuid") String userUuid, @Query("orgUuid") String orgUuid, @Query("deviceId") String deviceId);

    @POST("aliyunservice/unbind")
    Observable<ActionResult> unBindUserDevice(@Query("userUuid") String userUuid, @Query("orgUuid") String orgUuid, @Query("deviceId") String deviceId);

    /**
     * Primitive page and pageSize are always sent, as page and page_size, alongside the company,
     * org and user filters.
     */
    @GET("aliyunservice/query")
    Observable<AliyunNoticePaging> queryMessages(@Query("companyUuid") String companyUuid,
                                                 @Query("orgUuid") String orgUuid,
                                                 @Query("userUuid") String userUuid,
                                                 @Query("page") int page,
                                                 @Query("page_size") int pageSize
    );

    @POST("aliyunservice/readnotice/{uuid}")
    Observable<ActionResult> readNotice(@Path("uuid") String uuid);

    @GET("uploadservice/fetch/newestversion")
    Observable<AppInfo> fetchNewestVersion();

    /**
     * Takes no parameters; the reply is read as an ActionResult.
     */
    @GET("uploadservice/download/apk")
    Observable<ActionResult> downloadApk();

}
