/*
 * Retrofit calls for the vendor side: paging orders and fetching one by bill number, booking a
 * list of orders, and looking up, cancelling or paging bookings. The two paged queries are POSTs
 * that put paging and sorting in the query string and their filter criteria in a request body.
 * Every call is an RxJava Observable that sends nothing until subscribed and reports non-2xx
 * replies as errors.
 */
package com.hd123.tms.zjlh.http.rest.Api;

import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vendor.BookRegRecord;
import com.hd123.tms.zjlh.model.Vendor.QueryBookRegBody;
import com.hd123.tms.zjlh.model.Vendor.QueryBookRegResult;
import com.hd123.tms.zjlh.model.Vendor.QueryOrdersResult;
import com.hd123.tms.zjlh.model.Vendor.VendorOrder;
import com.hd123.tms.zjlh.model.Vendor.VendorOrderQueryBody;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface VendorServiceApi {
    /**
     * page, page_size, sort_key and desc are boxed or nullable, so any null among them is left out
     * of the URL; desc goes out as true or false when set.
     */
    @POST("orderservice/query/")
    Observable<QueryOrdersResult> queryOrder(@Query("companyUuid") String companyUuid,
                                             @Query("vendorUuid") String vendorUuid,
                                             @Query("dcUuid") String dcUuid,
                                             @Query("page") Integer page,
                                             @Query("page_size") Integer page_size,
                                             @Query("sort_key") String sort_key,
                                             @Query("desc") Boolean desc,
                                             @Body VendorOrderQueryBody body);

    /**
     * billNumber is URL-encoded into the path, and the trailing slash is kept.
     */
    @GET("orderservice/getbybillnumber/{billNumber}/")
    Observable<VendorOrder> queryOrderDetail(@Path("billNumber") String billNumber, @Query("companyUuid") String companyUuid);

    /**
     * The body is the bare list of order numbers to book; bookDate is a string the caller formats,
     * and operator identifies who books.
     */
    @POST("bookregservice/bookreg/")
    Observable<ActionResult> bookReg(@Query("companyUuid") String companyUuid,
                                     @Query("bookDate") String bookDate,
                                     @Query("operator") String operator,
                                     @Body List<String> orderNumbers
    );

    /**
     * Uses HTTP DELETE with only the booking's uuid in the path; no body or company is sent.
     */
    @DELETE("bookregservice/bookreg/{uuid}/remove/")
    Observable<ActionResult> cancleBook(@Path("uuid") String uuid);

    /**
     * Both companyUuid and bookNumber are query parameters; a null one is omitted.
     */
    @GET("bookregservice/getbookrecord/")
    Observable<BookRegRecord> getBookRecord(@Query("companyUuid") String companyUuid, @Query("bookNumber") String bookNumber);

    /**
     * Follows queryOrder's shape, with vendorCode as a query filter, the same nullable paging and
     * sorting, and QueryBookRegBody carrying the other criteria.
     */
    @POST("bookregservice/bookregs/")
    Observable<QueryBookRegResult> queryBookReg(@Query("companyUuid") String companyUuid,
                                                @Query("vendorCode") String vendorCode,
                                                @Query("page") Integer page,
                                                @Query("page_size") Integer page_size,
                                                @Query("sort_key") String sort_key,
                                                @Query("desc") Boolean desc,
                                                @Body QueryBookRegBody body
    );

}
