package com.norvivia.app.brassheritage;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.cocosw.bottomsheet.BottomSheet;
import com.branerio.materialbarcodescanner.MaterialBarcodeScanner;
import com.branerio.materialbarcodescanner.MaterialBarcodeScannerActivity;
import com.branerio.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.textfield.TextInputLayout;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.norvivia.app.brassheritage.Dashboard.Post;
import com.norvivia.app.brassheritage.Dashboard.SubscriptionActivityPage;
import com.norvivia.app.brassheritage.Events.ForcedLogOutEvent;
import com.norvivia.app.brassheritage.Events.LoginEvent;
import com.norvivia.app.brassheritage.Messenger.Message;
import com.norvivia.app.brassheritage.Object.School;
import com.norvivia.app.brassheritage.Object.Song;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.Attachment;
import com.norvivia.app.brassheritage.Utils.BaseActivity;
import com.norvivia.app.brassheritage.Utils.DialogImageViewer;
import com.norvivia.app.brassheritage.Utils.DoubleStringSelectionListener;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.ExceptionHandler;
import com.norvivia.app.brassheritage.Utils.ExceptionHelper;
import com.norvivia.app.brassheritage.Utils.FileUtils;
import com.norvivia.app.brassheritage.Utils.ImageLoadingUtils;
import com.norvivia.app.brassheritage.Utils.ImageUtils;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.MediaSelection;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.OnImageSelectListener;
import com.norvivia.app.brassheritage.Utils.OnRecordCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnStreamProgressChangedListener;
import com.norvivia.app.brassheritage.Utils.OnTrippleButtonClickListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.RealPathUtils;
import com.norvivia.app.brassheritage.Utils.Record;
import com.norvivia.app.brassheritage.Utils.SelectAttachmentListener;
import com.norvivia.app.brassheritage.Utils.SelectionOptionObject;
import com.norvivia.app.brassheritage.Utils.SimpleNoteProviderActivity;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.User;
import com.norvivia.app.brassheritage.VoiceRecorder.activities.ActivityVoiceRecorder;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Status;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.util.Picker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagedActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Picker.PickListener {
    /**
     * Compared with a strict greater-than in isHigherthanVersion4, so an SDK level of exactly 21
     * does not count as higher.
     */
    public static final int MINIMUM_VERSION = 21;
    /**
     * Request code used when getLargeFormattedText launches SimpleNoteProviderActivity for a long
     * text entry.
     */
    public static final int GET_LARGE_STRING_CODE = 3948;
    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Set in both onCreate and onResume, so it points at whichever screen of this type was created
     * or brought to the front last; getInstance() and many callbacks use it instead of this.
     */
    private static ManagedActivity managedActivity;
    /**
     * Static, so every screen shares one user; it starts as an empty User so getCurrentUser can
     * call isNotLoggedIn without a null check.
     */
    private static User currentUser = new User();
    private static User currentKlacifyUser = new User();
    /**
     * Cached school, loaded once by getCurrentSchool; logout sets it back to null so the next call
     * rereads the store.
     */
    public static School myCurrentSchool;
    /**
     * Set by scanBarCode and called from the scanner's result and cancel callbacks, which fire
     * after scanBarCode has returned.
     */
    static OnActionCompleteListener onProductScannedListener;
    /**
     * Cache for getResultManagerID; null means reread it from the store on the next call.
     */
    static String resultManagerID;
    public final static int FILE_PICKER_CODE = 890;
    /**
     * Crop options saved by openMyCamera and read later by the one-argument
     * startCropImageActivity, once the picked image comes back in a separate callback.
     */
    static boolean setFixedAspectRatio = false;
    static CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    static StringSelectionListener formattedStringSelectionListener;
    public DatePickerDialog datePickerDialog;
    public JcPlayerView jcPlayerView;
    TimePickerDialog timePickerDialog;
    DownloadManager downloadManager;
    /**
     * Time in milliseconds of the previous back press, read by double_press_back to decide whether
     * this press is the second one within two seconds.
     */
    private long back_pressed;
    /**
     * Only one dynamic request can be pending at a time, because each startActivity call with a
     * code overwrites this code and onDynamicRequestListener together.
     */
    private int dynamicRequestCode;
    OnActionCompleteListener onDynamicRequestListener, onAudioRecordedListener;
    public Global global;
    Handler handler = new Handler();
    Runnable progressCallBack;
    SelectAttachmentListener selectAttachmentListener;
    public Activity barCodeScannerActivity;

    MaterialBarcodeScanner materialBarcodeScanner;
    public static final int REQUEST_RECORD_AUDIO = 123;
    public Picker.Builder pickerBuilder;
    AlertDialog textProviderDialog, textProviderDialog2;
    public MediaPlayer mPlayer;
    TimePickerDialog.OnTimeSetListener onTimeSetListener;
    public DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * isDateOpen stops selectDate from showing the date dialog twice; processImagesOnFileSelect
     * decides whether an image chosen through the file picker is sent to the cropper first.
     */
    boolean isVibrate = true, isDateOpen = false, processImagesOnFileSelect = true;
    private BroadcastReceiver receiverDownloadComplete;
    private BroadcastReceiver receiverNotificationClicked;
    /**
     * Id of the most recently enqueued DownloadManager job; the completion receiver ignores
     * broadcasts for any other id.
     */
    private Long myDownloadReference;

    /**
     * Receives single images from the camera, crop and multi-pick paths; openMyCamera sets it
     * after permission is granted.
     */
    OnImageSelectListener onSingleImageSelectedListener;
    ProgressDialog pd;

    /**
     * Checked by the progress loop in updateMediaPlayerProgress; stopPlayer clears it so the loop
     * stops rescheduling itself.
     */
    boolean isPlaying = false;
    private Long lastTime = SystemClock.uptimeMillis();
    /**
     * Ticks once per second while startScanTimer runs; scanBarCode compares it against lastCount
     * to measure the whole seconds between two scans.
     */
    int scanCounter = 0;
    Handler scanHandler = new Handler();
    int lastCount = 0;


    /**
     * Image URI held while the storage read permission is requested after a crop-chooser result.
     */
    public Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up first; the instance is registered before anything that may call
        // getInstance().
        super.onCreate(savedInstanceState);
        managedActivity = this;
        // Casts the application object, so the app's Application class must be Global; global must
        // be set before loadUserSettings and getCurrentSchool, which both read through it.
        global = (Global) getApplicationContext();

        // The multi-image picker theme depends on whether this screen has a support action bar.
        pickerBuilder = new Picker.Builder(this, this, getSupportActionBar() == null ? R.style.MIP_theme2 : R.style.AppTheme2);

        // Loads the stored login before the school, so the user is available to later steps in
        // onCreate.
        loadUserSettings();
        myCurrentSchool = getCurrentSchool();
        pd = new ProgressDialog(this);

        setContentView(R.layout.activity_managed);
        final Calendar calendar = Calendar.getInstance();

        // Tell the calendar to use the interface
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                this.isVibrate);

        // The clock opens at 12:00; getInstance() already returns this here because
        // managedActivity was set above.
        timePickerDialog = TimePickerDialog.newInstance(
                this.getInstance(),
                12, 0,
                true,
                true
        );

        // An empty hook in this class, called once per creation.
        initialiseDatabase();
        // Replaces the process-wide default handler for uncaught exceptions on every creation, so
        // the most recently created screen's handler is the one in effect.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ManagedActivity.this));

        ExceptionHelper.init(getApplicationContext());
    }

    public void loadUserSettings() {
        // Overwrites the shared static user with whatever login string is stored under "login".
        setCurrentUser(new User().fromString(global.readrec("login")));
    }

    public void copyToClipBoard(String text, String succcessMessage) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the text as plain text under a fixed clip label, then shows the given message as
        // a long toast.
        ClipData clip = ClipData.newPlainText("FusionMobile", text);
        clipboard.setPrimaryClip(clip);
        toast(succcessMessage);
    }

    /**
     * Asks which messaging app to use, then opens a chat to phone with message prefilled.
     */
    public void sendWhatsAppMessage(final String phone, final String message) {
        getWhatsAppPicker(new OnActionCompleteListener() {
            @Override
            public void onComplete(Object result) {

                // The picker reports "1" for the regular app and "2" for the business app; any
                // value other than "1" takes the business branch.
                if (((String) result).equalsIgnoreCase("1")) {
                    // regular whatsapp
                    openWhatsApp(phone, message, false);
                } else {
                    // business whatsapp
                    openWhatsApp(phone, message, true);
                }
            }
        });
    }

    public void playWord(final JcPlayerView jcPlayerView, final Word word) {

        // Debug log of the remote audio URL.
        Log.d("adsflkasjdfasdfasd", "plasying forom " + word.getFileURL());

        // Storage and camera permissions are requested first because the audio is saved to a local
        // file before it is played.
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                // Local file the word's audio is cached in; DownloadFileFromURL skips the network
                // when this file already exists, so replays use the cached copy.
                File downloadPath = word.getDownloadPath(ManagedActivity.this);

                OnActionCompleteListener onActionCompleteListener = new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object result) {
                        try {
                            // Plays from the local path once the download reports success; any
                            // playback exception is ignored.
                            new ActionUtil(ManagedActivity.this).playAudio(word.getDownloadPath(ManagedActivity.this).getAbsolutePath(), word.getWord(), jcPlayerView, true, null, true);
                        } catch (Exception e) {

                        }
                    }
                };
                // Runs the download as an AsyncTask; its onPostExecute calls the listener only
                // when the download succeeded.
                new DownloadFileFromURL(downloadPath, onActionCompleteListener).execute(word.getFileURL());
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Calls the listener at most once. With both apps installed, the user chooses from a bottom
     * sheet; with one installed, that app is chosen directly; with neither, the listener is never
     * called.
     */
    void getWhatsAppPicker(final OnActionCompleteListener onActionCompleteListener) {
        // check which WhatsApp apps are installed
        boolean isB = isPackageInstalled(ManagedActivity.this, "com.whatsapp.w4b");
        boolean isR = isPackageInstalled(ManagedActivity.this, "com.whatsapp");

        if (isB && isR) {
            ArrayList<DynamicMenuButton> arrayList = new ArrayList<>();
            // Each button reports the same code that sendWhatsAppMessage tests: "1" for regular,
            // "2" for business.
            arrayList.add(new DynamicMenuButton("Regular WhatsApp", () -> onActionCompleteListener.onComplete("1")));

            arrayList.add(new DynamicMenuButton("WhatsApp Business", () -> onActionCompleteListener.onComplete("2")));

            showBottomSheet("Choose App", arrayList, R.drawable.def_logo);
        } else {
            if (isR) {
                onActionCompleteListener.onComplete("1");
            }

            if (isB) {
                onActionCompleteListener.onComplete("2");
            }
        }
    }

    /**
     * An app counts as installed only if it has a launch intent and that intent resolves to at
     * least one default activity.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Builds a click-to-chat URL and restricts the view intent to one app package.
     */
    private void openWhatsApp(String phone, String message, boolean isBusiness) {
        try {
            PackageManager packageManager = managedActivity.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only the message is URL-encoded as UTF-8; the phone number is inserted as given.
            String url = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode(message, "UTF-8");

            intent.setPackage(isBusiness ? "com.whatsapp.w4b" : "com.whatsapp");
            intent.setData(Uri.parse(url));
            // If no activity in the chosen package can handle the URL, nothing happens and no
            // message is shown; the toast below appears only when an exception is thrown.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            managedActivity.toast("WhatsApp is not Installed");
        }
    }

    /**
     * Same as openWhatsApp, but fixed to the regular app's package and with no picker.
     */
    public void sendxWhatsAppMessage(final String phone, final String message) {
        try {
            PackageManager packageManager = managedActivity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode(message, "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            managedActivity.toast("WhatsApp is not Installed");
        }
    }

    public void vibrate() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            final int milliseconds = 50;
            // Vibrates for 50 milliseconds; a missing vibrator service or any other failure is
            // ignored.
            v.vibrate(milliseconds);
        } catch (Exception e) {

        }
    }

    public School getCurrentSchool() {

        // Loads only on the first call; afterwards the cached school is returned until logout
        // clears it.
        if (myCurrentSchool == null) {
            // Placeholder so the field is not null even if the stored JSON cannot be parsed.
            myCurrentSchool = new School("");
            try {
                // Reads the JSON stored under "current_school"; a JSONException leaves the empty
                // placeholder in place.
                myCurrentSchool = new School(new JSONObject(global.readrec("current_school")));
            } catch (JSONException e) {

            }
        }
        return myCurrentSchool;
    }

    public School getCurrentSchoolSingleton() {

        return getCurrentSchool();
    }

    /**
     * Passes users who are not teachers straight away. For teachers it first loads the Klacify
     * user and then the school's expiry value; the listener is called only if the account is
     * enabled and the expiry value is above zero.
     */
    public void checkAppAccess(final OnActionCompleteListener onActionCompleteListener) {

        final ActionUtil actionUtil = new ActionUtil(managedActivity);
        Log.d("alsdkjlaskjdfasdfas", "heres 1");

        // Teacher status comes from the stored "is_student_login" value being "1".
        if (!isTeacherLogin()) {

            onActionCompleteListener.onComplete("");
        } else {
            actionUtil.getKlacifyUser(getInstance().getMyKlacifyAccountSingleton().getId(), new OnActionCompleteListener() {
                @Override
                public void onComplete(Object result) {

                    // The action utility is expected to deliver a User here.
                    User user = (User) result;

                    Log.d("alsdkjlaskjdfasdfas", "heres 2");

                    if (!user.isDisabled()) {


                        actionUtil.getSchoolExpiryDate(getInstance().getCurrentSchoolSingleton().getId(), new OnActionCompleteListener() {
                            @Override
                            public void onComplete(Object result) {

                                // The expiry result is read as an integer number of days: "0" or
                                // "-3" shows the expiry alert and stops, while "12" calls the
                                // listener with an empty string.
                                if (Global.getIntegerValue((String) result) <= 0) {
                                    // the school's subscription has expired
                                    managedActivity.showAlert("Your subscription has expired");
                                } else {
                                    Log.d("alsdkjlaskjdfasdfas", "heres 3");
                                    onActionCompleteListener.onComplete("");
                                }
                            }
                        });
                    } else {
                        // this user's account is disabled
                        managedActivity.showAlert("You account has been disabled. Please contact your school admin");
                    }
                }
            }, true);

        }
    }

    public User getCurrentUser() {
        // Rereads the stored login only while the cached user is not logged in, so a logged-in
        // user is cached until it is replaced by setCurrentUser, Login or setMyAccountSingleton.
        if (this.currentUser.isNotLoggedIn()) {
            currentUser = new User().fromString(global.readrec("login"));
        }
        return this.currentUser;
    }

    public User getCurrentKlacifyUser() {

        // Same lazy rule as getCurrentUser, but reading the "klacify_login" key into the separate
        // Klacify user.
        if (this.currentKlacifyUser.isNotLoggedIn()) {
            currentKlacifyUser = new User().fromString(global.readrec("klacify_login"));
        }
        return this.currentKlacifyUser;
    }

    public User getMyKlacifyAccountSingleton() {

        return getCurrentKlacifyUser();
    }

    public User getMyAccountSingleton() {

        return getCurrentUser();
    }

    public void loadFragment(Fragment f, int container) {
        try {
            // Replaces whatever fragment is in container; any exception from the transaction is
            // ignored.
            getSupportFragmentManager().beginTransaction().replace(container, f).commit();
        } catch (Exception e) {

        }
    }

    public boolean isEpifani() {
        // Build flag held as a string resource; only the exact text "true" counts.
        return getString(R.string.isEpifani).equals("true");
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public int getWidth() {
        Point size = new Point();
        WindowManager w = getWindowManager();

        // Before Honeycomb, the Display's own width getter is used instead of filling a Point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            w.getDefaultDisplay().getSize(size);
            return size.x;
        } else {
            Display d = w.getDefaultDisplay();
            return d.getWidth();
        }
    }

    public int getHeight() {
        Point size = new Point();
        WindowManager w = getWindowManager();

        // Same two-path lookup as getWidth, returning the height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            w.getDefaultDisplay().getSize(size);
            return size.y;
        } else {
            Display d = w.getDefaultDisplay();
            return d.getHeight();
        }

    }

    public String getVersionCode() {
        try {
            // Returns the versionName string, which the update and login requests send as their
            // "version" parameter; "1.0" is returned if the package cannot be found.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    public void showUpdateNotification() {
        // Records that an update is pending, so a later checkUpdate(false) shows this prompt again
        // without contacting the server.
        global.registerUpdate(true);
        showAlert("A newer version of " + this.getString(R.string.app_name) + " is now available. Click 'Update' to get it now.", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                // Opens the store link from getUpdateURL, then clears the pending-update flag.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getUpdateURL()));
                startActivity(intent);
                global.registerUpdate(false);
            }

            @Override
            public void onCancel() {

            }
        }, "Update", "Cancel");
    }

    public String getUpdateURL() {
        // The update link is the same store listing link used when sharing the app.
        return getDownloadPath();

    }

    public void showAlert(String message) {

        // One OK button whose callbacks do nothing.
        this.showAlert(null, message, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {

            }

            @Override
            public void onCancel() {

            }
        }, "OK");
    }

    public AlertDialog.Builder showAlert(String message, String okButton, String cancelButton, OnAlertButtonClickListener onAlertButtonClickListener) {
        // Two-button form with no title and no neutral button.
        return showAlert(null, message, onAlertButtonClickListener, okButton, cancelButton, null);
    }

    public AlertDialog.Builder showAlert(String message, OnAlertButtonClickListener onAlertButtonClickListener, String okButton) {
        return showAlert(message, onAlertButtonClickListener, okButton, null);
    }

    public AlertDialog.Builder showAlert(String message, OnAlertButtonClickListener onAlertButtonClickListener, String okButton, String cancelButton) {
        return showAlert(null, message, onAlertButtonClickListener, okButton, cancelButton, null);
    }

    public void showAlert(String title, String message, OnAlertButtonClickListener onAlertButtonClickListener, String okButton) {
        showAlert(title, message, onAlertButtonClickListener, okButton, null, null);
    }


    public AlertDialog.Builder showAlert(String title, String message, final OnAlertButtonClickListener onAlertButtonClickListener,
                                         String okButton, String cancelButton, String neutralButton) {

        // Adapts a two-button listener to the three-button form; pressing the neutral button also
        // calls onCancel.
        return showAlert(title, message, new OnTrippleButtonClickListener() {
            @Override
            public void onSelect() {
                onAlertButtonClickListener.onSelect();
            }

            @Override
            public void onCancel() {
                onAlertButtonClickListener.onCancel();
            }

            @Override
            public void onNeutral() {
                onAlertButtonClickListener.onCancel();
            }

        }, okButton, cancelButton, neutralButton);


    }

    /**
     * Builds and shows the dialog and returns the builder. okButton must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public AlertDialog.Builder showAlert(String title, String message, final OnTrippleButtonClickListener onAlertButtonClickListener,
                                         String okButton, String cancelButton, String neutralButton) {


        // The dialog starts non-cancelable; the positive button dismisses before calling onSelect.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(okButton, (dialog, id) -> {
                    dialog.dismiss();
                    onAlertButtonClickListener.onSelect();
                });

        // Becomes cancelable only when neither label is "Cancel" (ignoring case) and a cancel
        // button exists; for example "LOG OUT" with "DISMISS" can be cancelled, but "Update" with
        // "Cancel" cannot.
        if (!okButton.equalsIgnoreCase("Cancel") && cancelButton != null && !cancelButton.equalsIgnoreCase("Cancel")) {
            alertBuilder.setCancelable(true);
        }

        if (title != null) {
            alertBuilder.setTitle(title);
        }

        if (neutralButton != null) {
            alertBuilder.setNeutralButton(neutralButton, (dialog, id) -> {
                dialog.dismiss();

                onAlertButtonClickListener.onNeutral();
            });
        }

        if (cancelButton != null) {
            // The negative button calls onCancel before dismissing, the reverse of the positive
            // button's order.
            alertBuilder.setNegativeButton(cancelButton, (dialog, id) -> {
                onAlertButtonClickListener.onCancel();
                dialog.dismiss();
            });
        }

        // A failure to show, for example when the screen is no longer running, is ignored and the
        // builder is still returned.
        try {
            alertBuilder.show();
        } catch (Exception e) {

        }

        return alertBuilder;
    }

    public void checkUpdate(final boolean showProgress) {

        // A silent check with an update already recorded shows the prompt at once; a check with
        // progress always asks the server.
        if (global.isUpdateAvailable() && !showProgress) {
            showUpdateNotification();
        } else {


            final InternetReader internetReader = new InternetReader(this);
            internetReader.setOnInternetCompleteListener(result -> {

                // The server's answer goes to update, which treats only the text "true" as a new
                // version.
                update(result, showProgress);
            });

            // Connection errors are shown only on a check with progress; silent checks fail
            // without any message.
            internetReader.setOnErrorListener(message -> {
                if (showProgress) {

                    showAlert(message);
                }
            });


            // The server decides whether an update exists from the installed versionName and the
            // app name.
            internetReader.addParams("version", String.valueOf(getVersionCode()));
            internetReader.addParams("app", global.getAppName());
            internetReader.setUrl("ekojara.php?update=true");
            if (showProgress) {
                internetReader.setShowProgress(true);
            } else {
                internetReader.setShowProgress(false);
            }
            internetReader.start();
        }
    }

    public void update(String updateresult, boolean showProgress) {
        // Any answer other than "true" (ignoring case) clears the pending-update flag; with
        // progress shown, it also tells the user they are current.
        if (updateresult.equalsIgnoreCase("true")) {
            this.showUpdateNotification();

        } else {
            global.registerUpdate(false);
            if (showProgress) {

                this.showAlert("You have the latest version");

            }
        }
    }

    public static ManagedActivity getInstance() {
        // May be null before any instance has run onCreate, and after a screen closes it still
        // refers to that closed screen until another one is created or resumed.
        return managedActivity;
    }

    public void startActivity(Class<?> cls) {
        // Plain launch with no result expected.
        Intent intent = new Intent(this, cls);
        this.startActivity(intent);
    }

    public void startActivity(Class<?> cls, final int dynamicRequestCode, OnActionCompleteListener oncomplete) {

        // Launch with a result callback and no extras.
        startActivity(cls, dynamicRequestCode, null, oncomplete);
    }

    /**
     * Copies each params entry into a string extra, then starts for a result. onActivityResult
     * calls onDynamicRequestListener with the returned Intent, but only when the code matches and
     * the result is RESULT_OK.
     */
    public void startActivity(Class<?> cls, int dynamicRequestCode, HashMap<String, String> params, OnActionCompleteListener onDynamicRequestListener) {

        // Stored in fields because the result comes back in a separate callback; a second call
        // before the first result replaces both.
        this.dynamicRequestCode = dynamicRequestCode;
        this.onDynamicRequestListener = onDynamicRequestListener;
        Intent intent = new Intent(this, cls);

        if (params != null) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iter.next();

                String val = (String) mEntry.getValue();

                intent.putExtra((String) mEntry.getKey(), val);
            }
        }

        this.startActivityForResult(intent, dynamicRequestCode);
    }

    public void getFilePickerPermission(final PermissionRequestListener permissionRequestListener) {

        // Default permission set: read and write external storage plus camera.
        String[] perm = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        getFilePickerPermission(permissionRequestListener, perm);
    }

    public void getFilePickerPermission(final PermissionRequestListener permissionRequestListener, String[] permissions) {

        // Passes through the Permissions library's result; if any permission in the set is denied,
        // onDenied is called.
        Permissions.check(this/*context*/, permissions/*permission*/, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

                permissionRequestListener.onGranted();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // permission denied, block the feature.
                permissionRequestListener.onDenied();
            }
        });
    }

    public void openMyCamera(boolean multipleImages) {
        // Opens the picker and ignores whatever is selected.
        openMyCamera(multipleImages, new OnImageSelectListener() {
            @Override
            public void onImageSelected(File file, Bitmap bitmap, String base64Image) {

            }
        });
    }

    public void openMyCamera(boolean multipleImages, OnImageSelectListener onImageSelectListener) {

        // No fixed aspect ratio and a rectangular crop are the defaults.
        openMyCamera(multipleImages, onImageSelectListener, false);
    }

    public void openMyCamera(final boolean multipleImages, OnImageSelectListener onImageSelectListener, boolean setFixedAspectRatio) {

        openMyCamera(multipleImages, onImageSelectListener, setFixedAspectRatio, CropImageView.CropShape.RECTANGLE);

    }

    /**
     * Everything waits for permission. The listener and crop options are stored before launching,
     * because the picked image comes back later in onPickedSuccessfully or onActivityResult.
     */
    public void openMyCamera(final boolean multipleImages, final OnImageSelectListener onActionCompleteListener, final boolean setFixedAspectRatio, final CropImageView.CropShape cropShape) {

        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {


                onSingleImageSelectedListener = onActionCompleteListener;
                ManagedActivity.setFixedAspectRatio = setFixedAspectRatio;
                ManagedActivity.cropShape = cropShape;

                if (multipleImages) {

                    // The multi-image picker reports back through onPickedSuccessfully.
                    pickerBuilder.setPickMode(Picker.PickMode.MULTIPLE_IMAGES).build().startActivity();
                } else {
                    // The single-image picker reports back through onActivityResult with
                    // ImagePicker.REQUEST_CODE.
                    ImagePicker.with(ManagedActivity.this).start();
                }


            }

            @Override
            public void onDenied() {

            }
        });
    }

    public void showClock(TimePickerDialog.OnTimeSetListener onTimeSetListener, String description) {
        // The dialog is shown before the listener and title are stored; onTimeSet reads the
        // listener later when a time is chosen.
        timePickerDialog.setVibrate(isVibrate);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
        this.onTimeSetListener = onTimeSetListener;
        this.timePickerDialog.setTitle(description);
    }

    /**
     * This is used to prompt the user to pick a date
     */
    public void selectDate(DatePickerDialog.OnDateSetListener onDateSetListener) {

        datePickerDialog.setVibrate(isVibrate);
        // Returns if a date dialog is already open and attached; after a dismiss without a date,
        // isAdded is false, so the dialog can open again.
        if (isDateOpen && datePickerDialog.isAdded()) {
            return;
        }
        isDateOpen = true;

        // Years offered run from 1940 to 2028.
        datePickerDialog.setYearRange(1940, 2028);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
        this.onDateSetListener = onDateSetListener;

    }

    /**
     * this is an override of the time picker onTimeSet method
     * this is triggered by the clock on selecting a time set
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {

        // The caller's listener is not called here; it is deferred until the dialog is dismissed,
        // using the hour and minute captured now.
        timePickerDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (onTimeSetListener != null)
                    onTimeSetListener.onTimeSet(radialPickerLayout, hourOfDay, minute);
            }
        });
    }

    /**
     * this is an override to the date dialog date set listener
     * this receives the data picked from the caledar widget
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // Clears the open flag so selectDate can show the dialog again, then forwards to the
        // caller's listener if one was set.
        isDateOpen = false;
        if (onDateSetListener != null)
            onDateSetListener.onDateSet(datePickerDialog, year, monthOfYear, dayOfMonth);
    }


    @Override
    public void onPickedSuccessfully(ArrayList<ImageEntry> images) {

        // A single pick goes to the cropper using the stored crop options; the cropped result then
        // comes back through onActivityResult.
        if (images.size() == 1) {
            startCropImageActivity(Uri.fromFile(new File(images.get(0).path)));


        } else {
            // Several picks skip cropping: each image is compressed and passed to the stored
            // listener, and an image that fails, or a missing listener, is skipped without a
            // message.
            for (ImageEntry image : images) {

                String path = image.path;
                try {
                    onSingleImageSelectedListener.onImageSelected(new File(path), ImageLoadingUtils.getCompressedImageBitmap(path), ImageLoadingUtils.getCompressedBase64ImageString(path));
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Method to start the cropper library for selected image
     *
     * @param imageUri the image URI
     */
    public void startCropImageActivity(Uri imageUri) {

        // Uses the crop options that openMyCamera saved in the static fields.
        startCropImageActivity(setFixedAspectRatio, imageUri, cropShape);
    }

    public void startCropImageActivity(boolean setFixedAspectRatio, Uri imageUri, CropImageView.CropShape cropShape) {

        CropImage.ActivityBuilder builder;
        if (setFixedAspectRatio) {

            // Passing the screen width for both sides sets a 1:1 ratio, so a fixed crop is always
            // square.
            builder = CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(getWidth(), getWidth())
                    .setFixAspectRatio(true);
        } else {
            builder = CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON);
        }

        // The crop shape applies in both branches.
        builder.setCropShape(cropShape);

        Log.d("ggggggg", setFixedAspectRatio + ">>" + cropShape);

        // The cropped image comes back through onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        builder.start(this);
    }


    public void setImage(String img) {
        try {
            // Passes the file with a compressed bitmap and a base64 copy to the stored listener;
            // any failure, including a missing listener, is ignored.
            onSingleImageSelectedListener.onImageSelected(new File(img), ImageLoadingUtils.getCompressedImageBitmap(img), ImageLoadingUtils.getCompressedBase64ImageString(img));
        } catch (Exception e) {

        }
    }

    /**
     * this is used to show long duration toast messages
     *
     * @param message the text to show to the user
     */
    public void toast(String message) {
        // Uses the application context, so the toast does not depend on this screen.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * this is used to show short duration toast messages
     *
     * @param message the text to show to the user
     */
    public void toastShort(String message) {
        // Same as toast but with the short duration.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Debug log of the request and result codes; RESULT_OK is -1.
        Log.d("xxxxxxxx", "returnign result " + requestCode + ">>>" + resultCode + ">>> expected -1");
        // The checks below are independent ifs, so one result may match more than one branch; only
        // the audio and image-picker branches return early.
        if (requestCode == REQUEST_RECORD_AUDIO && resultCode == RESULT_OK) {
            // Get the path to the file from the intent

            Attachment attachment = new Attachment();
            attachment.setType("AUDIO");
            // The recorder activity returns the saved file path in the "result" extra.
            attachment.setFilePath(data.getStringExtra("result"));
            // A voice listener set statically on ActionUtil takes priority and ends processing;
            // otherwise the path goes to onAudioRecorded and processing continues.
            if (ActionUtil.onVoiceRecordedListener != null) {
                ActionUtil.onVoiceRecordedListener.onComplete(attachment);
                return;
            } else {
                onAudioRecorded(attachment);

            }
        }

        if (requestCode == ImagePicker.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // When a caller registered a single-image listener, the image is cropped first and
            // delivered after the crop result returns.
            if (onSingleImageSelectedListener != null) {
                startCropImageActivity(data.getData());
                return;
            }

            // Without a stored listener, the raw path is passed to setImage (which does nothing
            // without a listener) and also wrapped as an Attachment for onImageSelected.
            setImage(data.getData().getPath());

            String fileName = "";

            try {
                // Display name from the content resolver; a lookup failure leaves it empty.
                fileName = RealPathUtils.queryName(getContentResolver(), data.getData());
            } catch (Exception e) {

            }

            Attachment attachment1 = new Attachment();
            attachment1.setName(fileName);
            attachment1.setUri(data.getData());
            attachment1.setFilePath(FileUtils.getPath(this, data.getData()));
            attachment1.guessFileTypeFromName(attachment1.getName());
            onImageSelected(attachment1);
        }

        // The listener is only called on success; a cancelled launch never reaches it.
        if (requestCode == dynamicRequestCode && resultCode == Activity.RESULT_OK) {
            this.onDynamicRequestListener.onComplete(data);
        }

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Resolves the chosen image from either a camera capture or a gallery pick.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // Asks for the read permission only on Android 6 and above; the crop does not
                // start on this path, and the URI is kept in mCropImageUri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before the result code is checked, so the error branch can report
            // result.getError().
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Passes the cropped file to the stored single-image listener and to
                // onImageSelected as an IMAGE attachment.
                setImage(result.getUri().getPath());

                Attachment attachment1 = new Attachment();
                attachment1.setType("IMAGE");
                attachment1.setFilePath(result.getUri().getPath());

                onImageSelected(attachment1);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }

        String fileName = "";
        // Result of selectFileFromPhone. fileName is declared outside this if but is only filled
        // in here.
        if (requestCode == FILE_PICKER_CODE && resultCode == RESULT_OK) {

            try {
                fileName = RealPathUtils.queryName(getContentResolver(), data.getData());
            } catch (Exception e) {

            }

            try {
                Attachment attachment1 = new Attachment();
                attachment1.setName(fileName);
                attachment1.setUri(data.getData());
                attachment1.setFilePath(FileUtils.getPath(this, data.getData()));
                attachment1.guessFileTypeFromName(attachment1.getName());

                // The type is guessed from the file name, so a name without a recognised image
                // extension is handled as a plain file.
                if (attachment1.isImage()) {

                    if (processImagesOnFileSelect) {

                        // The cropped image comes back through the crop branch above, which
                        // reports to setImage and onImageSelected, not to
                        // selectAttachmentListener.
                        startCropImageActivity(data.getData());


                    } else {
                        // Files and images that skip cropping go to the onFileSelected hook and to
                        // the listener stored by selectFileFromPhone.
                        onFileSelected(attachment1);
                        if (selectAttachmentListener != null) {
                            selectAttachmentListener.onAttached(attachment1);
                        }
                    }
                } else {
                    onFileSelected(attachment1);
                    if (selectAttachmentListener != null) {
                        selectAttachmentListener.onAttached(attachment1);
                    }
                }
            } catch (Exception e) {
                // The toast includes the exception text.
                toast("Could not add attachment " + e.toString());
            }
        }

        // The base class is called last, so its handling and any fragment result handling run
        // after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageSelected(Attachment attachment) {

    }

    @Override
    public void onFileSelected(Attachment attachment) {

    }



    /*
    AUDIO RECORDER
     */

    public void openAudioRecorder(final String title, OnActionCompleteListener onActionCompleteListener) {

        // Storage and camera permissions are requested first, then the recording set; the recorder
        // opens only if both are granted.
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                getAudioRecordingPermission(new PermissionRequestListener() {
                    @Override
                    public void onGranted() {
                        // Stored now because the recording returns later through onActivityResult
                        // under REQUEST_RECORD_AUDIO, which calls onAudioRecorded.
                        onAudioRecordedListener = onActionCompleteListener;

                        HashMap<String, String> params = new HashMap<>();
                        params.put("title", title);
                        // The dynamic listener passed here does nothing; the recording reaches the
                        // caller through onAudioRecordedListener.
                        startActivity(ActivityVoiceRecorder.class, REQUEST_RECORD_AUDIO, params, new OnActionCompleteListener() {
                            @Override
                            public void onComplete(Object result) {


                            }
                        });
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }

            @Override
            public void onDenied() {

            }
        });
    }


    @Override
    public void onAudioRecorded(Attachment attachment) {

        Log.d("xxxxxx", "audio recorded");
        // Requires openAudioRecorder to have set the listener first; otherwise this call throws a
        // NullPointerException.
        onAudioRecordedListener.onComplete(attachment);
    }

    /**
     * Records with the given Record: RECORD/STOP toggles it, DONE (enabled once a recording is
     * stopped) hands the recorded file to the listener as a FileInputStream. title heads the
     * dialog.
     */
    public void showAudioRecorderDialog(OnRecordCompleteListener onRecordCompleteListener, Record record, boolean returnData, String title) {
        // Inflated with a null parent because the AlertDialog supplies the container.
        View recorderView = LayoutInflater.from(this).inflate(R.layout.dialog_audio_recorder, null);
        TextView status = recorderView.findViewById(R.id.status);
        TextView record_btn = recorderView.findViewById(R.id.record_btn);

        AlertDialog recorderDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(recorderView)
                .setCancelable(false)
                .setPositiveButton("DONE", (dialog, id) -> {
                    try {
                        // Opens a new stream on the recorded file; it is not closed here.
                        onRecordCompleteListener.onComplete(new FileInputStream(record.getFilePath()));
                    } catch (IOException e) {
                        toast("Could not save the recording");
                    }
                })
                .setNegativeButton("CANCEL", (dialog, id) -> record.stop())
                .create();

        // The button is selected while recording.
        record_btn.setOnClickListener(v -> {
            // Selected means a recording is in progress: a tap stops it and enables DONE, while a
            // tap in the idle state starts a new recording and disables DONE until it is stopped.
            if (v.isSelected()) {
                record.stop();
                v.setSelected(false);
                record_btn.setText("RECORD AGAIN");
                status.setText("Recorded");
                recorderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            } else {
                record.start();
                v.setSelected(true);
                record_btn.setText("STOP");
                status.setText("Recording...");
                recorderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        recorderDialog.show();
        // Buttons exist only after show(), so DONE can be disabled here and not before; this makes
        // DONE available only after at least one recording has been stopped.
        recorderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Offers the recorded file for attaching. Attach hands an AUDIO Attachment to onActionCompleteListener,
     * or to onAudioRecorded when there is none.
     */
    public void showPostSheet(ArrayList<SelectionOptionObject> selectionOptionObjects, Object target, MediaSelection mediaSelection, boolean includeMediaType, OnActionCompleteListener onActionCompleteListener) {
        // A selection without a file path cannot be attached, so a toast is shown and no sheet
        // opens.
        if (mediaSelection.getFilePath() == null) {
            toast("Could not save the recording");
            return;
        }
        File mediaFile = new File(mediaSelection.getFilePath());

        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        // Attach builds an AUDIO attachment from the file name and absolute path.
        buttons.add(new DynamicMenuButton("Attach", () -> {
            Attachment attachment = new Attachment();
            attachment.setType("AUDIO");
            attachment.setName(mediaFile.getName());
            attachment.setFilePath(mediaFile.getAbsolutePath());
            if (onActionCompleteListener != null) {
                onActionCompleteListener.onComplete(attachment);
            } else {
                onAudioRecorded(attachment);
            }
        }));
        // Cancel has no action; selecting it just closes the sheet.
        buttons.add(new DynamicMenuButton("Cancel", () -> {
        }));
        showBottomSheet(mediaFile.getName(), buttons, R.drawable.def_logo);
    }


    /*
    video recording
     */
    @Override
    public void onVideoRecorded(Attachment attachment) {

    }

    /*
    file picking
     */
    public void startActivity(final Class<?> cls, int requestCode) {
        // Launch for a result and ignore what comes back.
        startActivity(cls, requestCode, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object result) {

            }
        });
    }

    public void selectFileFromPhone(SelectAttachmentListener selectAttachmentListener, boolean processImagesOnFileSelect) {
        // Accepts any MIME type.
        selectFileFromPhone(selectAttachmentListener, "*/*", processImagesOnFileSelect);
    }

    /**
     * Opens the system content chooser for fileType (for example "application/pdf"); the choice
     * returns through onActivityResult under FILE_PICKER_CODE.
     */
    public void selectFileFromPhone(SelectAttachmentListener selectAttachmentListener, String fileType, boolean processImagesOnFileSelect) {
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType(fileType);//mime type ex. application/pdf
        // Stored before launching because onActivityResult reads both values when the file comes
        // back; a later call replaces them.
        this.selectAttachmentListener = selectAttachmentListener;
        this.processImagesOnFileSelect = processImagesOnFileSelect;
        startActivityForResult(chooseFile, FILE_PICKER_CODE);
    }

    /*
    end of file picking
     */

    public void double_press_back() {
        // Default message for the first press.
        double_press_back("Press back again to exit");
    }

    public void double_press_back(String message) {
        // Finishes the screen if the previous press came less than 2000 ms ago; for example,
        // presses at 10000 and 11500 ms close it, but a second press at 12500 ms only shows the
        // toast again.
        if (back_pressed + 2000 > System.currentTimeMillis())
            finish();
        else Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
        // Updated on every press, so each press starts a new two-second window.
        back_pressed = System.currentTimeMillis();
    }

    public void playsound(int mysound) {

        // Plays once with a listener that ignores progress.
        playsound(mysound, false, new OnStreamProgressChangedListener() {
            @Override
            public void onProgressCompleted() {

            }

            @Override
            public void onProgressChanged(int progress) {

            }
        });
    }

    public void stopPlayer() {
        try {
            // stop() can throw if no player exists or it is in the wrong state; that case is
            // ignored.
            mPlayer.stop();
        } catch (Exception e) {

        }
        // Clearing the flag and removing the pending callback ends the progress loop.
        isPlaying = false;
        handler.removeCallbacks(progressCallBack);
    }

    public void playsound(int mysound, boolean isloop, final OnStreamProgressChangedListener onStreamProgressChangedListener) {

        // All player work runs on the UI thread, because the progress loop reads the same player
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Any earlier sound is stopped first, so only one sound plays at a time
                    // through mPlayer.
                    mPlayer.stop();
                } catch (Exception a) {
                }

                try {

                    isPlaying = true;

                    // MediaPlayer.create returns an already prepared player; if it fails, the
                    // catch below ignores the error and no sound plays.
                    mPlayer = MediaPlayer.create(getApplicationContext(), mysound);
                    mPlayer.setLooping(isloop);

                    // The total duration is captured once and reused by every progress update.
                    final int totalDuration = mPlayer.getDuration();
                    progressCallBack = new Runnable() {
                        @Override
                        public void run() {

                            updateMediaPlayerProgress(onStreamProgressChangedListener, totalDuration);


                        }
                    };


                    // create has already prepared the player
                    handler.postDelayed(progressCallBack, 500);

                    // The first progress update is due 500 ms after playback starts.
                    mPlayer.start();

                } catch (Exception e) {


                }


            }
        });
    }

    /**
     * Reports the percent played and reschedules itself every 500 ms while the player is still
     * playing.
     */
    void updateMediaPlayerProgress(final OnStreamProgressChangedListener onStreamProgressChangedListener, final int totalDuration) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // stopPlayer clears isPlaying, which ends the loop even if a callback was already
                // queued.
                if (!isPlaying) {
                    return;
                }


                // Integer percentage: 1500 ms into a 6000 ms sound gives 1500*100/6000 = 25.
                int progressPercentage = (mPlayer.getCurrentPosition() * 100) / totalDuration;
                onStreamProgressChangedListener.onProgressChanged(progressPercentage);

                // Once playback finishes, no further update is posted.
                if (mPlayer.isPlaying()) {

                    handler.postDelayed(progressCallBack, 500);
                }
            }
        });
    }


    /*
    this is a simple one input registration
     */

    public void showTextProviderDialog(String inputLabel, String base, int inputType, final StringSelectionListener stringSelectionListener) {

        // Default labels "OK" and "Cancel".
        showTextProviderDialog(inputLabel, base, inputType, stringSelectionListener, "Cancel");
    }

    public void showTextProviderDialog(String inputLabel, String base, int inputType, final StringSelectionListener stringSelectionListener, String cancelButton) {

        showTextProviderDialog(inputLabel, base, inputType, stringSelectionListener, "OK", cancelButton);
    }

    /**
     * Builds a one-field prompt; the result is delivered as the typed text or as a cancel.
     */
    public void showTextProviderDialog(final String inputLabel, final String base, final int inputType, final StringSelectionListener stringSelectionListener, String okButton, String cancelButton) {
        /*
         * this prompts the user for a single text value
         * an empty value reopens the dialog
         */

        LayoutInflater li = LayoutInflater.from(this);

        View promptsView = li.inflate(R.layout.reason_provider, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final TextInputLayout wrap = (TextInputLayout) promptsView.findViewById(R.id.wrap);
        final EditText text = (EditText) promptsView.findViewById(R.id.text);

        // Prefills the field and selects all of it, so typing replaces the initial value.
        text.setText(base);
        text.setSelectAllOnFocus(true);
        text.setInputType(inputType);
        // The text is masked only when inputType equals the password variation exactly.
        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            //hide
            text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        wrap.setHint(inputLabel);

        alertDialogBuilder.setView(promptsView)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepts any text of at least one character.
                        if (text.getText().toString().length() >= 1) {

                            closeKeyboard(promptsView);
                            text.clearFocus();
                            // Closes the keyboard, dismisses the dialog, then hands over the text.
                            textProviderDialog.dismiss();
                            stringSelectionListener.onSelection(text.getText().toString());

                        } else {
                            // The reopened dialog uses the four-argument overload, so custom OK
                            // and Cancel labels revert to "OK" and "Cancel".
                            showTextProviderDialog(inputLabel, base, inputType, stringSelectionListener);
                        }

                    }
                })
                .setNegativeButton(cancelButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                closeKeyboard(promptsView);
                                text.clearFocus();
                                textProviderDialog.dismiss();
                                stringSelectionListener.onCancel();
                            }
                        });

        // create alert dialog
        textProviderDialog = alertDialogBuilder.create();
        try {
            textProviderDialog.show();

            // These flags are set after show(), so back presses and outside taps are ignored while
            // the dialog is up.
            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);
        } catch (Exception e) {

        }

        openKeyboard();
    }


    public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard on so the user can type straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    void saveOnlineSession(String token) {
        // Session token stored under its own key, separate from the login data.
        global.saverec("onlinesss", token);
    }

    String getOnlineSessionToken() {
        return global.readrec("onlinesss");
    }

    public void closeKeyboard(View view) {

        // First hides the keyboard for whatever currently has focus.
        View view2 = this.getCurrentFocus();
        if (view2 != null) {
            view2.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
        }

        // Then hides it for the given view's window, trying both a normal hide and an
        // implicit-only hide.
        if (view != null) {

            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


            InputMethodManager keyboard = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A final toggle hides any keyboard that was shown implicitly.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    public void showDoubleTextProviderDialog(String firstInputLabel, String secondInputLabel, String firstBase, String secondBase, int firstInputNature, int secondInputNature, DoubleStringSelectionListener doubleStringSelectionListener) {
        // Two-field form: a null third label leaves the third field hidden, and a third-field type
        // of 0 is never treated as a password.
        showMultipleTextProviderDialog(firstInputLabel, secondInputLabel, null, firstBase, secondBase, null, firstInputNature, secondInputNature, 0, doubleStringSelectionListener);
    }

    public void showMultipleTextProviderDialog(String firstInputLabel, String secondInputLabel, String thirdInputLabel, String firstBase, String secondBase, String thirdBase, int firstInputNature, int secondInputNature, int thirdInputNature, DoubleStringSelectionListener onDoubleStringSelectionListener) {
        // Default labels are used when okButton and cancelButton are null.
        showMultipleTextProviderDialog(firstInputLabel, secondInputLabel, thirdInputLabel, firstBase, secondBase, thirdBase, firstInputNature, secondInputNature, thirdInputNature, null, null, onDoubleStringSelectionListener);
    }

    public void showMultipleTextProviderDialog(String firstInputLabel, String secondInputLabel, String thirdInputLabel, String firstBase, String secondBase, String thirdBase, int firstInputNature, int secondInputNature, int thridInputNature, String okButton, String cancelButton, DoubleStringSelectionListener doubleStringSelectionListener) {
        showMultipleTextProviderDialog(firstInputLabel, secondInputLabel, thirdInputLabel, firstBase, secondBase, thirdBase, firstInputNature, secondInputNature, thridInputNature, okButton, cancelButton, doubleStringSelectionListener, false);
    }

    public void showMultipleTextProviderDialog(String firstInputLabel, String secondInputLabel, String thirdInputLabel, String firstBase, String secondBase, String thirdBase, int firstInputNature, int secondInputNature, int thridInputNature, String okButton, String cancelButton, DoubleStringSelectionListener doubleStringSelectionListener, boolean showThirdButton) {

        showMultipleTextProviderDialog(firstInputLabel, secondInputLabel, thirdInputLabel, firstBase, secondBase, thirdBase, firstInputNature, secondInputNature, thridInputNature, okButton, cancelButton, doubleStringSelectionListener, showThirdButton, false, null);
    }

    /**
     * Shows two or three text fields and returns all three strings on OK; unlike the one-field
     * prompt, empty input is accepted.
     */
    public void showMultipleTextProviderDialog(String firstInputLabel, String secondInputLabel, String thirdInputLabel, String firstBase, String secondBase, String thirdBase, int firstInputNature, int secondInputNature, int thridInputNature, String okButton, String cancelButton, DoubleStringSelectionListener doubleStringSelectionListener, boolean showThirdButton, boolean showForgotPasswordLink, OnActionCompleteListener onActionCompleteListener) {

        LayoutInflater li = LayoutInflater.from(this);

        View promptsView = li.inflate(R.layout.double_text_provider, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final TextInputLayout wrap = (TextInputLayout) promptsView.findViewById(R.id.wrap);
        final EditText text = (EditText) promptsView.findViewById(R.id.text);

        final TextInputLayout wrap2 = (TextInputLayout) promptsView.findViewById(R.id.wrap2);
        final EditText text2 = (EditText) promptsView.findViewById(R.id.text2);

        final TextInputLayout wrap3 = (TextInputLayout) promptsView.findViewById(R.id.wrap3);
        final EditText text3 = (EditText) promptsView.findViewById(R.id.text3);

        text.setText(firstBase);
        text.setSelectAllOnFocus(true);
        text.setInputType(firstInputNature);
        wrap.setHint(firstInputLabel);

        text2.setText(secondBase);
        text2.setSelectAllOnFocus(true);
        text2.setInputType(secondInputNature);
        wrap2.setHint(secondInputLabel);


        // The forgot-password link is shown only on request and calls the listener with null; any
        // exception from that call is ignored.
        if (showForgotPasswordLink) {

            promptsView.findViewById(R.id.forgotpassword).setVisibility(View.VISIBLE);

            promptsView.findViewById(R.id.forgotpassword).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        onActionCompleteListener.onComplete(null);
                    } catch (Exception e) {

                    }
                }
            });
        }


        // The third field appears only when it has a label; otherwise its text, usually empty, is
        // still passed back on OK.
        if (thirdInputLabel != null) {

            wrap3.setVisibility(View.VISIBLE);

            text3.setText(thirdBase);
            text3.setSelectAllOnFocus(true);
            text3.setInputType(thridInputNature);
            wrap3.setHint(thirdInputLabel);

        }

        // Each field is masked only when its type equals the password variation exactly.
        if (firstInputNature == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            //hide
            text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (secondInputNature == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            //hide
            text2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (thridInputNature == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            //hide
            text3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        alertDialogBuilder.setView(promptsView).setPositiveButton(okButton == null ? "OK" : okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                textProviderDialog.dismiss();
                // All three values are passed in field order.
                doubleStringSelectionListener.onSelection(text.getText().toString(), text2.getText().toString(), text3.getText().toString());

            }
        }).setNegativeButton(cancelButton == null ? "Cancel" : cancelButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        textProviderDialog.dismiss();
                        doubleStringSelectionListener.onCancel();
                    }
                });

        // The optional neutral "Cancel" button has an empty handler, so it closes the dialog
        // without calling onCancel.
        if (showThirdButton) {
            alertDialogBuilder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        // create alert dialog
        textProviderDialog = alertDialogBuilder.create();
        try {
            textProviderDialog.show();

            textProviderDialog.setCanceledOnTouchOutside(false);
            textProviderDialog.setCancelable(false);

        } catch (Exception e) {

        }
    }

    /**
     * Draws the drawable into a bitmap, crops a centred square and returns it with a radius of
     * half its side, which makes it round.
     */
    private Drawable getRoundedBitmap(Drawable drawable) {

        Bitmap bitmap;

        // Drawables without an intrinsic size, such as plain colours, are drawn into a single 1x1
        // pixel.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {

            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // Crops the centred square: for 200x100, the x offset is 200/2 - 100/2 = 50, giving a
        // 100x100 square that starts at (50, 0).
        if (bitmap.getWidth() >= bitmap.getHeight()) {

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );

        } else {

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }

        final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
        // A radius of half the side turns the square into a circle; for a 100-pixel side the
        // radius is 50.
        roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() / 2);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;

    }

    public void showBottomSheet(String sheetTitle, ArrayList<DynamicMenuButton> dynamicMenuButtons, int image) {

        // The title and icon come from a drawable resource; the menu is built from dynamic_menu
        // and then filled by showSheet.
        BottomSheet bottomSheet = new BottomSheet.Builder(this).title(sheetTitle).icon(image).sheet(R.menu.dynamic_menu).build();
        showSheet(bottomSheet, dynamicMenuButtons);


    }

    public void showBottomSheet(String sheetTitle, ArrayList<DynamicMenuButton> dynamicMenuButtons, Drawable drawable) {

        final BottomSheet bottomSheet;

        // With no drawable, the sheet is shown with neither title nor icon.
        if (drawable == null) {

            bottomSheet = new BottomSheet.Builder(this).sheet(R.menu.dynamic_menu).build();

        } else {

            bottomSheet = new BottomSheet.Builder(this).title(sheetTitle).icon(getRoundedBitmap(drawable)).sheet(R.menu.dynamic_menu).build();

        }
        showSheet(bottomSheet, dynamicMenuButtons);
    }

    /**
     * Appends one menu item per button in list order, so item i and buttons.get(i) always refer to
     * the same entry.
     */
    private void showSheet(final BottomSheet bottomSheet, final ArrayList<DynamicMenuButton> buttons) {

        for (DynamicMenuButton button : buttons) {
            bottomSheet.getMenu().add(button.getTitle());

        }


        for (int i = 0; i < bottomSheet.getMenu().size(); i++) {

            DynamicMenuButton button = buttons.get(i);
            // An image value of 0 means the button has no icon.
            if (button.getImage() != 0) {
                bottomSheet.getMenu().getItem(i).setIcon(button.getImage());

            }
        }

        final Menu menu = bottomSheet.getMenu();
        for (int i = 0; i < buttons.size(); i++) {

            final int finalI = i;
            menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A click runs the button's own action and reports it as handled.
                    buttons.get(finalI).getOnClickListener().onItemClicked();
                    return true;
                }
            });
        }

        bottomSheet.show();
    }

    public void addItemsOnSpinner(Spinner spinner, String list[]) {
        // Selects the first item by default.
        addItemsOnSpinner(spinner, list, 0);
    }

    public void addItemsOnSpinner(Spinner spinner, String list[], int defaultIndex) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.isEnabled();
            spinner.setAdapter(dataAdapter);

            // The default is applied only if it is a valid index; any error while setting the
            // adapter is ignored.
            if (list.length > defaultIndex) {

                spinner.setSelection(defaultIndex);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the index of the first entry that equals the trimmed item (ignoring case) or
     * contains it (case-sensitive). For example, " nan " becomes "nan" and matches index 1 in
     * {"Apple", "Banana"}.
     */
    public static int findInArray(String[] arr, String item) {
        int m = 0;

        item = item.trim();

        for (int counter = 0; counter < arr.length; counter++) {
            if (arr[counter].equalsIgnoreCase(item) || arr[counter].contains(item)) {
                return counter;
            }
        }
        // 0 is also returned when nothing matches, so a miss looks the same as a match at index 0.
        return m;
    }

    public void Login(String phone, String password, final LoginListener listener, boolean showProgress) {

        Log.d("afsfasfasfasdf", "logged in seccsfully ooo 111");

        // With an empty password, a toast is shown and the listener is never called.
        if (password.length() < 1) {
            toast("No password provided for " + phone);
        } else {
            Log.d("afsfasfasfasdf", "logged in seccsfully ooo 222");
            InternetReader loginreader = new InternetReader(this);
            loginreader.setUrl("schoolfunctions.php?login=true");
            loginreader.addParams("phone", phone);
            loginreader.addParams("password", password);
            loginreader.addParams("email", phone);
            loginreader.addParams("password", password);
            loginreader.addParams("version", String.valueOf(getVersionCode()));
            loginreader.addParams("loadgroups", "true");
            loginreader.addParams("small", "true");
            loginreader.addParams("savesession", "true");
            loginreader.setShowProgress(showProgress);
            loginreader.setProgressMessage("Loading account details");
            loginreader.setOnInternetCompleteListener(result -> {

                Log.d("afsfasfasfasdf", "logged in seccsfully ooo " + result);
                // A response counts as a successful login only if it contains the text
                // "firstname"; anything else is passed to onFail as the reason.
                if (result.contains("firstname")) {
                    // Stores the raw response with the credentials, so the no-argument Login can
                    // sign in again later.
                    global.saverec("login", result);
                    global.saverec("phone", phone);
                    global.saverec("password", password);

                    // Rebuilds the shared user from the stored response and saves the session
                    // token.
                    currentUser = new User().fromString(global.readrec("login"));
                    setCurrentUser(currentUser);

                    saveOnlineSession(global.getSessionToken());
                    setMyAccountSingleton(currentUser);

                    Log.d("fgfgfgfgf", "logged in seccsfully");

                    // onLoggedIn runs on the UI thread; onFail below is called without this hop.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listener.onLoggedIn();

                        }
                    });
                } else {


                    Log.d("afsfasfasfasdf", "setting login  " + result);

                    listener.onFail(result);
                }

            });

            loginreader.setOnErrorListener(message -> {
                // Connection errors are reported with a fixed message instead of the reader's
                // text.
                listener.onFail("Could not connect");
            });
            loginreader.start();
        }
    }


    public void setMyAccountSingleton(User user) {
        // Writes the same static field as setCurrentUser.
        this.currentUser = user;
    }

    public void Login(final LoginListener listener, boolean showProgress) {
        // Signs in again with the credentials stored by the last successful login.
        String phone = global.readrec("phone");
        String password = global.readrec("password");

        Login(phone, password, listener, showProgress);


    }


    public void LoginToKlacify(final String phone, final String password, final LoginListener listener, final boolean showProgress, final String orgid, boolean saveSession) {

        // No account update is requested.
        LoginToKlacify(phone, password, listener, showProgress, orgid, null, null, saveSession);

    }

    public void LoginToKlacify(final String phone, final String password, final LoginListener listener, final boolean showProgress, final String orgid, String newPassword, String newEmail, boolean saveSession) {
        LoginToKlacify(phone, password, listener, showProgress, orgid, newPassword, newEmail, saveSession, false, null);

    }

    /**
     * orgid must not be null; an empty orgid sends no org_id.
     */
    public void LoginToKlacify(final String phone, final String password, final LoginListener listener, final boolean showProgress, final String orgid, String newPassword, String newEmail, boolean saveSession, boolean returnString, final OnActionCompleteListener onActionCompleteListener) {


        InternetReader loginreader = new InternetReader(this);
        loginreader.setKlacifyFunctionUrl("login=true");
        loginreader.addParams("email", phone);
        loginreader.addParams("phone", phone);
        loginreader.addParams("password", password);

        loginreader.addParams("diction_app", password);
        loginreader.addParams("app_id", "2");
        loginreader.setOverrideAppID(true);
        loginreader.addParams("savesession", String.valueOf(saveSession));

        if (!orgid.equalsIgnoreCase("")) {
            loginreader.addParams("org_id", orgid);
        }

        // When newEmail is given, the request also updates the account's email and password.
        if (newEmail != null) {
            loginreader.addParams("updateoldaccount", "true");
            loginreader.addParams("newpassword", newPassword);
            loginreader.addParams("newemail", newEmail);
        }

        Log.d("asdlkjasldfjkasdfas", phone + ">>>" + orgid);

        loginreader.setShowProgress(showProgress);
        loginreader.setProgressMessage("Loading account details");
        loginreader.setOnInternetCompleteListener(result -> {

            // Success is detected the same way as in Login, by the "firstname" text in the
            // response.
            if (result.contains("firstname")) {

                // Caller wants the raw response: it is passed on and nothing is stored.
                if (returnString) {
                    onActionCompleteListener.onComplete(result);
                    listener.onLoggedIn();
                    return;
                }

                // Stores the response under both "login" and "klacify_login"; cached users that
                // are already logged in are not reloaded from these keys here.
                global.saverec("login", result);
                global.saverec("phone", phone);
                global.saverec("password", password);

                global.saverec("klacify_login", result);
                listener.onLoggedIn();

            } else {
                listener.onFail(result);
                Log.d("asdfalsdkfjlasdfas", "you've been logged out " + phone + ">>>>" + orgid + ">>>>");
            }

        });

        loginreader.setOnErrorListener(message -> {
            listener.onFail("Could not connect");
        });
        loginreader.start();

    }

    public void LoginToKlacify(LoginListener listener, boolean showProgress) {
        String phone = global.readrec("phone");
        String password = global.readrec("password");

        // Uses the stored credentials and the organization of the current Klacify account, and
        // asks the server to save the session.
        LoginToKlacify(phone, password, listener, showProgress, getMyKlacifyAccountSingleton().getOrganizationID(), true);
    }

    public void LoginToKlacify(LoginListener listener) {
        // Shows progress by default.
        LoginToKlacify(listener, true);
    }

    @Override
    public void playAudioFromActivity(Post post, String url, SeekBar seekBar, boolean isFromList) {

    }

    @Override
    public void playAudioFromActivity(Post post, String url, boolean isFromList) {

    }

    @Override
    public void playAudioFromActivity(Post post, String url, SeekBar seekBar, boolean isFromList, boolean isPlay, OnActionCompleteListener onActionCompleteListener) {

    }

    @Override
    public void publishMediaProgress(int progress) {

    }

    @Override
    public boolean hasAudioPlayer() {
        // This base screen reports that it has no audio player.
        return false;
    }

    @Override
    public void refreshUI() {
    }

    public void openWebsite(String url) {

        String link = url;
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            link = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    public int getRealColor(int color) {
        // Resolves a colour resource id to its colour value for the current theme.
        return ContextCompat.getColor(this, color);
    }

    public void refreshActivity(){

        // Restarts this screen with its original intent and with transitions turned off on both
        // exit and entry.
        Intent intent = getIntent();
        overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0,0);
        startActivity(intent);

    }

    public String getActivityName(){
        return this.getClass().getSimpleName();
    }

    public void saveSettings(String key, String val) {
        // Keys combine screen class, user id and key; for example, screen "Home", user "7" and key
        // "sort" give "Home_7_sort", so each screen and user keeps separate values.
        global.saverec(getActivityName() + "_" + currentUser.getId() + "_" + key, val);
    }

    public String getSettings(String key) {
        return getSettings(key, "");
    }

    public String getSettings(String key, String defaultValue) {
        // Reads the same key form as saveSettings, returning defaultValue when nothing is stored.
        return global.readrec(getActivityName() + "_" + currentUser.getId() + "_" + key, defaultValue);
    }

    public void getStringFromNet(String urlPart, boolean showProgress, String progressMessage, final OnActionCompleteListener onActionCompleteListener) {
        // Treats urlPart as relative to the reader's base URL.
        getStringFromNet(urlPart, false, showProgress, progressMessage, onActionCompleteListener);
    }

    public void getStringFromNet(String urlPart, boolean isFullUrl, boolean showProgress, String progressMessage, final OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setOnInternetCompleteListener(result -> {

            // The raw response text is passed on unchanged.
            onActionCompleteListener.onComplete(result);
        });
        internetReader.setOnErrorListener(message -> {

            // With progress shown, an error becomes an alert and the listener is not called;
            // without progress, the listener receives null.
            if (showProgress) {

                showAlert(message);
            } else {

                onActionCompleteListener.onComplete(null);
            }
        });

        // Replaces all request parameters with just the current user's id.
        Map<String, String> params = new HashMap<>();
        params.put("userid", getCurrentUser().getId());
        internetReader.setParams(params);
        if (isFullUrl) {

            internetReader.setFullUrl(urlPart);
        } else {

            internetReader.setUrl(urlPart);
        }
        internetReader.setProgressMessage(progressMessage);
        internetReader.setShowProgress(showProgress);
        internetReader.start();
    }

    public String readFileFromRaw(int id) {

        InputStream inputStream = getResources().openRawResource(id);

        // Reads the whole raw resource as text.
        return Input2string(new InputStreamReader(inputStream));
    }

    public static String Input2string(InputStreamReader streamReader) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            int i;
            // Reads one character at a time until end of stream, then closes the reader.
            while ((i = streamReader.read()) != -1) {
                stringBuffer.append((char) i);
            }
            streamReader.close();
            return (stringBuffer.toString());
        } catch (Exception e) {
            // On failure, returns a string that starts with "error in convert" instead of
            // throwing, so callers get a String either way.
            return ("error in convert " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the options menu on every resume.
        this.invalidateOptionsMenu();

        // Makes this screen the current instance again when it returns to the front.
        managedActivity = this;

        // Checks for a crash record through ExceptionHelper each time this screen resumes.
        ExceptionHelper.checkForCrash(ManagedActivity.this);
    }

    public boolean isHigherthanVersion4() {
        // Strict comparison: SDK 22 and above return true, SDK 21 returns false.
        if (Build.VERSION.SDK_INT > MINIMUM_VERSION) {
            return true;
        }
        return false;
    }

    public void loadTheme() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The action bar gets a fixed hex colour; a screen without an action bar
                    // throws here, and that is ignored.
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0086c2")));
                } catch (Exception e) {

                }
                try {
                    if (isHigherthanVersion4()) {
                        // The status bar gets a darker shade of the same colour, only where the
                        // SDK is above 21 and at least Lollipop.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.d("adflajdlfkasjdfasdfasd", getDarkerColor("#0086c2"));
                            getWindow().setStatusBarColor(Color.parseColor(getDarkerColor("#0086c2")));
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    public static String getDarkerColor(String coloHex) {

        // Converts to HSV and scales the value (brightness) by 0.8, leaving hue and saturation
        // unchanged.
        int color = Color.parseColor(coloHex);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hsv[2] = hsv[2] * 0.8f;

        int rgb = Color.HSVToColor(hsv);

        // mask the alpha bits
        rgb &= 0xFFFFFF;
        // add a desired alpha
        int newColor = 0x0 | rgb;

        return String.format("#%06X", newColor);

    }

    /**
     * Same darkening as the string overload, starting from a colour int.
     */
    public static String getDarkerColor(int oldColor) {

        float[] hsv = new float[3];
        Color.colorToHSV(oldColor, hsv);

        hsv[2] = hsv[2] * 0.8f;

        int rgb = Color.HSVToColor(hsv);

        // mask the alpha bits
        rgb &= 0xFFFFFF;
        // add a desired alpha
        int newColor = 0x0 | rgb;

        return String.format("#%06X", newColor);

    }

    public void shareApp() {

        // Shares the app name with the store listing link.
        shareEverywhere("Download " + this.getString(R.string.app_name) + " App. I'm sure you will love it. " + this.getDownloadPath());
    }

    public void shareEverywhere(String text) {

        // Plain-text send intent handled by the system; with no matching app, startActivity would
        // throw.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void resizeImage(ImageView pic, int proportion) {
        ViewGroup.LayoutParams params1;
        params1 = pic.getLayoutParams();
        // Sets the height to half the screen height and the width to the screen width divided by
        // proportion; for example, 1080 wide with proportion 3 gives 360.
        params1.height = managedActivity.getHeight() / 2;
        params1.width = (managedActivity.getWidth()) / proportion;

        pic.setLayoutParams(params1);

    }

    public void call(final String phone) {
        // A blank number shows a toast and returns before any prompt.
        if (phone.trim().length() < 1) {
            toast("This contact has no phone number yet");
            return;
        }


        this.showAlert("Would you like to call " + phone, new OnAlertButtonClickListener() {

            @Override
            public void onSelect() {

                // Asks for confirmation first, then the call permission, then places the call
                // directly with ACTION_CALL.
                Permissions.check(ManagedActivity.getInstance()/*context*/, Manifest.permission.CALL_PHONE/*permission*/, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {

                        Uri number = Uri.parse("tel:" + phone);
                        Intent dial = new Intent(Intent.ACTION_CALL, number);


                        // Checked again just before the call; if the permission is not granted, no
                        // call is made.
                        if (ActivityCompat.checkSelfPermission(ManagedActivity.this,
                                Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }

                        startActivity(dial);
                    }
                });


            }

            @Override
            public void onCancel() {

            }
        }, "Call", "Cancel");


    }

    /**
     * Enqueues a DownloadManager job into a public external directory and calls the listener with
     * the target file when that job completes successfully.
     */
    public void startFileDownload(String uri, String name, String desc, final String path, final String filename, final OnActionCompleteListener onActionCompleteListener, boolean showInDownloadList, boolean overwriteExistingFile) {

        downloadManager = (DownloadManager) managedActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(uri);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);


        request.setTitle(name);
        request.setDescription(desc);

        /*
         * Check path and create directory if not available
         */
        File dir = new File(path);
        // Creates the directory named by path when it is missing or when a non-directory is found
        // there.
        if (!dir.exists() || (dir.exists() && !dir.isDirectory())) {

            new File(path).mkdirs();
        }

        File file = new File(Environment.getExternalStoragePublicDirectory(path), filename);
        request.setDestinationInExternalPublicDir(path, filename);


        // An existing file is either returned at once without downloading or deleted so it can be
        // replaced.
        if (file.exists()) {
            if (!overwriteExistingFile) {

                onActionCompleteListener.onComplete(file);
                return;

            } else {
                file.delete();
            }
        }

        managedActivity.toast("Downloading File");

        request.setVisibleInDownloadsUi(true);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // Records the new job id, then drops the receivers of any earlier job, so only this job is
        // followed.
        myDownloadReference = downloadManager.enqueue(request);
        unregisterDownloadReceivers();


        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        receiverNotificationClicked = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extraId = DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS;
                long[] references = intent.getLongArrayExtra(extraId);
                // Clicked notifications are matched by id, but no action is taken for them.
                for (long reference : references) {
                    if (reference == myDownloadReference) {
                        // notification clicks need no action
                    }
                }
            }
        };

        registerReceiver(receiverNotificationClicked, filter);


        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiverDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Broadcasts for other downloads are ignored.
                if (myDownloadReference == reference) {

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(reference);
                    Cursor c = downloadManager.query(query);
                    // Reads the status of this job from the DownloadManager's records.
                    c.moveToFirst();

                    // column for download  status
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);


                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:

                            managedActivity.toast("Download Complete");


                            // Passes the local target file, not the download URI.
                            onActionCompleteListener.onComplete(file);


                            break;

                        case DownloadManager.STATUS_FAILED:

                            managedActivity.toast("Download failed.");
                    }

                }

            }
        };

        try {

            // If registration fails, the error is ignored and completion of this download is not
            // reported.
            registerReceiver(receiverDownloadComplete, intentFilter);
        } catch (Exception e) {

        }


    }

    // Only the latest download is followed (myDownloadReference), so the receivers of an earlier one go.
    private void unregisterDownloadReceivers() {
        // Ignores the error thrown when a receiver is missing or already unregistered.
        try {
            unregisterReceiver(receiverNotificationClicked);
            unregisterReceiver(receiverDownloadComplete);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a one-item playlist and plays it in the given player view.
     */
    public void playAudio(String url, String title, final JcPlayerView jcPlayerView, boolean isLocal, JcPlayerView.JcPlayerViewStatusListener jcPlayerViewStatusListener) {

        Log.d("xxxxxxxxxxxxxxx", "about to play-->" + url + ">>>>" + isLocal);
        // An empty URL shows a generic toast and plays nothing.
        if (url.length() < 1) {
            managedActivity.toast("Something went wrong");
            return;
        }

        ArrayList<JcAudio> list = new ArrayList<>();
        try {
            // Any earlier playback in this view is stopped first.
            jcPlayerView.stopPlayBack();
        } catch (Exception e) {

        }
        // isLocal selects whether the playlist item is built from a file path or from a URL.
        if (isLocal) {
            list.add(JcAudio.createFromFilePath(title, url));
        } else {
            list.add(JcAudio.createFromURL(title, url));
        }
        jcPlayerView.initPlaylist(list);

        if (jcPlayerViewStatusListener == null) {
            // When no listener is given, a default one stops playback once the audio completes.
            jcPlayerViewStatusListener = new JcPlayerView.JcPlayerViewStatusListener() {
                @Override
                public void onCompletedAudioStatus(JcStatus jcStatus) {

                    jcPlayerView.stopPlayBack();
                }

                @Override
                public void onContinueAudioStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPausedStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPlayingStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPreparedAudioStatus(JcStatus jcStatus) {

                }

                @Override
                public void onTimeChangedStatus(JcStatus jcStatus) {

                }
            };
        }

        if (jcPlayerViewStatusListener != null) {
            jcPlayerView.registerStatusListener(jcPlayerViewStatusListener);
        }

        // Shows a playback notification with the default logo, then starts the single playlist
        // item.
        jcPlayerView.createNotification(R.drawable.def_logo);
        jcPlayerView.playAudio(jcPlayerView.getMyPlaylist().get(0));
    }

    public void getAdminPermission(final PermissionRequestListener permissionRequestListener) {

        // Prompts for a masked password and compares it with global.ADMIN_PASSWORD for exact
        // equality.
        showTextProviderDialog("Enter admin password", "", InputType.TYPE_TEXT_VARIATION_PASSWORD, new StringSelectionListener() {
            @Override
            public void onSelection(String selectedString) {

                if (selectedString.equals(global.ADMIN_PASSWORD)) {

                    permissionRequestListener.onGranted();
                } else {

                    // A wrong entry calls onDenied and then shows an alert; cancelling calls
                    // onDenied with no alert.
                    permissionRequestListener.onDenied();
                    showAlert("You entered an incorrect password");
                }
            }

            @Override
            public void onCancel() {
                permissionRequestListener.onDenied();
            }
        }, "PROCEED", "CANCEL");

    }

    public void getAudioRecordingPermission(PermissionRequestListener permissionRequestListener) {
        // Recording needs the microphone plus the same storage and camera permissions as the file
        // picker, and network state access.
        getFilePickerPermission(permissionRequestListener, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
    }

    public void showSong(final Song song) {
        LayoutInflater li = LayoutInflater.from(this.managedActivity);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.managedActivity);
        View promptsView = li.inflate(R.layout.popup_layout, null);
        TextView topic = (TextView) promptsView.findViewById(R.id.topic);
        JcPlayerView jcPlayerView = (JcPlayerView) promptsView.findViewById(R.id.jcplayer);

        // Each voice part button plays that part through the player embedded in this popup.
        promptsView.findViewById(R.id.play_Bass).setOnClickListener((v) -> {
            song.playBass(managedActivity, jcPlayerView);
        });
        promptsView.findViewById(R.id.play_Tenor).setOnClickListener((v) -> {
            song.playTenor(managedActivity, jcPlayerView);
        });
        promptsView.findViewById(R.id.play_Alto).setOnClickListener((v) -> {
            song.playAlto(managedActivity, jcPlayerView);
        });
        promptsView.findViewById(R.id.play_Soprano).setOnClickListener((v) -> {
            song.playSoprano(managedActivity, jcPlayerView);
        });

        topic.setText(song.getTitle());

        alertDialogBuilder.setView(promptsView).setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses through the field, which holds the dialog most recently shown by
                // showSong.
                textProviderDialog2.dismiss();
            }
        });

        // create alert dialog
        textProviderDialog2 = alertDialogBuilder.create();
        try {
            textProviderDialog2.show();

            // Back presses and outside taps are ignored, so CLOSE is the only way out.
            textProviderDialog2.setCanceledOnTouchOutside(false);
            textProviderDialog2.setCancelable(false);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sound player and progress loop, detaches the download receivers and cancels
        // the scan timer, so no callbacks outlive the screen.
        stopPlayer();
        unregisterDownloadReceivers();
        scanHandler.removeCallbacksAndMessages(null);
    }

    public void checkExpiration(boolean showProgress, final OnActionCompleteListener onActionCompleteListener) {

        // Demo accounts skip the server check and pass at once.
        if (getMyAccountSingleton().isDemoAccount()) {
            onActionCompleteListener.onComplete("");
            return;
        }

        InternetReader internetReader = new InternetReader(managedActivity);

        internetReader.setUrl("newfunctions.php?getsubscriptiondays=true");

        Map<String, String> params = new HashMap<>();
        params.put("myid", managedActivity.getMyAccountSingleton().getId());
        internetReader.setParams(params);

        internetReader.setOnInternetCompleteListener(result -> {

            // The server returns days remaining; zero or less marks the subscription as expired,
            // and the raw answer is also stored under "expiration_days".
            int daysRemaining = Global.getIntegerValue(result);

            global.hasExpired = (daysRemaining <= 0);
            global.isExpirationChecked = true;
            global.saverec("expiration_days", result);
            processExpiration(onActionCompleteListener);

        });
        internetReader.setShowProgress(showProgress);
        internetReader.setOnErrorListener(message -> {
            // On a connection error the user only sees a toast; the listener is not called.
            managedActivity.toast("Could not connect");
        });
        internetReader.setProgressMessage("Checking app status");
        internetReader.start();

    }

    public void getAccountNumbers(final OnActionCompleteListener onActionCompleteListener) {

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("newfunctions.php?getaccountnumbers=true");
        // Requests the payment details for the current school's fixed id.
        internetReader.addParams("schoolid", getCurrentSchoolSingleton().getFixedId(getInstance()));

        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading payment details");
        internetReader.setOnInternetCompleteListener(result -> {

            onActionCompleteListener.onComplete(result);

        });
        // On failure a toast is shown and the listener is not called.
        internetReader.setOnErrorListener(message -> {
            toast("Could not connect");
        });
        internetReader.start();

    }

    private void processExpiration(final OnActionCompleteListener onActionCompleteListener) {

        // Reads the flag set by checkExpiration; when expired, the listener is not called and the
        // user is offered the subscription page.
        if (!global.hasExpired) {
            onActionCompleteListener.onComplete("");

        } else {
            // premium has expired
            managedActivity.showAlert("Your subscription to " + this.getString(R.string.app_name) + " has expired", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    managedActivity.startActivity(SubscriptionActivityPage.class);
                }

                @Override
                public void onCancel() {

                }
            }, "SUBSCRIBE NOW", "CANCEL");
        }
    }


    public void viewImage(String path) {
        // Shows the short name, no loading image and no dismiss callback.
        viewImage(path, false);
    }

    public void viewImage(String path, boolean showFullName) {
        viewImage(path, showFullName, 0, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object result) {

            }
        });
    }

    public void viewImage(String path, boolean showFullName, int loadingRes, OnActionCompleteListener onActionCompleteListener) {

        Log.d("aslkdjalksfja", "image url is " + path);
        // An empty path or invalid URL returns silently, without calling the listener.
        if (path.isEmpty()) {

            return;
        }

        if (!ImageUtils.isValidUrl(path)) {

            return;
        }

        DialogImageViewer dim = new DialogImageViewer(this, path, showFullName, loadingRes);
        // The listener fires when the viewer is dismissed, with an empty string.
        dim.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onActionCompleteListener.onComplete("");
            }
        });
        dim.show();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Downloads one URL into downloadPath behind a horizontal progress dialog, then reports
     * success or failure on the UI thread.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        OnActionCompleteListener onActionCompleteListener;
        File downloadPath;

        public DownloadFileFromURL(File downloadPath, OnActionCompleteListener onActionCompleteListener) {
            this.downloadPath = downloadPath;
            this.onActionCompleteListener = onActionCompleteListener;
        }

        @Override
        protected void onPreExecute() {

            // Creates the parent folders before the download starts.
            if (!downloadPath.getParentFile().exists()) {

                downloadPath.getParentFile().mkdirs();
            }
            // The progress dialog runs from 0 to 100; it can be cancelled with back but not by
            // tapping outside.
            pDialog = new ProgressDialog(managedActivity.getInstance());
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // An existing file counts as done, so cached files are never downloaded again.
            if (downloadPath.exists()) {
                return "OK";
            }
            int count;
            // Writes to a ".tmp" sibling and renames it at the end, so a half-written file never
            // sits at the final path.
            String dpath = downloadPath.getAbsolutePath() + ".tmp";
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // Connects once to read the content length; the data itself is read from a second
                // stream opened with openStream.
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                File apkStorage = new File(dpath);
                if (!apkStorage.exists()) {
                    apkStorage.createNewFile();
                }

                // Output stream to write file
                OutputStream output = new FileOutputStream(dpath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }


                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                apkStorage = new File(dpath);

                // Moves the finished temporary file to its final name.
                apkStorage.renameTo(new File(downloadPath.getAbsolutePath()));

                return "OK";

            } catch (Exception e) {
                System.out.println("Errorxx: " + e.toString() + " " + dpath);
            }

            // null tells onPostExecute that the download failed.
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Success calls the listener with an empty string; failure shows an alert, and the
            // listener is not called.
            if (file_url != null) {

                onActionCompleteListener.onComplete("");
            } else {

                showAlert("Could not download file. Try again.");
            }
            pDialog.dismiss();

        }

    }

    public void selectStorageAndOpen(boolean multipleImages, OnActionCompleteListener onActionCompleteListener) {
        // No extension filter: any file type is accepted.
        selectStorageAndOpen(null, multipleImages, onActionCompleteListener);
    }

    /**
     * Lets the user pick one file with the platform's document picker and hands it to the listener as an Attachment;
     * a file whose extension is not among allowedExtensions (when given) is refused with a toast.
     */
    public void selectStorageAndOpen(String[] allowedExtensions, boolean multipleImages, OnActionCompleteListener onActionCompleteListener) {
        // Passing false stops chosen images from going to the cropper, so every choice comes back
        // here directly.
        selectFileFromPhone(attachment -> {
            // Falls back to the file name from the path when the content resolver gave no name,
            // and guesses the type again from it.
            if (attachment.getName().isEmpty() && attachment.getFilePath() != null) {
                attachment.setName(new File(attachment.getFilePath()).getName());
                attachment.guessFileTypeFromName(attachment.getName());
            }
            // The check compares Attachment.extensionOf against the allowed list for exact
            // equality, so the allowed entries must use the same form that method returns.
            if (allowedExtensions != null && !Arrays.asList(allowedExtensions).contains(Attachment.extensionOf(attachment.getName()))) {
                toast("Please select a " + TextUtils.join(", ", allowedExtensions) + " file");
            } else {
                onActionCompleteListener.onComplete(attachment);
            }
        }, false);
    }

    @Override
    public void onFirebaseMessageReceived(Message message) {

        // Every received message goes through the same filtering as processFirebaseMessage.
        processFirebaseMessage(message);
    }

    public void processFirebaseMessage(Message message) {

        try {

            // Group messages are matched on the sender id, direct messages on the message's user
            // id; a message from the signed-in user causes no notification.
            if (message.getIsGroup()) {


                // this is a group message
                if (!message.getSenderId().equalsIgnoreCase(getMyAccountSingleton().getId())) {

                    showMessageNotification(message);
                }

            } else {

                if (message.getUser().getId().equalsIgnoreCase(getMyAccountSingleton().getId())) {

                    // this is a message of the logged in user
                } else {
                    showMessageNotification(message);

                }
            }
        } catch (Exception ignored) {
        }
    }

    private void showMessageNotification(Message message) {

    }


    public void getLargeFormattedText(String hint, StringSelectionListener stringSelectionListener) {
        // Starts with empty text.
        getLargeFormattedText("", hint, stringSelectionListener);
    }

    public void getLargeFormattedText(final String currentResponse, String responseHint, final StringSelectionListener stringSelectionListener) {
        // Default title "Add Message".
        getLargeFormattedText(currentResponse, responseHint, stringSelectionListener, "Add Message");
    }

    public void getLargeFormattedText(final String currentResponse, String responseHint, final StringSelectionListener stringSelectionListener, String title) {
        // Shows the edit button by default.
        getLargeFormattedText(currentResponse, responseHint, stringSelectionListener, title, true);
    }

    public void getLargeFormattedText(final String currentResponse, final String responseHint, final StringSelectionListener stringSelectionListener, String title, boolean showEditButton) {

        // Passes -1 as the character setting.
        getLargeFormattedText(currentResponse, responseHint, stringSelectionListener, title, true, -1);

    }


    public void getLargeFormattedText(final String currentResponse, final String responseHint, final StringSelectionListener stringSelectionListener, String title, boolean showEditButton, int maxCharacters) {

        // The listener is kept statically because the text comes back after
        // SimpleNoteProviderActivity finishes, under GET_LARGE_STRING_CODE.
        this.formattedStringSelectionListener = stringSelectionListener;
        Intent intent = new Intent(this, SimpleNoteProviderActivity.class);
        intent.putExtra("hint", responseHint);
        intent.putExtra("title", title);
        intent.putExtra("text", currentResponse);

        intent.putExtra("showeditor", showEditButton);
        // maxCharacters is sent under the "minchars" extra.
        intent.putExtra("minchars", maxCharacters);

        startActivityForResult(intent, GET_LARGE_STRING_CODE);

    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // Android 7 and above use the legacy parsing mode flag; older versions call the
        // single-argument method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }


    public void logout() {

        // Logs out only after the user confirms.
        showAlert("Sure to log out?", "LOG OUT", "DISMISS", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {

                // Clears five stored keys and resets the Klacify user, school and result manager
                // caches, then finishes this screen.
                global.saverec("login", "");
                global.saverec("current_school","");
                global.saverec("is_student_login", "");
                global.saverec("klacify_login", "");
                global.saverec("result_manager_id", "");
                resultManagerID = null;
                currentKlacifyUser = new User();
                myCurrentSchool =null;
                finish();
                toast("You have been logged out");

                // A new task for the login screen closes every screen of the account left behind.
                startActivity(new Intent(ManagedActivity.this, LoginIntroActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
    }

    public String getDownloadPath() {
        // Fixed store listing link, used for both sharing and updates.
        return "http://play.google.com/store/apps/details?id=com.norvivia.app.epifani";
    }

    public String getRealVersionCode() {
        // Fixed string here; it does not come from the package info.
        return "1000";
    }


    public void initialiseDatabase() {

    }

    public static String readFileContent(File file) {
        String content = "";
        try {
            // A missing file gives an empty string; read errors come back as the "error in
            // convert" text from Input2string.
            content = Input2string(new InputStreamReader(new FileInputStream(file)));

        } catch (FileNotFoundException e) {
        }
        return content;
    }

    public void sendEmail(final String email, final File attachment, String filename) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\nBest regards,\n\n" + getMyAccountSingleton().getFullName());
        if (attachment != null) {
            // The attachment is shared through a FileProvider whose authority is the package name
            // plus ".fileprovider", so that provider must be declared with this exact authority.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ManagedActivity.this, this.getApplicationContext().getPackageName() + ".fileprovider", attachment));
        }
        try {
            // Always shows a chooser; if no app can handle the intent, a toast is shown instead.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            toast("There are no email clients installed.");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for events only while the screen is started; onStop unregisters before
        // stopping, so each registration has a matching unregistration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void checkValidToken() {
        // Demo accounts and signed-out users skip the check.
        if (getMyAccountSingleton().isDemoAccount()) {
            return;
        }

        if (!getMyAccountSingleton().isNotLoggedIn()) {

            InternetReader internetReader = new InternetReader(this);
            internetReader.setFunctionURL("checkvalidlogin=true");
            internetReader.addParams("myid", getMyAccountSingleton().getId());
            internetReader.setShowProgress(false);
            internetReader.setOnInternetCompleteListener(result -> {

                Log.d("Asdflskdjflasdf", "token check response: " + result);
                // Any answer other than "OK" clears the stored session token and posts a sticky
                // ForcedLogOutEvent, so subscribers registered later still receive it.
                if (!result.equalsIgnoreCase("OK")) {

                    Log.d("Asdflskdjflasdf", "responses are not equal");
                    global.saveSessionToken("");
                    EventBus.getDefault().postSticky(new ForcedLogOutEvent());
                }

            });
            // Network errors are ignored, so the session stays as it is.
            internetReader.setOnErrorListener(message -> {
            });
            internetReader.start();

        }
    }

    public void renameAndClearFinishedDownloads(Fetch fetch) {
        // Goes through the downloads Fetch knows about and handles only the completed ones.
        fetch.getDownloads(completedDownloads -> {
            for (Download download : completedDownloads) {

                if (download.getStatus() == Status.COMPLETED) {
                    Log.d("asfljasldfjasdlfkjasdf", "completed " + download.getFile());

                    File oldFilepath = new File(download.getFile());

                    // Rename the file
                    File newFilepath = new File(download.getFile().replace(".tmp", ""));
                    oldFilepath.renameTo(newFilepath);

                    // Passes the download's id to fetch.delete after the rename.
                    fetch.delete(download.getId());
                }
            }
        });
    }

    public boolean isSchoolLogin() {
        // Stored flag, read with "false" as the default.
        return global.toBoolean(global.readrec("school_login", "false"));
    }

    void startScanTimer() {
        // Clears any pending tick first, so repeated calls never run two timers at once.
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Adds one per second and reschedules itself; it stops only when the handler is
                // cleared, which onDestroy does.
                scanCounter++;
                startScanTimer();
            }
        }, 1000);
    }

    public void playValidSound() {
        // Short confirmation sound from the app's raw resources.
        playsound(R.raw.bleep);
    }

    public void playErrorSound() {
        playsound(R.raw.buzz_cut);
    }

    public void scanBarCode(OnActionCompleteListener onActionCompleteListener, final boolean continuousScan, String hintMessage) {

        // Stored statically so the scanner callbacks below can reach it after this method returns.
        onProductScannedListener = onActionCompleteListener;

        // Closes any scanner screen left open by an earlier scan; if there is none, the cast fails
        // and the error is ignored.
        try {
            ((MaterialBarcodeScannerActivity) managedActivity.barCodeScannerActivity).cancelAllEventsAndClose();

        } catch (Exception e) {

        }

        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                // Starts the one-second counter used to space continuous scans.
                startScanTimer();

                // Back camera, autofocus and the library's own beep turned off; continuous mode
                // keeps the scanner open after a result.
                materialBarcodeScanner = new MaterialBarcodeScannerBuilder().withActivity(ManagedActivity.this).withEnableAutoFocus(true).withBleepEnabled(false).setContinousScan(continuousScan).withBackfacingCamera().withText(hintMessage).withCenterTracker().withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                    @Override
                    public void onResult(final Barcode barcode) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Results are handled on the UI thread; elapsedTime is computed
                                // here but only logged values and lastTime are updated.
                                Long elapsedTime = SystemClock.uptimeMillis() - lastTime;

                                // Whole timer ticks since the previous result; lastCount is
                                // updated on every result, including ones that are dropped.
                                int secondsSinceLastScan = scanCounter - lastCount;
                                lastCount = scanCounter;
                                Log.d("alksdfjlasdkfjasldfa", ">>>>>" + secondsSinceLastScan + ">>>>>" + scanCounter + ">>>" + barcode.rawValue);
                                lastTime = SystemClock.uptimeMillis();
                                barCodeScannerActivity = materialBarcodeScanner.getMaterialBarCodeScannerActivity();

                                // Single scans always report the code. Continuous scans report
                                // only when more than one tick has passed: from counter 5 to 6 the
                                // result is dropped, from 6 to 8 it is reported.
                                if (!continuousScan) {
                                    onProductScannedListener.onComplete(barcode.rawValue);
                                } else if (secondsSinceLastScan > 1) {
                                    onProductScannedListener.onComplete(barcode.rawValue);
                                }

                            }
                        });


                    }
                }).build();
                materialBarcodeScanner.startScan(ManagedActivity.this);
                // Cancelling the scanner calls both the caller's listener and the stored scan
                // listener with an empty string.
                MaterialBarcodeScannerActivity.setCancelListener(() -> {
                    onActionCompleteListener.onComplete("");
                    onProductScannedListener.onComplete("");
                });


            }

            @Override
            public void onDenied() {

            }
        });

    }

    public boolean isStudentLogin() {

        // A stored "is_student_login" of "2" marks a student login.
        return (global.readrec("is_student_login", "").equalsIgnoreCase("2"));
    }

    public boolean isIndividualLogin() {

        // A stored value of "3" marks an individual login.
        return (global.readrec("is_student_login", "").equalsIgnoreCase("3"));
    }

    public boolean isTeacherLogin() {

        // A stored value of "1" marks a teacher login.
        return (global.readrec("is_student_login", "").equalsIgnoreCase("1"));
    }

    public String getResultManagerID() {

        // Reads the store only while the cache is null.
        if (resultManagerID == null) {
            resultManagerID = global.readrec("result_manager_id");
        }
        return resultManagerID;

    }

    public void prepareSchoolSettings(final OnActionCompleteListener onActionCompleteListener) {

        // An id below 1 means the school is not registered yet: the server creates one, and
        // updateResultManagerID saves it before the listener is called.
        if (global.getIntegerValue(getResultManagerID()) < 1) {
            // this school is not registered. make sure it is, before proceeding

            InternetReader internetReader = new InternetReader(this);
            internetReader.setSchoolFunctionURL("getklacifyid=true");
            internetReader.addParams("myid", getMyAccountSingleton().getId());
            internetReader.addParams("name", getMyKlacifyAccountSingleton().getOrganizationName());
            internetReader.addParams("clientid", getCurrentSchoolSingleton().getId());
            internetReader.setShowProgress(true);
            internetReader.setProgressMessage("Setting up school account");
            internetReader.setOnInternetCompleteListener(result -> {

                // The server's answer is used as the new result manager id.
                updateResultManagerID(result, onActionCompleteListener);
            });

            internetReader.setOnErrorListener(message -> {

                // Failure shows a RETRY/EXIT alert handled by PrepareSchoolSettingsListener, and
                // the listener is not called here.
                showAlert("Could not complete setup", "RETRY", "EXIT", new PrepareSchoolSettingsListener(this, onActionCompleteListener));
            });
            internetReader.start();
        }else{
            // An existing id means there is nothing to set up, so the listener is called at once.
            onActionCompleteListener.onComplete("");
        }
    }

    /**
     * Sends the new id to the server, stores it locally and then continues the flow.
     */
    void updateResultManagerID(final String resultManagerID, final OnActionCompleteListener onActionCompleteListener) {

        InternetReader internetReader = new InternetReader(this);
        internetReader.setKlacifyFunctionUrl("updateresultmanagerid=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("result_id", resultManagerID);
        internetReader.addParams("org_id", getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Completing process");
        internetReader.setOnInternetCompleteListener(result -> {

            // The cache is cleared after saving, so the next getResultManagerID reads the new
            // value from the store.
            global.saverec("result_manager_id", resultManagerID);
            ManagedActivity.this.resultManagerID = null;

            // Teachers sign in to Klacify again before the flow continues, through
            // LoginCompleteListener; other users get the server's answer directly.
            if (isTeacherLogin()) {

                LoginToKlacify(new LoginCompleteListener(this, onActionCompleteListener, result), true);
            } else {

                onActionCompleteListener.onComplete(result);
            }

        });

        internetReader.setOnErrorListener(message -> {

            // A failure shows the same RETRY/EXIT alert, handled by
            // PrepareSchoolSettingsRetryListener.
            showAlert("Could not complete setup", "RETRY", "EXIT", new PrepareSchoolSettingsRetryListener(this, onActionCompleteListener));
        });
        internetReader.start();
    }
}
