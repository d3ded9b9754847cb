/*
 * Shows one booking record whose number arrives as the "bookNumber" intent extra. initData stores
 * that number and calls getBookDetail, which asks VendorCase for the record under the logged-in
 * company's uuid. On success the record is kept in bookRegRecord, and two display methods read it:
 * one fills the header fields and one adds a row per order number to a collapsible list. Tapping
 * the booking-number row shows or hides that list and swaps the arrow icon to match.
 */
package com.hd123.tms.zjlh.ui.vendor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.http.rest.Cases.VendorCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.Vendor.BookRegRecord;
import com.hd123.tms.zjlh.model.Vendor.BookState;
import com.hd123.tms.zjlh.util.JWTUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 预约详情
 */
public class BookDetail extends BaseDetailActivity {

    private TextView tvBookNumber;
    private TextView tvVendor;
    private TextView tvQtyStr;
    private TextView tvState;
    private TextView tvDc;
    private TextView tvBookTime;
    private TextView tvNote;
    private LinearLayout llOrderListDetail;
    private LinearLayout llBookNum;
    private ImageView imgArrow;

    private String bookNumber;
    private BookRegRecord bookRegRecord;

    /**
     * Formats to minute precision, so a time of 09:30:45 shows as the date followed by "09:30".
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_book_detail);
        tvBookNumber=(TextView)findViewById(R.id.tv_book_bill_num);
        llBookNum=(LinearLayout)findViewById(R.id.ll_book_num);
        tvVendor=(TextView)findViewById(R.id.tv_vendor);
        tvQtyStr=(TextView)findViewById(R.id.tv_qty_str);
        tvState=(TextView)findViewById(R.id.tv_state);
        tvDc=(TextView)findViewById(R.id.tv_dc);
        tvBookTime=(TextView)findViewById(R.id.tv_book_time);
        tvNote=(TextView)findViewById(R.id.tv_note);
        llOrderListDetail=(LinearLayout)findViewById(R.id.ll_order_list_detail);
        mTitleBar.setTitle(R.string.bookDetail);
        imgArrow=(ImageView) findViewById(R.id.img_arrow);
        setEvents();
    }

    @Override
    protected void initData(Bundle bundle) {
        // The extra is cast to String; if it is absent, bookNumber is null and is sent as is in
        // the request.
        bookNumber=(String)getIntent().getSerializableExtra("bookNumber");
        getBookDetail();
    }

    private void setEvents(){
        llBookNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anything not VISIBLE, including INVISIBLE, counts as hidden and is made VISIBLE.
                if(llOrderListDetail.getVisibility()==View.VISIBLE){
                    llOrderListDetail.setVisibility(View.GONE);
                }else{
                    llOrderListDetail.setVisibility(View.VISIBLE);
                }
                // Runs after the visibility change because the icon is chosen from the current
                // visibility.
                setImgState();
            }
        });
    }

    private void setImgState(){
        // The dropdown icon means expanded and the pickup icon means collapsed; it reads state
        // only, so it must run after each toggle.
        if(llOrderListDetail.getVisibility()==View.VISIBLE){
            imgArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        }else{
            imgArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }
    }

    /**
     * 获取预约详情
     */
    private void getBookDetail(){
        final VendorCase vendorCase=new VendorCase();
        vendorCase.getBookRecord(JWTUtil.getLoginInfo("companyUuid"), bookNumber, new HttpSubscriber<BookRegRecord>(BookDetail.this) {
            @Override
            public void onFailure(String errorMsg, BookRegRecord bookRegRecord) {
                // A failure is only logged; the views keep their layout defaults.
                Log.e("DEBUG_LOG_TAG",errorMsg);
            }

            @Override
            public void onSuccess(BookRegRecord bookRegRecord) {
                // Stored before the show methods run, because both read the field rather than take
                // a parameter.
                BookDetail.this.bookRegRecord=bookRegRecord;
                showBookDetail();
                showBookOrderList();
            }
        });
    }

    /**
     * 显示预约单信息
     */
    private void showBookDetail(){
        tvBookNumber.setText(bookRegRecord.getBookNumber());
        tvVendor.setText(bookRegRecord.getVendor().getName());
        tvDc.setText(bookRegRecord.getDc().getName());
        tvNote.setText(bookRegRecord.getNote());
        tvState.setText(BookState.getStateNameByState(bookRegRecord.getState()));
        tvQtyStr.setText(bookRegRecord.getTotalCaseQtyStr());
        // A null booking date shows empty text instead of being passed to the formatter.
        if(bookRegRecord.getBookDate()!=null){
            tvBookTime.setText(simpleDateFormat.format(bookRegRecord.getBookDate()));
        }else{
            tvBookTime.setText("");
        }
    }

    /**
     * 显示预约单下所有order信息
     */
    private void showBookOrderList(){
        List<String> orderList=bookRegRecord.getOrderNumbers();
        // Adds one row per order number, in list order; an empty list adds nothing.
        if(orderList.size()>0){
            for(String orderNumber:orderList){
                // With a null parent, the root layout's layout_ attributes are ignored, and
                // addView gives the row default LinearLayout params.
                View view= LayoutInflater.from(this).inflate(R.layout.item_book_order_list,null);
                TextView tvOrderNumber=(TextView) view.findViewById(R.id.tv_order);
                tvOrderNumber.setText(orderNumber);
                llOrderListDetail.addView(view);
            }
        }
    }
}
