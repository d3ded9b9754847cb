/*
 * Runs a paged article lookup: the constructor binds an AlcNtcApi client to its own base URL, and
 * queryArticle hands that call, together with the caller's Subscriber, to SubscriptionUtil.
 */
package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.AlcNtcApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.alcntc.QueryArticleBody;

import rx.Subscriber;

public class AlcNtcCase {
  private AlcNtcApi service;

  public AlcNtcCase() {
    this.service = ApiClient.instance("https://tms.customer.example/task/alcntcservice/")
        .create(AlcNtcApi.class);
  }

  /**
   * Unpacks the body into five query arguments in the order the API takes them; a null body throws
   * NullPointerException before any call is built.
   */
  public void queryArticle(QueryArticleBody queryArticleBody, Subscriber response) {

    SubscriptionUtil.subscribe(this.service
        .queryArticle(queryArticleBody.getCompanyUuid(), queryArticleBody.getKey(),
            queryArticleBody.getStoreUuid(), queryArticleBody.getPage(),
            queryArticleBody.getPageSize()), response);
  }
}
