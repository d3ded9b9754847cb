/*
 * Draws the string from the "qrcode" intent extra as a QR code image and shows it. initData
 * creates the bitmap with QrCodeUtil and sets it on the image view that initViews looked up, so it
 * relies on initViews having run first.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseActivity;
import com.hd123.tms.zjlh.util.QrCodeUtil;

/**
 * 交接单号二维码
 */

public class VehicleHandoverQrCode extends BaseActivity {
    /**
     * Holds the generated image between initData and showStoreQrCode.
     */
    private Bitmap bitmap;
    private ImageView imgQrCode;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_store_qr_code);
        imgQrCode = (ImageView) findViewById(R.id.img_qr_code);
        mTitleBar.setLeftVisible(true);
        mTitleBar.setTitle("交接单号二维码");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        final String qrCodeString = getIntent().getStringExtra("qrcode");
        bitmap = QrCodeUtil.createQRImage(qrCodeString);
        showStoreQrCode();
    }

    private void showStoreQrCode() {
        imgQrCode.setImageBitmap(bitmap);
    }
}
