/*
 * Collects a reason for an exception handover. When the title bar's submit text is tapped, it
 * opens VehicleDistributingRecovery with the task item uuid, an empty point, the trimmed reason
 * and a flag that marks the handover as an exception.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseDetailActivity;

public class ExceptionHandover extends BaseDetailActivity {
    private TextView tvReason;
    private String point;
    String taskItemUuid;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_exception_handover);
        tvReason=(TextView)findViewById(R.id.tv_reason);
        taskItemUuid=(String) getIntent().getSerializableExtra("taskItemUuid");
        // Nothing else in this class sets point, so the recovery screen always receives an empty
        // string for it.
        point="";
        mTitleBar.setRightText("提交");
        mTitleBar.setRightVisiable(View.VISIBLE);

        mTitleBar.setRightClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exceptionHandover();
            }
        });
    }



    private void exceptionHandover(){
        // This screen is not finished here. The reason is read at the moment of the tap and may be
        // empty.
        Intent intent = new Intent(this, VehicleDistributingRecovery.class);
        intent.putExtra("taskItemUuid", taskItemUuid);
        intent.putExtra("point", point);
        intent.putExtra("reason", tvReason.getText().toString().trim());

        //标记为异常交接
        intent.putExtra("ExceptionHandover","isExceptionHandover");
        startActivity(intent);
    }

}
