/*
 * Shows one vendor order, named by the "orderNumber" intent extra, with its item lines in a
 * collapsible list, and lets an order in the "initial" state be booked. getOrderDetailInfo fetches
 * the order; on success it stores vendorOrder, then showOrderInfo fills the header and shows or
 * hides the bottom bar, and showOrderDetailInfo rebuilds the item rows. The book button opens a
 * TimeSelector, and its handler passes the chosen time to doBook, which submits a booking for this
 * order under the current user's login id. After a successful booking the screen reloads the order
 * and hides the bottom bar.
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
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.http.rest.Cases.VendorCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vendor.OrderBillItem;
import com.hd123.tms.zjlh.model.Vendor.VendorOrder;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * 订单信息
 */
public class OrderDetail extends BaseDetailActivity {

    private TextView tvBillNum;
    private TextView tvCompany;
    private TextView tvDC;
    private TextView tvBookTime;
    private TextView tvBookNum;
    private TextView tvState;
    private TextView tvExpireDate;
    private TextView tvNote;
    private LinearLayout llOrderDetail;
    private TextView btnBook;
    private LinearLayout llBottom;

    private LinearLayout llBillNum;
    private ImageView imgArrow;

    /**
     * Minute-precision pattern, used both for display and for the TimeSelector's start time.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private String orderNumber;
    private VendorOrder vendorOrder;

    /**
     * Starts as the current time; initData then trims it to the minute.
     */
    private Date bookDate=new Date(System.currentTimeMillis());

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_order_detail);
        llBillNum=(LinearLayout)findViewById(R.id.ll_bill_num);
        tvBillNum=(TextView)findViewById(R.id.tv_bill_num);
        tvCompany=(TextView)findViewById(R.id.tv_company);
        tvDC=(TextView)findViewById(R.id.tv_dc);
        tvBookTime=(TextView)findViewById(R.id.tv_book_time);
        tvBookNum=(TextView)findViewById(R.id.tv_book_num);
        tvState=(TextView)findViewById(R.id.tv_state);
        tvExpireDate=(TextView)findViewById(R.id.tv_expire_date);
        tvNote=(TextView)findViewById(R.id.tv_note);
        llOrderDetail=(LinearLayout)findViewById(R.id.ll_order_detail);
        imgArrow=(ImageView) findViewById(R.id.img_arrow);

        btnBook=(TextView)findViewById(R.id.btn_book);
        llBottom=(LinearLayout)findViewById(R.id.ll_bottom);

        mTitleBar.setTitle("订单信息");

        setEvents();
    }

    @Override
    protected void initData(Bundle bundle) {
        orderNumber=(String)getIntent().getSerializableExtra("orderNumber");

        // Formatting and then parsing drops seconds and milliseconds, so 10:15:42.500 becomes
        // 10:15:00.000; a parse failure is swallowed and the untrimmed value stays.
        String currentTime=simpleDateFormat.format(System.currentTimeMillis());
        try{
            bookDate=simpleDateFormat.parse(currentTime);
        }catch(Exception ex){

        }

        getOrderDetailInfo();
    }

    private void setEvents(){
        llBillNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any visibility other than VISIBLE counts as hidden; setImgState runs afterwards
                // so the arrow matches the new state.
                if(llOrderDetail.getVisibility()==View.VISIBLE){
                    llOrderDetail.setVisibility(View.GONE);
                }else{
                    llOrderDetail.setVisibility(View.VISIBLE);
                }
                setImgState();
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookReg();
            }
        });
    }

    /**
     * 获取订单详情信息
     */
    private void getOrderDetailInfo(){
        VendorCase vendorCase=new VendorCase();
        // Fetches the order by its number within the logged-in company.
        vendorCase.queryOrderDetail(orderNumber, JWTUtil.getLoginInfo("companyUuid"), new HttpSubscriber<VendorOrder>(OrderDetail.this) {
            @Override
            public void onFailure(String errorMsg, VendorOrder vendorOrder) {
                // A failure is only logged; the header and item list stay unchanged.
                Log.e("DEBUG_LOG_TAG",errorMsg);
            }

            @Override
            public void onSuccess(VendorOrder vendorOrder) {
                // Stored before the show methods, because both read the field.
                OrderDetail.this.vendorOrder=vendorOrder;
                showOrderInfo();
                showOrderDetailInfo();
            }
        });
    }

    /**
     * 显示订单信息
     */
    private void showOrderInfo(){
        tvBillNum.setText(vendorOrder.getBillNumber());
        tvCompany.setText(vendorOrder.getCompanyUuid());
        tvDC.setText(vendorOrder.getDc().getName());

        // Any exception from formatting, such as on a null booking date, is caught and the field
        // is left empty.
        try{
            tvBookTime.setText(simpleDateFormat.format(vendorOrder.getBookDate()));
        }catch(Exception ex){
            tvBookTime.setText("");
        }

        tvBookNum.setText(vendorOrder.getBookNum());
        // Four state codes map to labels; any other code leaves the previous text. getState() is
        // dereferenced, so the order must carry a state.
        if(vendorOrder.getState().equals("initial")){
            tvState.setText("初始");
        }else if(vendorOrder.getState().equals("booking")){
            tvState.setText("预约中");
        }else if(vendorOrder.getState().equals("booked")){
            tvState.setText("预约成功");
        }else if(vendorOrder.getState().equals("aborted")){
            tvState.setText("作废");
        }
        // If formatting throws, the expiry value's own toString is shown, or empty text when it is
        // null.
        try{
            tvExpireDate.setText(simpleDateFormat.format(vendorOrder.getExpireDate()));
        }catch(Exception ex){
            tvExpireDate.setText(vendorOrder.getExpireDate()==null ? "" : vendorOrder.getExpireDate().toString());
        }

        tvNote.setText(vendorOrder.getNote());

        // The bottom bar holding the book button is shown only for "initial" orders, which is the
        // only thing that allows booking.
        if(vendorOrder.getState().equals("initial")){
            llBottom.setVisibility(View.VISIBLE);
        }else{
            llBottom.setVisibility(View.GONE);
        }
    }

    /**
     * 显示订单详情信息
     */
    private void showOrderDetailInfo() {
        // Cleared first, so the reload after a booking replaces rows instead of appending a second
        // copy.
        llOrderDetail.removeAllViews();
        // Null or empty items leave the list empty; each item adds a row with name, qpc string and
        // case quantity.
        if (vendorOrder.getItems() != null && vendorOrder.getItems().size() > 0) {
            for (OrderBillItem orderBillItem : vendorOrder.getItems()) {
                View orderDetail = LayoutInflater.from(this).inflate(R.layout.item_order_detail, null);
                TextView tvGoodsName = (TextView) orderDetail.findViewById(R.id.tv_goods_name);
                TextView tvQpcStr = (TextView) orderDetail.findViewById(R.id.tv_qpc_str);
                TextView tvQtyStr = (TextView) orderDetail.findViewById(R.id.tv_qty_str);

                tvGoodsName.setText(orderBillItem.getArticleName());
                tvQpcStr.setText(orderBillItem.getQpcStr());
                tvQtyStr.setText(orderBillItem.getCaseQtyStr());

                llOrderDetail.addView(orderDetail);
            }
        }
    }

    /**
     * 设置订单号左边img的状态
     */
    private void setImgState(){
        // The dropdown icon means the item list is expanded and the pickup icon means collapsed.
        if(llOrderDetail.getVisibility()==View.VISIBLE){
            imgArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        }else{
            imgArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }
    }

    /**
     * 预约
     */
    private void doBook(String dateTime){
        // The booking request takes a list, here holding just this order's number.
        List<String> orders=new ArrayList<>();
        orders.add(orderNumber);
        VendorCase vendorCase=new VendorCase();
        // ":00" is appended so the chosen time carries a seconds field; the booker is the login id
        // of SessionMgr's current user.
        vendorCase.bookReg(JWTUtil.getLoginInfo("companyUuid"), dateTime+":00", SessionMgr.getUser().getLoginId(), orders, new HttpSubscriber<ActionResult>(OrderDetail.this) {
            @Override
            public void onFailure(String errorMsg, ActionResult actionResult) {
            }

            @Override
            public void onSuccess(ActionResult actionResult) {
                UIUtil.toastShort(OrderDetail.this,"预约成功。");
                // The reload refreshes the state shown; the bar is hidden at once as well, rather
                // than waiting for the reload to hide it.
                getOrderDetailInfo();
                llBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 弹出时间选择框
     */
    private void bookReg(){
        // The selectable range starts at the current time trimmed to the minute and ends at the
        // fixed upper bound; the handler gets the chosen time string.
        TimeSelector timeSelector=new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                doBook(time);
            }
        },simpleDateFormat.format(System.currentTimeMillis()),"2030-12-31 23:59:59");

        // Nothing is booked until a time is picked, since doBook runs only from the handler.
        timeSelector.show();
    }
}
