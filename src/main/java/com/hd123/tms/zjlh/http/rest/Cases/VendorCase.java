package com.hd123.tms.zjlh.http.rest.Cases;

import com.hd123.tms.zjlh.http.rest.Api.VendorServiceApi;
import com.hd123.tms.zjlh.http.rest.ApiClient;
import com.hd123.tms.zjlh.http.rest.Util.SubscriptionUtil;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vendor.BookRegRecord;
import com.hd123.tms.zjlh.model.Vendor.QueryBookRegBody;
import com.hd123.tms.zjlh.model.Vendor.QueryBookRegResult;
import com.hd123.tms.zjlh.model.Vendor.QueryOrdersResult;
import com.hd123.tms.zjlh.model.Vendor.VendorOrder;
import com.hd123.tms.zjlh.model.Vendor.VendorOrderQueryBody;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class VendorCase {
  private VendorServiceApi service;

  public VendorCase() {
    this.service =
        ApiClient.instance("https://tms.customer.example/vendor-server/rest/").create(VendorServiceApi.class);
  }

  public void queryOrder(String companyUuid, String vendorUuid, String dcUuid, Integer page,
      Integer page_size, String sort_key, Boolean desc,
      VendorOrderQueryBody vendorOrderQueryBody, Subscriber response) {
    Observable<QueryOrdersResult> obj = this.service.queryOrder(companyUuid, vendorUuid, dcUuid,
        page, page_size, sort_key, desc, vendorOrderQueryBody);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void queryOrderDetail(String billNumber, String companyUuid, Subscriber response) {
    Observable<VendorOrder> obj = this.service.queryOrderDetail(billNumber,companyUuid);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void bookReg(String companyUuid,String bookDate,String operator,List<String> orderList, Subscriber response) {
    Observable<ActionResult> obj = this.service.bookReg(companyUuid,bookDate,operator,orderList);
    SubscriptionUtil.subscribe(obj, response);
  }

  public void queryBookReg(String companyUuid,String vendorCode,Integer page,
      Integer page_size, String sort_key, Boolean desc,QueryBookRegBody queryBookRegBody,Subscriber response){
    Observable<QueryBookRegResult> obj = this.service.queryBookReg(companyUuid,vendorCode,page,page_size,sort_key,desc,queryBookRegBody);
    SubscriptionUtil.subscribe(obj,response);
  }

  public void cancleBook(String uuid,Subscriber response){
    Observable<ActionResult> obj = this.service.cancleBook(uuid);
    SubscriptionUtil.subscribe(obj,response);
  }

  public void getBookRecord(String companyUuid,String bookNumber,Subscriber response){
    Observable<BookRegRecord> obj = this.service.getBookRecord(companyUuid,bookNumber);
    SubscriptionUtil.subscribe(obj,response);
  }
}
