/*
 * Shows one delivery notice bill passed in the ntcBill extra: its header fields, one inflated row
 * for each bill item, and a link that opens ArticleBills with the bill's ship items. While walking
 * the items, setupDetails fills the views and builds shipItems from the ship items whose itemUuid
 * matches an item's uuid. The click listener sends that list, so it holds whatever setupDetails
 * collected.
 */
package com.hd123.tms.zjlh.ui.store;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.model.alcntc.QueryArticleResult;
import com.hd123.tms.zjlh.pubfunction.PubFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreOrderInfo extends BaseActivity {
    private TextView tvBillType;
    private TextView tvBillNum;
    private TextView tvState;
    private TextView tvArticleSum;
    private TextView tvRealArticleSum;
    private LinearLayout llDetails;
    private TextView tvViewBill;

    /**
     * Ship items handed to ArticleBills. setupDetails replaces this list. It stays empty when the
     * bill has no items, and the next screen then gets an empty list.
     */
    private List<QueryArticleResult.NtcBill.ShipItem> shipItems=new ArrayList<QueryArticleResult.NtcBill.ShipItem>();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_store_order);
        tvBillType= (TextView) findViewById(R.id.tv_bill_type);
        tvBillNum= (TextView) findViewById(R.id.tv_bill_num);
        tvState= (TextView) findViewById(R.id.tv_state);
        tvArticleSum= (TextView) findViewById(R.id.tv_article_sum);
        tvRealArticleSum= (TextView) findViewById(R.id.tv_real_article_sum);
        llDetails= (LinearLayout) findViewById(R.id.ll_details);
        tvViewBill=findViewById(R.id.tv_view_bill);
        mTitleBar.setTitle("配单信息");
        // Blanks the header text and removes any rows, so only values from the bill are shown. It
        // runs before setupDetails fills them in.
        clearViews();
        registerListener();
        setupDetails();
    }
    private void registerListener(){
        tvViewBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StoreOrderInfo.this,ArticleBills.class);
                // The cast succeeds because shipItems is always an ArrayList, which is
                // Serializable. The elements must also be serializable for the extra to be
                // written.
                intent.putExtra("shipItems", (Serializable) shipItems);
                startActivity(intent);
            }
        });
    }
    private void clearViews(){
        llDetails.removeAllViews();
        tvBillType.setText("");
        tvBillNum.setText("");
        tvState.setText("");

        tvArticleSum.setText("");
        tvRealArticleSum.setText("");
    }
    private void setupDetails(){
        // Needs the ntcBill extra. If it is missing, the calls on the null bill below throw.
        QueryArticleResult.NtcBill ntcBill= (QueryArticleResult.NtcBill) getIntent().getSerializableExtra("ntcBill");
        tvBillType.setText(ntcBill.getBillType());
        tvBillNum.setText( ntcBill.getBillNumber());
        tvState.setText(ntcBill.getState().getStateName());

        tvArticleSum.setText(String.valueOf(ntcBill.getArticleCount()));
        tvRealArticleSum.setText(String.valueOf(ntcBill.getRealArticleCount()));

        shipItems=new ArrayList<QueryArticleResult.NtcBill.ShipItem>();
        // A null or empty item list leaves llDetails without rows and shipItems empty.
        if(ntcBill.getItems()!=null && ntcBill.getItems().size()>0){
            for(QueryArticleResult.NtcBill.Item item:ntcBill.getItems()){
                View v= LayoutInflater.from(this).inflate(R.layout.item_store_order_detail,null);
                TextView tvArticle= (TextView) v.findViewById(R.id.tv_article);
                TextView tvAlcQty= (TextView) v.findViewById(R.id.tv_alc_qty);
                TextView tvPlanQty= (TextView) v.findViewById(R.id.tv_plan_qty);
                TextView tvRealQty= (TextView) v.findViewById(R.id.tv_real_qty);
                TextView tvShipQty= (TextView) v.findViewById(R.id.tv_ship_qty);

                tvArticle.setText(PubFunction.getCodeName(item.getArticleCode(),item.getArticleName()));
                tvAlcQty.setText(item.getCaseQtyStr());
                tvPlanQty.setText(item.getPlanPickCaseQtyStr());
                tvRealQty.setText(item.getPickedCaseQtyStr());
                tvShipQty.setText(item.getShipCaseQtyStr());
                if(ntcBill.getShipItems() != null && ntcBill.getShipItems().size()>0){
                    for(QueryArticleResult.NtcBill.ShipItem shipItem : ntcBill.getShipItems()){
                        // Matches ship items to this item by uuid. contains skips one that is
                        // already added, so a ship item is listed once even if several items share
                        // its itemUuid. Ship items that match no item are left out.
                        if(shipItem.getItemUuid().equals(item.getUuid())&&!shipItems.contains(shipItem)){
                            shipItems.add(shipItem);
                        }
                    }
                }
                llDetails.addView(v);
            }
        }

    }

}
