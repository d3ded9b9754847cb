/*
 * Handles vendor order and booking work against its own vendor server: paged order queries and
 * detail lookups, booking a date for a list of orders, querying and cancelling bookings, and
 * fetching a booking record. Each method passes its arguments straight to one VendorServiceApi
 * call and hands that call with the caller's Subscriber to SubscriptionUtil. Nothing is read from
 * login info, so callers supply the company explicitly.
 */
package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.VendorServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.Vendor.QueryBookRegBody;
import com.hd123.tms.zjlh.model.Vendor.VendorOrderQueryBody;

import java.util.List;

import rx.Subscriber;

public class VendorCase {
  private VendorServiceApi service;

  public VendorCase() {
    this.service =
        ApiClient.instance("https://tms.customer.example/vendor-server/rest/").create(VendorServiceApi.class);
  }

  /**
   * The paging and sorting values are boxed types passed through unchanged, so nulls reach the API
   * call as they are.
   */
  public void queryOrder(String companyUuid, String vendorUuid, String dcUuid, Integer page,
      Integer page_size, String sort_key, Boolean desc,
      VendorOrderQueryBody vendorOrderQueryBody, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.queryOrder(companyUuid, vendorUuid, dcUuid,
        page, page_size, sort_key, desc, vendorOrderQueryBody), response);
  }

  public void queryOrderDetail(String billNumber, String companyUuid, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.queryOrderDetail(billNumber,companyUuid), response);
  }

  /**
   * The whole order list goes into one call, together with bookDate and operator.
   */
  public void bookReg(String companyUuid,String bookDate,String operator,List<String> orderList, Subscriber response) {
    SubscriptionUtil.subscribe(this.service.bookReg(companyUuid,bookDate,operator,orderList), response);
  }

  public void queryBookReg(String companyUuid,String vendorCode,Integer page,
      Integer page_size, String sort_key, Boolean desc,QueryBookRegBody queryBookRegBody,Subscriber response){
    SubscriptionUtil.subscribe(
        this.service.queryBookReg(companyUuid,vendorCode,page,page_size,sort_key,desc,queryBookRegBody),
        response);
  }

  public void cancleBook(String uuid,Subscriber response){
    SubscriptionUtil.subscribe(this.service.cancleBook(uuid), response);
  }

  public void getBookRecord(String companyUuid,String bookNumber,Subscriber response){
    SubscriptionUtil.subscribe(this.service.getBookRecord(companyUuid,bookNumber), response);
  }
}
