package com.norvivia.app.brassheritage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.FileProvider;

import com.branerio.materialbarcodescanner.MaterialBarcodeScannerActivity;
import com.cocosw.bottomsheet.BottomSheet;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** Starts the replacement backend for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        InternetReader.host = server.url();
        forgetSession();
        // a new event bus: the screens of earlier tests were never stopped, so they are still registered
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // and FileProvider's roots: it keeps those of the first test's data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** As in a new app process: drops the accounts and school ManagedActivity keeps in statics (they outlive a test). */
    protected void forgetSession() throws Exception {
        for (String cached : new String[]{"currentUser", "currentKlacifyUser"}) {
            Field field = ManagedActivity.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, new User());
        }
        ManagedActivity.myCurrentSchool = null;
        ManagedActivity.resultManagerID = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as a stored app account, leaving the records ManagedActivity.Login leaves (a start behind the login). */
    protected JSONObject signIn(String email, String role) throws JSONException {
        JSONObject user = new JSONObject(server.find("users", "email", email).toString());
        user.remove("password");
        global().saverec("login", user.toString());
        global().saverec("phone", email);
        global().saverec("password", server.find("users", "email", email).getString("password"));
        global().saverec("school_login", "false");
        global().saverec("is_student_login", role);
        ManagedActivity.myCurrentSchool = null;
        return user;
    }

    /** Signs in as a school's staff member (Klacify account), as SchoolSelectionActivity's staff login leaves it. */
    protected JSONObject signInAsTeacher(String email) throws Exception {
        JSONObject user = new JSONObject(server.find("klacify_users", "email", email).toString());
        user.remove("password");
        String login = new JSONArray().put(user).toString();
        global().saverec("login", login);
        global().saverec("klacify_login", login);
        global().saverec("phone", email);
        global().saverec("password", server.find("klacify_users", "email", email).getString("password"));
        global().saverec("school_login", "true");
        global().saverec("is_student_login", "1");
        global().saverec("current_school", server.find("schools", "id", user.getString("org_id")).toString());
        global().saverec("result_manager_id", user.getString("result_manager_id"));
        forgetSession();
        return user;
    }

    /** Signs in as the demo account, as LoginIntroActivity's "Try the demo" registers and logs it in. */
    protected JSONObject signInAsDemo() throws JSONException {
        String email = com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity.email;
        if (server.find("users", "email", email) == null) {
            server.list("users").put(new JSONObject().put("id", "99").put("firstname", "Demo").put("lastname", "Account")
                    .put("email", email).put("password", "@demo123").put("role", "USER").put("status", "active"));
        }
        return signIn(email, "3");
    }

    protected Global global() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (background HTTP replies are posted to it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected interface Check {
        boolean holds() throws Exception;
    }

    /** waitFor for a check that may throw (e.g. one that reads the server's store). */
    protected void waitUntil(Check check) {
        waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Like waitFor, letting the screen's clock run too (frames are drawn, so lists bind their rows; timers fire). */
    protected void waitForDrawn(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Idles until the activity starts another one (often from a background reply), and returns its intent. */
    protected Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    /** Puts this picture (e.g. a QR code the app shows) in front of the scanner stand-in. */
    protected static void showToScanner(Bitmap picture) throws IOException {
        File image = File.createTempFile("scanned", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("barcode.image", image.getPath());
    }

    /** Lets the scanner the activity has just opened read this picture (the scanner stand-in reads barcode.image). */
    protected void scanPicture(Activity opener, Bitmap picture) throws IOException {
        showToScanner(picture);
        Robolectric.buildActivity(MaterialBarcodeScannerActivity.class, nextStarted(opener)).setup();
    }

    /** A QR code of the text, drawn by the encoder the app uses. */
    protected static Bitmap qr(String text) throws Exception {
        return new QRGEncoder(text, null, QRGContents.Type.TEXT, 300).getBitmap();
    }

    /** The message of the latest dialog (an alert of ManagedActivity.showAlert), or "". */
    protected String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null || !dialog.isShowing() ? "" : message.getText().toString();
    }

    /** Idles until the latest alert shows this message (often the reply of a background request). */
    protected void awaitAlert(String message) {
        try {
            waitFor(() -> alertText().equals(message));
        } catch (AssertionError e) {
            assertEquals(message, alertText());
        }
    }

    /** Presses a button of the latest alert (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
    protected void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the text dialog of ManagedActivity.showTextProviderDialog and presses its OK button. */
    protected void answer(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the item with this title on the showing bottom sheet (ManagedActivity.showBottomSheet). */
    protected void pick(String title) {
        AdapterView<?> items = find(dialog(BottomSheet.class).getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItemAtPosition(i);
            if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** Makes WhatsApp an installed app that opens its https links, as ManagedActivity.sendWhatsAppMessage looks for it. */
    protected void installWhatsApp() {
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager pm = shadowOf(global().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        pm.addIntentFilterForActivity(main, links);
    }

    /** The texts of the visible TextViews (and Buttons) under the view, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The user allows what ManagedActivity asks for (storage, camera, microphone). */
    protected void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Row `position` of a list, grid or RecyclerView, as its adapter builds and binds it (with its listeners). */
    public static View row(View list, int position) {
        if (list instanceof AdapterView) {
            return ((AdapterView<?>) list).getAdapter().getView(position, null, (ViewGroup) list);
        }
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The newest dialog of this type still showing (progress dialogs may have come after it), or null. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Whether the newest androidx alert still showing has this text (progress dialogs may have come after it). */
    protected static boolean showing(String text) {
        return alert() != null && texts(alert().getWindow().getDecorView()).contains(text);
    }

    /** Clicks a button (AlertDialog.BUTTON_POSITIVE, ...) of the showing alert and returns the alert's texts. */
    protected static String answerAlert(int button) {
        androidx.appcompat.app.AlertDialog alert = dialog(androidx.appcompat.app.AlertDialog.class);
        String shown = texts(alert.getWindow().getDecorView());
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Lets Robolectric's MediaPlayer play this file or URL (one second long). */
    protected static void knowMedia(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The title of the track the JcPlayer stand-in is playing (shown in its notification), or "". */
    protected static String playing() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? "" : all.get(all.size() - 1).extras.getString(Notification.EXTRA_TITLE);
    }

    /** Taps the list or grid row that shows the text (the row's own click listener, as a finger would). */
    protected void clickRow(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view with a finger: a touch at the middle of it, dispatched to its window, so that only a view that is
     * laid out and shown whole (not cut off by a parent) is hit.
     */
    protected static void tap(View view) {
        Rect shown = new Rect();
        assertTrue("not shown whole", view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
                && shown.height() == view.getHeight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root whose text is the given text, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the dialog on top (an alert's message and buttons, a sheet's items). */
    protected static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The newest androidx alert still showing (ManagedActivity.showAlert, showTextProviderDialog), or null. */
    protected static AlertDialog alert() {
        return dialog(AlertDialog.class);
    }
}
