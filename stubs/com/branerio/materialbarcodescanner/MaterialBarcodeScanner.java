// Stand-in for MaterialBarcodeScanner (com.branerio.materialbarcodescanner): opens the scanner screen and hands what it reads to the result listener.
package com.branerio.materialbarcodescanner;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.vision.barcode.Barcode;

public class MaterialBarcodeScanner {

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    final MaterialBarcodeScannerBuilder builder;
    MaterialBarcodeScannerActivity scannerActivity;

    MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    public void startScan(Activity activity) {
        MaterialBarcodeScannerActivity.materialBarcodeScanner = this;
        activity.startActivity(new Intent(activity, MaterialBarcodeScannerActivity.class));
    }

    /**
     * The scanner screen opened by startScan, once it is up.
     */
    public Activity getMaterialBarCodeScannerActivity() {
        return scannerActivity;
    }
}
