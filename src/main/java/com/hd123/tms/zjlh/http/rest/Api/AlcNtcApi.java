/*
 * Declares one Retrofit endpoint that pages through articles; it returns an RxJava Observable,
 * which sends the GET only when subscribed.
 */
package com.hd123.tms.zjlh.http.rest.Api;

import com.hd123.tms.zjlh.model.alcntc.QueryArticleResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AlcNtcApi {

    /**
     * page and pagSize are boxed Integers, so a null one is left out of the URL; the size goes out
     * as pageSize, not page_size.
     */
    @GET("query/page/app")
    Observable<QueryArticleResult> queryArticle(@Query("companyUuid") String companyUuid,
                                                @Query("key") String key,
                                                @Query("storeUuid") String storeUuid,
                                                @Query("page") Integer page,
                                                @Query("pageSize") Integer pagSize
    );
}
