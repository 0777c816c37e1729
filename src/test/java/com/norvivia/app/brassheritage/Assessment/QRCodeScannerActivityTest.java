/*
 * Exercises the QR scanner screen. `scan()` starts it, taps the scanner view and hands it a bitmap
 * through the base class's `scanPicture`. One test scans a code produced by the lesson sharer
 * screen and expects the lesson viewer to open on that lesson within its course, then checks that
 * a Base64-encoded web address is rejected with a toast. The other test destroys the screen and
 * checks that no main-looper task is still queued.
 */
package com.norvivia.app.brassheritage.Assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.TopicViewer.LessonSharerActivity;
import com.norvivia.app.brassheritage.TopicViewer.LessonViewerActivity;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScannerActivityTest extends AppTestCase {

    QRCodeScannerActivity scan(Bitmap code) throws Exception {
        QRCodeScannerActivity scanner = start(QRCodeScannerActivity.class, new Intent());
        scanner.findViewById(R.id.scanner).performClick();
        scanPicture(scanner, code);
        return scanner;
    }

    @Test
    public void aSharedLessonCodeOpensThatLessonInItsCourse() throws Exception {
        signInAsDemo();
        grantPermissions();
        LessonSharerActivity sharer = start(LessonSharerActivity.class, new Intent().putExtra("groupid", "102")
                .putExtra("data", "{\"id\":\"308\",\"title\":\"VGhlIHNwbCBibGVuZA==\"}"));
        // The bitmap shown in the sharer's image view is the code itself, so the scanner reads
        // exactly what the sharer produced for lesson 308 of group 102.
        QRCodeScannerActivity scanner = scan(((BitmapDrawable) ((ImageView) sharer.findViewById(R.id.imager)).getDrawable()).getBitmap());
        // The viewer is launched only after the scan is handled, so the test waits until an intent
        // is pending.
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent course = nextStarted(scanner);
        assertEquals(LessonViewerActivity.class.getName(), course.getComponent().getClassName());
        assertTrue(course.getBooleanExtra("open_lesson", false));
        assertEquals("308", course.getStringExtra("lesson_id"));
        // "data" holds the course as JSON text, which contains the course title.
        assertTrue(course.getStringExtra("data").contains("Consonant Clusters"));

        // The code is valid QR but carries no exam or lesson content the scanner accepts, so it
        // only shows the invalid-code toast.
        scan(qr(MyBase64.encode("https://example.org/page")));
        assertEquals("You scanned an invalid exam code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedScannerScreenLeavesNoTimerBehind() {
        grantPermissions();
        // `setup()` takes the screen through create, start and resume before the scanner view is
        // tapped twice.
        ActivityController<QRCodeScannerActivity> screen = Robolectric.buildActivity(QRCodeScannerActivity.class, new Intent()).setup();
        screen.get().findViewById(R.id.scanner).performClick();
        screen.get().findViewById(R.id.scanner).performClick();
        screen.pause().stop().destroy();
        // Idling five seconds runs any delayed work. `Duration.ZERO` is what the looper reports
        // when nothing is left queued, so a timer still posted after destroy fails the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
