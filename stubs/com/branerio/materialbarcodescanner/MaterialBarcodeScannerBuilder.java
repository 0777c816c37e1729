// Stand-in for MaterialBarcodeScanner (com.branerio.materialbarcodescanner): the scanner's settings, chained; camera settings have no camera to act on.
package com.branerio.materialbarcodescanner;

import android.app.Activity;

public class MaterialBarcodeScannerBuilder {
    boolean isContinuousScan = false;
    String text = "";
    MaterialBarcodeScanner.OnResultListener onResultListener;

    public MaterialBarcodeScannerBuilder() {
    }

    public MaterialBarcodeScannerBuilder withActivity(Activity activity) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withEnableAutoFocus(boolean enableAutoFocus) {
        return this;
    }

    public MaterialBarcodeScannerBuilder withBleepEnabled(boolean bleepEnabled) {
        return this;
    }

    /**
     * Continuous: after a result the scanner stays open and scans again every second.
     */
    public MaterialBarcodeScannerBuilder setContinousScan(boolean continuousScan) {
        this.isContinuousScan = continuousScan;
        return this;
    }

    public MaterialBarcodeScannerBuilder withBackfacingCamera() {
        return this;
    }

    /**
     * The hint shown on the scanner screen.
     */
    public MaterialBarcodeScannerBuilder withText(String text) {
        this.text = text;
        return this;
    }

    public MaterialBarcodeScannerBuilder withCenterTracker() {
        return this;
    }

    public MaterialBarcodeScannerBuilder withResultListener(MaterialBarcodeScanner.OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
        return this;
    }

    public MaterialBarcodeScanner build() {
        return new MaterialBarcodeScanner(this);
    }
}
