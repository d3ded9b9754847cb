/*
 * In onCreate it gets the shared decoder, activates the licence and prints the outcome, then
 * registers itself for results and starts a scan. Each decoded result is printed as it arrives.
 * onDestroy removes the listener before disposing the shared instance.
 */
package com.honeywell.example;

import android.app.Activity;
import android.os.Bundle;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.license.ActivationManager;
import com.honeywell.license.ActivationResult;
import com.honeywell.plugins.decode.DecodeResultListener;

/**
 * What a host app writes to scan with the barcode library: get the decoder, activate the licence,
 * listen for results and open the scanning screen.
 */
public class ScanExample extends Activity implements DecodeResultListener {
    private HSMDecoder mDecoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDecoder = HSMDecoder.getInstance(this);

        // Scanning starts below whatever this returns, so a failed activation shows only in the
        // printed line.
        ActivationResult result = ActivationManager.activate(this, "YOUR-ACTIVATION-KEY");
        System.out.println("激活结果: " + result + ", isActivated=" + ActivationManager.isActivated()
                + ", lastError=" + ActivationManager.getLastErrorString(this));

        mDecoder.addResultListener(this);
        mDecoder.scanBarcode();
    }

    @Override
    public void onHSMDecodeResult(HSMDecodeResult[] results) {
        // Prints one line per result in the array.
        for (HSMDecodeResult result : results)
            System.out.println("条码: " + result.getSymbology() + " " + result.getBarcodeData());
    }

    @Override
    protected void onDestroy() {
        mDecoder.removeResultListener(this);
        HSMDecoder.disposeInstance();
        super.onDestroy();
    }
}
