/*
 * Lists the logged-in vendor's booking records, each with an order panel that expands on tap.
 * initData copies orgUuid, companyUuid and orgCode from the JWT login info into fields and then
 * calls queryBookRecord, so both requests made here depend on those fields being set first. On
 * success every record becomes an inflated row with its DC, number and a state label colored by
 * state. Tapping a row goes to showOrHideDetail: collapsing only hides the panel, while expanding
 * fetches that booking's orders through getOrders and rebuilds the panel from the result.
 */
package com.hd123.tms.zjlh.ui.vendor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.http.rest.Cases.VendorCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Vendor.BookRegRecord;
import com.hd123.tms.zjlh.model.Vendor.BookState;
import com.hd123.tms.zjlh.model.Vendor.QueryBookRegBody;
import com.hd123.tms.zjlh.model.Vendor.QueryBookRegResult;
import com.hd123.tms.zjlh.model.Vendor.QueryOrdersResult;
import com.hd123.tms.zjlh.model.Vendor.VendorOrder;
import com.hd123.tms.zjlh.model.Vendor.VendorOrderQueryBody;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.text.SimpleDateFormat;

public class BookRecord extends BaseDetailActivity {
    private LinearLayout llBookRecords;
    private EditText edtSearch;

    /**
     * vendorUuid (orgUuid) filters the order query, vendorCode (orgCode) filters the booking
     * query, and companyUuid goes to both.
     */
    private String vendorUuid;
    private String companyUuid;
    private String vendorCode;

    /**
     * Minute-precision pattern, used to show the booking date in place of the state text for
     * successful bookings.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_book_record);
        edtSearch=(EditText)findViewById(R.id.ed_search);
        llBookRecords=(LinearLayout)findViewById(R.id.ll_records);
        setEvent();
        mTitleBar.setTitle("预约列表");
    }

    private void setEvent(){
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still applies.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        vendorUuid=JWTUtil.getLoginInfo("orgUuid");
        companyUuid=JWTUtil.getLoginInfo("companyUuid");
        vendorCode=JWTUtil.getLoginInfo("orgCode");
        queryBookRecord();
    }

    /**
     * Only expanding calls getOrders, so reopening a panel always reloads its orders from the
     * server; bookBill is unused when collapsing.
     */
    private void showOrHideDetail(String bookBill,LinearLayout llOrders){
        if(llOrders.getVisibility()==View.VISIBLE){
            llOrders.setVisibility(View.GONE);
        }else{
            llOrders.setVisibility(View.VISIBLE);
            getOrders(bookBill, llOrders);
        }
    }

    /**
     * llOrders is final because the anonymous subscriber captures it to add rows when the response
     * arrives.
     */
    private void getOrders(String bookBill,final LinearLayout llOrders){
        VendorCase vendorCase=new VendorCase();
        VendorOrderQueryBody vendorOrderQueryBody=new VendorOrderQueryBody();
        // The booking number goes into the body's bookNumLike filter, so the server picks the
        // orders by booking number.
        vendorOrderQueryBody.setBookNumLike(bookBill);
        // Cleared before the request, so rows from an earlier expansion do not pile up; the panel
        // stays empty until a response succeeds.
        llOrders.removeAllViews();
        vendorCase.queryOrder(companyUuid, vendorUuid, "", 0, 0, "billNumber", true, vendorOrderQueryBody, new HttpSubscriber<QueryOrdersResult>(BookRecord.this){

            @Override
            public void onFailure(String errorMsg, QueryOrdersResult queryOrdersResult) {
            }

            @Override
            public void onSuccess(QueryOrdersResult queryOrdersResult) {
                // With zero orders one blank row is still added, so the expanded panel shows an
                // empty line rather than collapsing to nothing.
                if(queryOrdersResult.getOrders().size()==0){
                    View view= LayoutInflater.from(BookRecord.this).inflate(R.layout.item_book_order_list,null);
                    TextView tvOrder=(TextView)view.findViewById(R.id.tv_order);
                    tvOrder.setText("");
                    llOrders.addView(view);
                }else{
                    // One row per returned order, in response order, showing its bill number.
                    for(VendorOrder vendorOrder:queryOrdersResult.getOrders()){
                        View view= LayoutInflater.from(BookRecord.this).inflate(R.layout.item_book_order_list,null);
                        TextView tvOrder=(TextView)view.findViewById(R.id.tv_order);
                        tvOrder.setText(vendorOrder.getBillNumber());
                        llOrders.addView(view);
                    }
                }

            }
        });
    }

    private void queryBookRecord(){
        final VendorCase vendorCase=new VendorCase();
        QueryBookRegBody queryBookRegBody=new QueryBookRegBody();
        // Old rows are removed first; new ones are added only on success, so a failed query leaves
        // the list empty.
        llBookRecords.removeAllViews();
        vendorCase.queryBookReg(companyUuid, vendorCode, 0, 99, "bookNumber", true, queryBookRegBody, new HttpSubscriber<QueryBookRegResult>(BookRecord.this) {
            @Override
            public void onFailure(String errorMsg, QueryBookRegResult queryBookRegResult) {
            }

            @Override
            public void onSuccess(QueryBookRegResult queryBookRegResult) {
                // A null or empty booking list leaves the cleared list with no rows.
                if(queryBookRegResult.getBookRegs()!=null && queryBookRegResult.getBookRegs().size()>0){
                    for(final BookRegRecord bookRegRecord:queryBookRegResult.getBookRegs()){
                        View view= LayoutInflater.from(BookRecord.this).inflate(R.layout.item_book_record,null);
                        LinearLayout llBookRecord=(LinearLayout)view.findViewById(R.id.ll_book_record);
                        TextView tvDC=(TextView)view.findViewById(R.id.tv_dc);
                        TextView tvBookNum=(TextView)view.findViewById(R.id.tv_bill_num);
                        TextView tvState=(TextView)view.findViewById(R.id.tv_state);
                        // Final so that this iteration's click listener captures its own row's
                        // panel and not another's.
                        final LinearLayout llOrders=(LinearLayout)view.findViewById(R.id.ll_orders);

                        tvDC.setText(bookRegRecord.getDc().getName().toString());
                        tvBookNum.setText("预约号："+bookRegRecord.getBookNumber().toString());
                        tvState.setText(BookState.getStateNameByState(bookRegRecord.getState()));
                        // INITIAL and AUDITING are brown, SUCCESS is green and FAILED is gray; any
                        // other state keeps the layout's color and the state name.
                        if(BookState.INITIAL.getState().equals(bookRegRecord.getState())){
                            tvState.setTextColor(getResources().getColor(R.color.text_brown));
                        }else if(BookState.AUDITING.getState().equals(bookRegRecord.getState())){
                            tvState.setTextColor(getResources().getColor(R.color.text_brown));
                        }else if(BookState.SUCCESS.getState().equals(bookRegRecord.getState())){
                            tvState.setTextColor(getResources().getColor(R.color.text_green));
                            // A successful booking shows its formatted booking time here instead
                            // of the state name.
                            tvState.setText(simpleDateFormat.format(bookRegRecord.getBookDate()));
                        }else if(BookState.FAILED.getState().equals(bookRegRecord.getState())){
                            tvState.setTextColor(getResources().getColor(R.color.text_gray));
                        }

                        // The listener captures this iteration's final record and panel, so each
                        // row toggles and loads only its own orders.
                        llBookRecord.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showOrHideDetail(bookRegRecord.getBookNumber().toString(),llOrders);
                            }
                        });
                        // Rows are appended in the order the response lists the bookings.
                        llBookRecords.addView(view);
                    }
                }

            }


        });
    }
}
