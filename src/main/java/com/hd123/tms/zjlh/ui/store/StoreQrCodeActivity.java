/*
 * Shows a QR code built from the login's orgCode and userUuid plus the current time, and rebuilds
 * it when the image is tapped. genStoreQrCode sets qrCodeString, createQRImage turns that string
 * into bitmap, and showStoreQrCode displays it. initData and each tap run these three steps in
 * that order. Displaying needs imgQrCode, which initViews sets.
 */
package com.hd123.tms.zjlh.ui.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.event.ExchangeEvent;
import com.hd123.tms.zjlh.ui.vehicle.VehicleDistributingRecovery;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.QrCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreQrCodeActivity extends BaseActivity {
    private ImageView imgQrCode;
    private Timer timer;
    private String qrCodeString;
    private Bitmap bitmap;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_store_qr_code);
        imgQrCode = findViewById(R.id.img_qr_code);
        mTitleBar.setLeftVisible(true);
        mTitleBar.setTitle("门店交接二维码");
        imgQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshQrCode();
            }
        });

        timer = new Timer();
    }
    private void refreshQrCode(){
        genStoreQrCode();
        bitmap = QrCodeUtil.createQRImage(qrCodeString);
        showStoreQrCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so its thread stops when the screen is destroyed.
        timer.cancel();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        genStoreQrCode();
        bitmap = QrCodeUtil.createQRImage(qrCodeString);
        showStoreQrCode();
    }
    private void  genStoreQrCode(){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHH:mm");
        String timeString=simpleDateFormat.format(new Date());
        //门店编码+&&+生成时间（去掉分钟的最后一位）+userUuid+用户UUID
        qrCodeString=JWTUtil.getLoginInfo("orgCode") +"&&"+timeString.substring(0,timeString.length()-1)+"userUuid"+JWTUtil.getLoginInfo("userUuid");
    }
    private void showStoreQrCode(){
        imgQrCode.setImageBitmap(bitmap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(ExchangeEvent event) {
        // Same handover as the evaluate screen: only a successful event closes this screen and
        // opens the recovery screen with the message as taskItemUuid.
        if (event.getSuccess()) {
            finish();
            Intent intent = new Intent(this, VehicleDistributingRecovery.class);
            intent.putExtra("taskItemUuid", event.getMessage());
            startActivity(intent);
        }
    }
}
