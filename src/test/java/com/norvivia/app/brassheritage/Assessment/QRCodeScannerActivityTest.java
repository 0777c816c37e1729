package com.norvivia.app.brassheritage.Assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.branerio.materialbarcodescanner.MaterialBarcodeScannerActivity;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.TopicViewer.LessonSharerActivity;
import com.norvivia.app.brassheritage.TopicViewer.LessonViewerActivity;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScannerActivityTest extends AppTestCase {

    QRCodeScannerActivity scan(Bitmap code) throws Exception {
        File image = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("barcode.image", image.getPath());
        QRCodeScannerActivity scanner = start(QRCodeScannerActivity.class, new Intent());
        scanner.findViewById(R.id.scanner).performClick();
        Robolectric.buildActivity(MaterialBarcodeScannerActivity.class, nextStarted(scanner)).setup();
        return scanner;
    }

    @Test
    public void aSharedLessonCodeOpensThatLessonInItsCourse() throws Exception {
        signInAsDemo();
        grantPermissions();
        LessonSharerActivity sharer = start(LessonSharerActivity.class, new Intent().putExtra("groupid", "102")
                .putExtra("data", "{\"id\":\"308\",\"title\":\"VGhlIHNwbCBibGVuZA==\"}"));
        QRCodeScannerActivity scanner = scan(((BitmapDrawable) ((ImageView) sharer.findViewById(R.id.imager)).getDrawable()).getBitmap());
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent course = nextStarted(scanner);
        assertEquals(LessonViewerActivity.class.getName(), course.getComponent().getClassName());
        assertTrue(course.getBooleanExtra("open_lesson", false));
        assertEquals("308", course.getStringExtra("lesson_id"));
        assertTrue(course.getStringExtra("data").contains("Consonant Clusters"));

        scan(new QRGEncoder(MyBase64.encode("https://example.org/page"), null, QRGContents.Type.TEXT, 300).getBitmap());
        assertEquals("You scanned an invalid exam code", ShadowToast.getTextOfLatestToast());
    }
}
