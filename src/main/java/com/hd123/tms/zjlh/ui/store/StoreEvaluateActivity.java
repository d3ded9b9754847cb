/*
 * Lets a user rate a store and enter some text, then sends that rating for one task item and
 * closes when the rating is accepted. initData stores the taskItemId extra, and the submit handler
 * built in initViews sends it. onNotify is an EventBus handler on the main thread; when an
 * exchange succeeds it replaces this screen with the vehicle recovery screen.
 */
package com.hd123.tms.zjlh.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.event.ExchangeEvent;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.ActionResult;
import com.hd123.tms.zjlh.model.store.Evaluate;
import com.hd123.tms.zjlh.ui.vehicle.VehicleDistributingRecovery;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 门店评价界面
 *
 */
public class StoreEvaluateActivity extends BaseActivity {
    private TextView btnSubmit;
    private TextView contentView;
    private RatingBar ratingBar;
    /**
     * Task item id taken from the launching Intent. If the extra is absent it is null, and it is
     * passed to the evaluate call as is.
     */
    private String taskItemId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_store_evaluate);
        btnSubmit = findViewById(R.id.btn_evaluate_submit);
        ratingBar = findViewById(R.id.ratingBar);
        contentView = findViewById(R.id.eva_content);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating and text are read when the button is pressed, not when the screen
                // opens, so any edits made up to the click are sent.
                final float score = ratingBar.getRating();
                final String content = String.valueOf(contentView.getText());
                Evaluate evaluate=new Evaluate();
                evaluate.setContent(content);
                evaluate.setScore(score);
                // The evaluator is the userName entry of the login info, not a value typed on this
                // screen.
                evaluate.setEvaluator(JWTUtil.getLoginInfo("userName"));
                new TMSCase().evaluate( taskItemId  , evaluate,new HttpSubscriber<ActionResult>() {
                    @Override
                    public void onFailure(String errorMsg, ActionResult response) {
                        UIUtil.toastShort(StoreEvaluateActivity.this,"评价失败！" +  response.getMessage());
                    }

                    @Override
                    public void onSuccess(ActionResult response) {
                        // A response that arrives can still report failure. Only isSuccess true
                        // shows the success toast and closes the screen; otherwise the user stays
                        // on the form and can submit again.
                        if(!response.isSuccess()){
                            UIUtil.toastShort(StoreEvaluateActivity.this,"评价失败！" +  response.getMessage());
                        }else {
                            UIUtil.toastShort(StoreEvaluateActivity.this,"评价成功！");
                            StoreEvaluateActivity.this.finish();
                        }
                    }
                });
            }
        });
        mTitleBar.setLeftVisible(true);
        mTitleBar.setTitle("评价");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        taskItemId = getIntent().getStringExtra("taskItemId");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(ExchangeEvent event) {
        // Only a successful exchange does anything: this screen finishes and the recovery screen
        // opens with the event message as taskItemUuid. Failed events are ignored.
        if (event.getSuccess()) {
              finish();
              Intent intent = new Intent(this, VehicleDistributingRecovery.class);
              intent.putExtra("taskItemUuid", event.getMessage());
              startActivity(intent);
        }
    }


}
