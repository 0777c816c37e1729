/*
 * Runs the app start under Robolectric with native graphics. It starts the replacement server,
 * points InternetReader at it and launches MainActivity. It then builds each started screen from
 * its own intent, until a screen starts nothing more. It prints that screen's texts, renders its
 * decor view to target/start.png and stops the server.
 */
package com.norvivia.app.brassheritage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import replacement.ReplacementServer;

/**
 * The app's start (README: mvn test -Dtest=StartApp): the replacement server and its portal relay, then the launcher the way Android
 * starts it, following the screens it opens; prints the texts of the screen it reaches and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer();
        // The host must be set before the first screen is built, since screens can begin fetching
        // as they are created.
        InternetReader.host = server.url();
        System.out.println("replacement server at " + server.url() + ", portal relay at " + System.getProperty("brassheritage.socket"));
        Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        // getNextStartedActivity removes the intent it returns, so each hop is followed once, and
        // the loop ends when the newest screen has started none.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // The class named in the intent is loaded by name and built with that same intent, as
            // Android would start it.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
        // Runs pending main-thread work so that the last screen has finished loading before its
        // texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName() + "\n" + AppTestCase.texts(screen));
        // Native graphics mode makes draw produce real pixels, and the bitmap takes the decor
        // view's laid-out size from setup and visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the picture lands in target under the working directory, which
        // must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
        // The server is stopped only when no step above throws.
        server.stop();
    }
}
