/*
 * Shows one task item for handover and sends the confirmed counts to the server. initData reads
 * the item id, handover point, reason and an exception flag from the intent. queryDeliveryItem
 * then fetches the item: a store login gets the item's goods as editable rows, and any other login
 * gets config rows that queryConfigs and showRecoveryInfo place under three sections. The confirm
 * button reads the counts back out of those rows. storeHandover posts the delivery counts, while
 * handoverConfirm groups the nonzero recovery counts by section and posts them as an exception
 * handover or a normal handover. The edited counts live only in the row views, and each successful
 * post closes this screen and opens a follow-up screen.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;
import com.hd123.tms.zjlh.cmp.SessionMgr;
import com.hd123.tms.zjlh.http.rest.Cases.BasicCase;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.Basic.Config;
import com.hd123.tms.zjlh.model.Basic.ConfigList;
import com.hd123.tms.zjlh.model.Basic.ConfigType;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskHandover;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskHandoverItem;
import com.hd123.tms.zjlh.model.Vehicle.DeliveryTaskHandoverList;
import com.hd123.tms.zjlh.model.Vehicle.GoodsItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskItem;
import com.hd123.tms.zjlh.model.Vehicle.TaskItemType;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 配送回收确认交接
 */
public class VehicleDistributingRecovery extends BaseDetailActivity implements View.OnClickListener {

    /**
     * Container for Return-type config rows; child 0 is its header and rows follow it, which is
     * why the recovery loops start at index 1.
     */
    private LinearLayout back;
    private Button handoverBtn;
    private LinearLayout llDistributionInfo;
    private LinearLayout llRecoverryInfo;
    private TextView tvTitle;
    /**
     * Set only by a non-null response in queryDeliveryItem; onClick ignores the button while it is
     * still null.
     */
    private TaskItem taskItem;
    /**
     * Container for ReturnWrh-type rows, laid out like back with a header at child 0.
     */
    private LinearLayout returnWrh;
    /**
     * Container for Transfer-type rows, laid out like back with a header at child 0.
     */
    private LinearLayout transfer;

    /**
     * Sent only by exceptionHandover.
     */
    private String reason;
    /**
     * Handover point sent only by normalHandover.
     */
    private String point;

    /**
     * Chooses between exceptionHandover and normalHandover at the end of handoverConfirm.
     */
    private boolean isExceptionHandover = false;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_vehicle_recovery);
        mTitleBar.setTitle("确认交接");

        handoverBtn = (Button) findViewById(R.id.btn_handover_confirm);
        returnWrh = (LinearLayout) findViewById(R.id.returnWrh);
        transfer = (LinearLayout) findViewById(R.id.transfer);
        back = (LinearLayout) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llDistributionInfo = (LinearLayout) findViewById(R.id.ll_distribution_info);
        llRecoverryInfo = (LinearLayout) findViewById(R.id.ll_recovery_info);

        handoverBtn.setOnClickListener(this);
        mTitleBar.setLeftVisible(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        String taskItemUuid = (String) intent.getSerializableExtra("taskItemUuid");
        point = (String) intent.getSerializableExtra("point");
        try {
            // The catch only covers an extra that is not a String; a missing extra leaves reason
            // null, not "".
            reason = (String) intent.getSerializableExtra("reason");
        } catch (Exception e) {
            reason = "";
        }
        try {
            // True only when the extra equals "isExceptionHandover" exactly; a missing extra makes
            // equals run on null, which is caught and gives false.
            isExceptionHandover = ((String) intent.getSerializableExtra("ExceptionHandover")).equals("isExceptionHandover");
        } catch (Exception e) {
            isExceptionHandover = false;
        }

        queryDeliveryItem(taskItemUuid);
    }

    @Override
    public void onClick(View v) {
        // Store logins confirm receipt of delivered goods, and any other org type confirms
        // recovery counts. This must match the branch in queryDeliveryItem, which built the rows
        // read here. Until the task item has loaded, a tap does nothing.
        if (v == handoverBtn && taskItem != null) {
            // The org type is read again at click time rather than kept from the load step.
            if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
                storeHandover();
            } else {
                handoverConfirm();
            }
        }
    }

    private void queryDeliveryItem(String taskItemUuid) {
        new TMSCase().getItemById(taskItemUuid, new HttpSubscriber<TaskItem>() {
            @Override
            public void onSuccess(TaskItem response) {
                // A null response leaves taskItem null, so the confirm button stays inert.
                if (response == null)
                    return;
                taskItem = response;
                if (OrgType.STORE.name().equals(JWTUtil.getLoginInfo("orgType"))) {
                    tvTitle.setText("配送明细");
                    llRecoverryInfo.setVisibility(View.GONE);
                    llDistributionInfo.setVisibility(View.VISIBLE);
                    handoverBtn.setText("确认收货");
                    showDeliveryItems();
                } else {
                    // Non-store logins see no rows until the configs arrive; neither onFailure
                    // here nor in queryConfigs does anything on this screen.
                    queryConfigs();
                }

            }

            @Override
            public void onFailure(String msg, TaskItem response) {

            }
        });
    }

    private void showDeliveryItems() {
        // Clears earlier rows so a repeated load does not duplicate them; this section has no
        // header, so every child is a goods row.
        llDistributionInfo.removeAllViews();
        // With no goods the section stays empty, and storeHandover then sends no delivery list at
        // all.
        if (taskItem.getItems().isEmpty())
            return;

        for (GoodsItem item : taskItem.getItems()) {
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.item_comfirm_goods, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_itemName);
            final EditText tvQty = (EditText) view.findViewById(R.id.tv_count);
            ImageView btnSubtract = (ImageView) view.findViewById(R.id.btn_subtract);
            ImageView btnAdd = (ImageView) view.findViewById(R.id.btn_add);
            btnSubtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parsed through BigDecimal, so a decimal entry is accepted and truncated:
                    // "3.7" becomes 3, and minus then shows 2. An empty field counts as 0. This
                    // button never takes the count below 0.
                    int qty = new BigDecimal("0" + tvQty.getText().toString()).intValue();
                    if (qty == 0) {
                        return;
                    }
                    tvQty.setText(String.valueOf(qty - 1));
                }
            });

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int qty = new BigDecimal("0" + tvQty.getText().toString()).intValue();
                    tvQty.setText(String.valueOf(qty + 1));
                }
            });

            tvName.setText(item.getName());
            // intValue drops any fraction, so a quantity of 2.5 is shown as 2.
            int qty = item.getQty().intValue();
            tvQty.setText(String.valueOf(qty));

            llDistributionInfo.addView(view);
        }
    }

    private void queryConfigs() {
        new BasicCase().queryConfigs(new HttpSubscriber<ConfigList>() {
            @Override
            public void onSuccess(ConfigList response) {
                if (response == null || response.getConfigs().isEmpty())
                    return;
                showRecoveryInfo(response.getConfigs());
            }

            @Override
            public void onFailure(String msg, ConfigList response) {

            }
        });
    }

    /**
     * Each section keeps its header at child 0 and loses the rows of an earlier call. Every config
     * then adds a row after the header of the section for its type. A section is made visible only
     * when it receives a row, and configs of any other type get no row.
     */
    private void showRecoveryInfo(List<Config> configs) {
        // Removes everything after the header, so each call rebuilds the rows from the new config
        // list.
        returnWrh.removeViews(1, returnWrh.getChildCount() - 1);
        back.removeViews(1, back.getChildCount() - 1);
        transfer.removeViews(1, transfer.getChildCount() - 1);
        if (configs.isEmpty())
            return;

        for (Config config : configs) {
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.item_comfirm_goods, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_itemName);
            final EditText tvQty = (EditText) view.findViewById(R.id.tv_count);
            ImageView btnSubtract = (ImageView) view.findViewById(R.id.btn_subtract);
            ImageView btnAdd = (ImageView) view.findViewById(R.id.btn_add);
            btnSubtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the delivery rows, this uses Integer.parseInt, so the field must hold
                    // a plain integer (the field takes digits only). An empty field counts as 0.
                    int qty = Integer.parseInt("0" + tvQty.getText().toString());
                    if (qty == 0) {
                        return;
                    }
                    tvQty.setText(String.valueOf(qty - 1));
                }
            });

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int qty = Integer.parseInt("0" + tvQty.getText().toString());
                    tvQty.setText(String.valueOf(qty + 1));
                }
            });

            tvName.setText(config.getName());
            // Every recovery row starts at 0, so handoverConfirm sends only the rows the user has
            // raised.
            tvQty.setText("0");

            if (ConfigType.ReturnWrh.equals(config.getType())) {
                returnWrh.setVisibility(View.VISIBLE);
                returnWrh.addView(view);
            } else if (ConfigType.Return.equals(config.getType())) {
                back.setVisibility(View.VISIBLE);
                back.addView(view);
            } else if (ConfigType.Transfer.equals(config.getType())) {
                transfer.setVisibility(View.VISIBLE);
                transfer.addView(view);
            }
        }

    }

    private void storeHandover() {
        DeliveryTaskHandover deliveryTaskHandover = new DeliveryTaskHandover();
        deliveryTaskHandover.setItemId(taskItem.getId());
        // Unlike the recovery sections, rows start at child 0 here and zero counts are still sent.
        if (llDistributionInfo.getChildCount() > 0) {
            DeliveryTaskHandoverList deliveryTaskHandoverList = new DeliveryTaskHandoverList();
            deliveryTaskHandoverList.setType(TaskItemType.Delivery.name());
            // Each row becomes one item with its shown name and the current count, all under a
            // single Delivery-type list.
            for (int i = 0; i < llDistributionInfo.getChildCount(); i++) {
                View view = llDistributionInfo.getChildAt(i);
                TextView tvName = (TextView) view.findViewById(R.id.tv_itemName);
                EditText tvQty = (EditText) view.findViewById(R.id.tv_count);
                DeliveryTaskHandoverItem item = new DeliveryTaskHandoverItem();
                item.setName(tvName.getText().toString());
                // The count must parse as an integer (the field takes digits only). An empty field
                // counts as 0.
                item.setQty(BigDecimal.valueOf(Integer.valueOf("0" + tvQty.getText().toString())));
                deliveryTaskHandoverList.getItems().add(item);
            }
            deliveryTaskHandover.getItems().add(deliveryTaskHandoverList);
        }
        // Set to true on every store handover, whatever the counts are.
        deliveryTaskHandover.setExistsRecycle(true);
        storeHandoverConfirm(deliveryTaskHandover);
    }

    private void storeHandoverConfirm(DeliveryTaskHandover deliveryTaskHandover) {
        new TMSCase().storeConfirm(deliveryTaskHandover, new HttpSubscriber<ActionResult>(this) {
            @Override
            public void onSuccess(ActionResult response) {
                UIUtil.toastShort(VehicleDistributingRecovery.this, "收货成功!");
                // Disabling the button stops a second tap from posting again before the screen
                // closes.
                handoverBtn.setEnabled(false);
                // finish only marks this activity to close, so the startActivity calls after it
                // still run.
                finish();
                Intent intent = new Intent(VehicleDistributingRecovery.this, VehicleDistributionInfo.class);
                intent.putExtra("taskItemId", taskItem.getId());
                startActivity(intent);
            }

            @Override
            public void onFailure(String msg, ActionResult response) {

            }
        });
    }

    private void exceptionHandover(DeliveryTaskHandover deliveryTaskHandover) {
        // reason is null when the intent had no "reason" extra.
        new TMSCase().exceptionHandover(reason, SessionMgr.getUser().getLoginId(), deliveryTaskHandover, new HttpSubscriber<ActionResult>(this) {
            @Override
            public void onSuccess(ActionResult response) {
                UIUtil.toastShort(VehicleDistributingRecovery.this, "交接成功。");
                handoverBtn.setEnabled(false);
                finish();
                Intent intent = new Intent(VehicleDistributingRecovery.this, VehicleTaskInfoOngoing.class);
                intent.putExtra("taskId", taskItem.getTaskId());
                startActivity(intent);
            }

            @Override
            public void onFailure(String msg, ActionResult response) {

            }
        });
    }

    private void normalHandover(DeliveryTaskHandover deliveryTaskHandover) {
        new TMSCase().driverHandoverConfirm(deliveryTaskHandover, point, new HttpSubscriber<ActionResult>(this) {
            @Override
            public void onSuccess(ActionResult response) {
                UIUtil.toastShort(VehicleDistributingRecovery.this, "交接成功!");
                handoverBtn.setEnabled(false);
                finish();
                Intent intent = new Intent(VehicleDistributingRecovery.this, VehicleTaskInfoOngoing.class);
                intent.putExtra("taskId", taskItem.getTaskId());
                startActivity(intent);

                // The drive-time request is started after the next screen opens; its result and
                // any failure are ignored. It passes null as its third argument and the task's
                // target node uuid.
                new TMSCase().caculateDriveTime(taskItem.getTaskId(), JWTUtil.getLoginInfo("companyUuid"),
                        null, taskItem.getTargetNode().getUuid(), new HttpSubscriber<ActionResult>() {
                            @Override
                            public void onSuccess(ActionResult response) {

                            }

                            @Override
                            public void onFailure(String msg, ActionResult response) {

                            }
                        });
            }

            @Override
            public void onFailure(String msg, ActionResult response) {

            }
        });
    }

    private void handoverConfirm() {
        final DeliveryTaskHandover taskHandover = new DeliveryTaskHandover();
        taskHandover.setItemId(taskItem.getId());
        // More than one child means at least one row under the header; a section holding only its
        // header adds nothing.
        if (returnWrh.getChildCount() > 1) {
            DeliveryTaskHandoverList handoverList = new DeliveryTaskHandoverList();
            handoverList.setType(ConfigType.ReturnWrh.name());

            for (int i = 1; i < returnWrh.getChildCount(); i++) {
                View view = returnWrh.getChildAt(i);
                TextView tvName = (TextView) view.findViewById(R.id.tv_itemName);
                EditText tvQty = (EditText) view.findViewById(R.id.tv_count);
                // The count must parse as an integer (the field takes digits only). An empty field
                // counts as 0, so its row is not sent.
                int qty = Integer.valueOf("0" + tvQty.getText().toString());
                if (qty != 0) {
                    DeliveryTaskHandoverItem item = new DeliveryTaskHandoverItem();
                    item.setName(tvName.getText().toString());
                    item.setQty(BigDecimal.valueOf(qty));
                    handoverList.getItems().add(item);
                }
            }
            // A section whose rows are all 0 is left out. For example, ReturnWrh rows at 0 and 3
            // with every Transfer and Return row at 0 give a single ReturnWrh list with one item
            // of qty 3. If every section is left out, the handover is still posted with no lists.
            if (!handoverList.getItems().isEmpty())
                taskHandover.getItems().add(handoverList);
        }

        if (transfer.getChildCount() > 1) {
            DeliveryTaskHandoverList handoverList = new DeliveryTaskHandoverList();
            handoverList.setType(ConfigType.Transfer.name());

            for (int i = 1; i < transfer.getChildCount(); i++) {
                View view = transfer.getChildAt(i);
                TextView tvName = (TextView) view.findViewById(R.id.tv_itemName);
                EditText tvQty = (EditText) view.findViewById(R.id.tv_count);
                int qty = Integer.valueOf("0" + tvQty.getText().toString());
                if (qty != 0) {
                    DeliveryTaskHandoverItem item = new DeliveryTaskHandoverItem();
                    item.setName(tvName.getText().toString());
                    item.setQty(BigDecimal.valueOf(qty));
                    handoverList.getItems().add(item);
                }
            }
            if (!handoverList.getItems().isEmpty())
                taskHandover.getItems().add(handoverList);
        }

        if (back.getChildCount() > 1) {
            DeliveryTaskHandoverList handoverList = new DeliveryTaskHandoverList();
            // The back section is sent as type Return, the same type showRecoveryInfo used to fill
            // it; the lists go in the order ReturnWrh, Transfer, Return.
            handoverList.setType(ConfigType.Return.name());

            for (int i = 1; i < back.getChildCount(); i++) {
                View view = back.getChildAt(i);
                TextView tvName = (TextView) view.findViewById(R.id.tv_itemName);
                EditText tvQty = (EditText) view.findViewById(R.id.tv_count);
                int qty = Integer.valueOf("0" + tvQty.getText().toString());
                if (qty != 0) {
                    DeliveryTaskHandoverItem item = new DeliveryTaskHandoverItem();
                    item.setName(tvName.getText().toString());
                    item.setQty(BigDecimal.valueOf(qty));
                    handoverList.getItems().add(item);
                }
            }
            if (!handoverList.getItems().isEmpty())
                taskHandover.getItems().add(handoverList);
        }

        if (isExceptionHandover) {
            exceptionHandover(taskHandover);
        } else {
            normalHandover(taskHandover);
        }
    }

}
