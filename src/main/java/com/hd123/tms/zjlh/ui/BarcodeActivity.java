/*
 * Barcode scan screen built on the capture activity: it returns the first non-empty decoded text
 * to the caller as "ScanResult" and closes itself. An "id" passed in the starting intent goes back
 * with the result when it is positive.
 */
package com.hd123.tms.zjlh.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.util.UIUtil;
import com.hd123.tms.zjlh.zxing.CaptureActivity;

public class BarcodeActivity extends CaptureActivity {
    private int id;

    @Override
    protected void initViews() {
        super.initViews();

        // Defaults to -1 when the starter passed no "id" extra.
        id = getIntent().getIntExtra("id", -1);

        PackageManager packMgr = getPackageManager();
        // Checks whether this package holds the flashlight permission; if it does not, a toast is
        // shown and the screen closes before any scan.
        boolean flashLight = packMgr.checkPermission("android.permission.FLASHLIGHT",
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!flashLight) {
            UIUtil.toastShort(this, getString(R.string.no_camera_permission));
            finish();
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        String result = rawResult.getText();
        // An empty decode sets no result and leaves the screen open.
        if (!TextUtils.isEmpty(result)) {
            Intent intent = new Intent();
            // Only a positive id goes back; the -1 default and 0 are left out.
            if (id > 0) {
                intent.putExtra("id", id);
            }
            intent.putExtra("ScanResult", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
