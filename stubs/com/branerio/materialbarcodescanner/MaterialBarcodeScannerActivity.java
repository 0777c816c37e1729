// Stand-in for MaterialBarcodeScanner (com.branerio.materialbarcodescanner): the scanner screen. No camera here: it reads the code in the PNG named by the System property "barcode.image" with zxing; no file or no code in it cancels the scan.
package com.branerio.materialbarcodescanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The scan runs on the main thread once the screen is created; the result goes to the scanner's
 * listener, then the screen closes (a continuous scan stays and scans again every second). Nothing
 * read, or back pressed: the cancel listener is called and the screen closes.
 */
public class MaterialBarcodeScannerActivity extends Activity {

    public interface OnCancelListener {
        void onCancel();
    }

    private static final String IMAGE_PROPERTY = "barcode.image";
    static MaterialBarcodeScanner materialBarcodeScanner;
    private static OnCancelListener onCancelListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanner = this::scan;

    public static void setCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText(materialBarcodeScanner.builder.text);
        setContentView(hint);
        materialBarcodeScanner.scannerActivity = this;
        handler.post(scanner);
    }

    /**
     * Stops scanning and closes without calling any listener.
     */
    public void cancelAllEventsAndClose() {
        handler.removeCallbacks(scanner);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(scanner);
    }

    private void scan() {
        String text = readCode();
        if (text == null) {
            cancel();
            return;
        }
        Barcode barcode = new Barcode();
        barcode.rawValue = text;
        barcode.displayValue = text;
        materialBarcodeScanner.builder.onResultListener.onResult(barcode);
        if (materialBarcodeScanner.builder.isContinuousScan) {
            handler.postDelayed(scanner, 1000);
        } else {
            finish();
        }
    }

    private void cancel() {
        handler.removeCallbacks(scanner);
        finish();
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    private static String readCode() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            return null;
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
