/*
 * Shows the distinct ship bills found among the ship items passed in through the intent, one
 * clickable row per bill, and opens the task detail screen for a tapped bill. getDataAndShow reads
 * the item list and removeDuplicates collapses it to one entry per ship bill uuid. Each entry is
 * then inflated into the container, and a row's click passes that bill's uuid on as the "taskId"
 * extra.
 */
package com.hd123.tms.zjlh.ui.store;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.model.alcntc.QueryArticleResult;
import com.hd123.tms.zjlh.ui.vehicle.VehicleTaskInfoOngoing;

import java.util.ArrayList;
import java.util.List;

public class ArticleBills extends BaseActivity {
    /**
     * The raw items from the "shipItems" extra; several items can share one ship bill.
     */
    private List<QueryArticleResult.NtcBill.ShipItem> shipItems;
    /**
     * One entry per distinct ship bill uuid, in order of first appearance; rebuilt on each call to
     * removeDuplicates.
     */
    private List<ShipBill> shipBills;

    private LinearLayout llDetails;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_article_bills);
        llDetails = (LinearLayout) findViewById(R.id.ll_details);
        mTitleBar.setTitle("配送任务");

        getDataAndShow();
    }

    private void getDataAndShow() {
        shipItems = (List<QueryArticleResult.NtcBill.ShipItem>) getIntent().getSerializableExtra("shipItems");
        // With no items nothing is inflated, so the container keeps its layout contents and
        // shipBills stays null.
        if (shipItems == null || shipItems.size() == 0) {
            return;
        }

        removeDuplicates();

        llDetails.removeAllViews();
        // Each row's listener captures its own final shipBill, so a tap opens the bill that row
        // shows.
        for (final ShipBill shipBill : shipBills) {
            View v = View.inflate(this, R.layout.item_bill_num, null);
            TextView tvBillNum = (TextView) v.findViewById(R.id.tv_bill_num);
            tvBillNum.setText(shipBill.getShipBillNumber());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoBillInfo(shipBill.getShipBillUuid());
                }
            });
            llDetails.addView(v);
        }
    }

    /**
     * 去除得到的重复的配送单
     */
    private void removeDuplicates() {
        // Keeps the order of first sight: items with uuids A, B, A give bills A then B, and the
        // number kept for A is the first item's.
        List<String> shipBillUuids = new ArrayList<>();
        shipBills = new ArrayList<ShipBill>();
        for (QueryArticleResult.NtcBill.ShipItem shipItem : shipItems) {
            if (!shipBillUuids.contains(shipItem.getShipBillUuid())) {
                ShipBill shipBill = new ShipBill();
                shipBill.setShipBillNumber(shipItem.getShipBillNumber());
                shipBill.setShipBillUuid(shipItem.getShipBillUuid());
                shipBills.add(shipBill);
                shipBillUuids.add(shipItem.getShipBillUuid());
            }
        }
    }

    private void gotoBillInfo(String billUuid) {
        Intent intent = new Intent(this, VehicleTaskInfoOngoing.class);
        intent.putExtra("taskId", billUuid);
        startActivity(intent);
    }

    private class ShipBill {
        private String shipBillNumber;
        private String shipBillUuid;

        public String getShipBillNumber() {
            return shipBillNumber;
        }

        public void setShipBillNumber(String shipBillNumber) {
            this.shipBillNumber = shipBillNumber;
        }

        public String getShipBillUuid() {
            return shipBillUuid;
        }

        public void setShipBillUuid(String shipBillUuid) {
            this.shipBillUuid = shipBillUuid;
        }
    }
}
