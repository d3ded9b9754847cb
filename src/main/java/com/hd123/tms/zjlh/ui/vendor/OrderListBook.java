/*
 * Shows the logged-in organisation's orders in the "initial" state as checkable rows, and books
 * the checked ones for a chosen time. getOrderList clears the rows, queries the first page of up
 * to 99 orders and adds one row per order. Each row's checkbox is tagged with its index in
 * orderShowns, so its listener can flip that order's selected flag. The book button runs book,
 * which gathers the selected bill numbers into orderNums and opens a time picker. The picked time
 * goes to doBook, which sends the booking and, on success, calls getOrderList again to reload the
 * list.
 */
package com.hd123.tms.zjlh.ui.vendor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.http.rest.Cases.VendorCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Vendor.QueryOrdersResult;
import com.hd123.tms.zjlh.model.Vendor.VendorOrder;
import com.hd123.tms.zjlh.model.Vendor.VendorOrderQueryBody;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;

public class OrderListBook extends BaseDetailActivity {

    private LinearLayout llOrders;
    private LinearLayout llOrderDetail;
    private TextView tvCompany;
    private TextView tvBillNum;
    private CheckBox cbSelect;
    private TextView btnBook;

    /**
     * Formats the current time as the picker's earliest selectable value, in the same pattern as
     * the fixed latest value passed beside it in book.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Both ids are read from the login info in initData before getOrderList runs, and they set the
     * scope of every query.
     */
    private String vendorUuid;
    private String companyUuid;

    private Date bookDate = new Date(System.currentTimeMillis());

    /**
     * Filled by book and read later by doBook when the picked time arrives; each book call
     * replaces the list, so a booking sends whatever the last book call collected.
     */
    private List<String> orderNums;
    /**
     * Holds the listed orders: cleared with the rows before each query, then the query result. The
     * checkbox tags are indexes into this list, so it must keep the same order as the rows in
     * llOrders.
     */
    private List<VendorOrder> orderShowns = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_order_list_book);

        llOrders = findViewById(R.id.ll_book_bills);
        btnBook = findViewById(R.id.btn_book);
        mTitleBar.setTitle("配送预约");

        // Runs after findViewById so btnBook is set before its click listener is attached.
        setEvents();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        vendorUuid = JWTUtil.getLoginInfo("orgUuid");
        companyUuid = JWTUtil.getLoginInfo("companyUuid");

        getOrderList();
    }

    private void getOrderList() {
        VendorOrderQueryBody body = new VendorOrderQueryBody();
        List<String> states = new ArrayList<>();
        states.add("initial");
        body.setStateIn(states);

        // Rows and their orders are cleared before the query, so a reload after booking does not
        // stack new rows under old ones, nor keep booked orders selected when none come back.
        llOrders.removeAllViews();
        orderShowns.clear();

        // Requests page 0 with room for 99 orders of state "initial", so this screen shows at most
        // 99 orders and has no paging.
        new VendorCase().queryOrder(companyUuid, vendorUuid, "", 0, 99, "billNumber", true, body, new HttpSubscriber<QueryOrdersResult>(OrderListBook.this) {
            @Override
            public void onFailure(String errorMsg, QueryOrdersResult response) {

            }
            @Override
            public void onSuccess(QueryOrdersResult response) {
                if (response.getOrders().size() > 0) {
                    // The field is replaced by the reply's own list, and the loop walks that same
                    // list, so index i on each checkbox matches the order's position; when the
                    // reply is empty, the cleared list stays empty and book finds nothing to send.
                    orderShowns = response.getOrders();
                    int i = 0;
                    for (final VendorOrder vendorOrder : response.getOrders()) {
                        View v = LayoutInflater.from(OrderListBook.this).inflate(R.layout.item_order_book, null);

                        // These fields are overwritten for each row and point at the last row
                        // after the loop, so the listeners below use the captured vendorOrder and
                        // the checkbox tag rather than the fields.
                        llOrderDetail = v.findViewById(R.id.txt_detail);
                        tvCompany = v.findViewById(R.id.tv_company);
                        tvBillNum = v.findViewById(R.id.tv_bill_num);
                        cbSelect = v.findViewById(R.id.chk_select);

                        tvCompany.setText(vendorOrder.getDc().getName());
                        tvBillNum.setText("订单号：" + vendorOrder.getBillNumber());
                        cbSelect.setTag(i);

                        llOrderDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen with the bill number of the order this
                                // row was built for.
                                Intent intent = new Intent(OrderListBook.this, OrderDetail.class);
                                intent.putExtra("orderNumber", vendorOrder.getBillNumber());
                                startActivity(intent);
                            }
                        });

                        // Reads the tag back (for example 2 on the third row) and sets
                        // orderShowns.get(2)'s selected flag to the checked state; book later
                        // scans that flag.
                        cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    orderShowns.get(Integer.parseInt(buttonView.getTag().toString())).setSelected(true);
                                } else {
                                    orderShowns.get(Integer.parseInt(buttonView.getTag().toString())).setSelected(false);
                                }
                            }
                        });

                        llOrders.addView(v);
                        i++;
                    }
                }
            }
        });
    }

    private void setEvents() {
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });
    }

    private void doBook(String dateTime) {
        // Books under the current login's company and user; the picked time gets ":00" appended,
        // so the sent value ends with a seconds field.
        new VendorCase().bookReg(JWTUtil.getLoginInfo("companyUuid"),
                dateTime + ":00",
                SessionMgr.getUser().getLoginId(),
                orderNums, new HttpSubscriber<ActionResult>() {
                    @Override
                    public void onFailure(String errorMsg, ActionResult response) {
                        UIUtil.toastShort(OrderListBook.this, errorMsg);
                    }

                    @Override
                    public void onSuccess(ActionResult response) {
                        UIUtil.toastShort(OrderListBook.this, "预约成功！");
                        // Reloading rebuilds orderShowns and the rows, so every earlier selection
                        // is dropped.
                        getOrderList();
                    }
                });
    }

    private void book() {
        // A fresh list on each tap, so orders gathered by an earlier attempt are not carried over.
        orderNums = new ArrayList<>();
        for (VendorOrder vendorOrder : orderShowns) {
            if (vendorOrder.getSelected())
                orderNums.add(vendorOrder.getBillNumber());
        }

        // With nothing checked, no picker opens and doBook is not reached.
        if (orderNums.size() == 0)
            UIUtil.toastShort(OrderListBook.this, "没有选择订单。");
        else {
            // doBook runs only when the picker hands a time to this handler; the range starts at
            // the current time formatted by simpleDateFormat and ends at a fixed latest value.
            TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    doBook(time);
                }
            }, simpleDateFormat.format(System.currentTimeMillis()), "2030-12-31 23:59:59");
            timeSelector.show();
        }
    }
}
