/*
 * Holds app-wide state and helpers shared across activities. Records are strings in one private
 * SharedPreferences file named "records", accessed through readrec and saverec; the session token
 * and the update flag are stored there. The exam countdown runs as updateTimerThread on a
 * main-thread handler: callers set settime in minutes, startTime and timeSwapBuff, post the
 * runnable, and get each tick and the end through countDownTimerListener. Images load through
 * Glide, and downloadBitmap fetches on a shared daemon thread pool. The static helpers parse
 * numbers and booleans and format dates, currency, plurals and HTML line breaks.
 */
package com.norvivia.app.brassheritage;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Patterns;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norvivia.app.brassheritage.Utils.CountDownTimerListener;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * The application: the record store (SharedPreferences), the session token, the exam countdown, image
 * loading and the formatting helpers.
 */
public class Global extends Application {
    public static String customerCareLine = "2340000000000";
    // The admin gate of ManagedActivity.getAdminPermission; set with -Dbrassheritage.admin_password=...
    public String ADMIN_PASSWORD = System.getProperty("brassheritage.admin_password", "Brass#Heritage!Admin");
    public boolean hasExpired, isExpirationChecked, isExamMode;
    /**
     * Exam length in minutes as text, read through getIntegerValue; non-numeric text counts as 0,
     * so the countdown ends on its first tick.
     */
    public String settime = "0";
    public String groupid;

    // Exam countdown: settime minutes less the time already used (timeSwapBuff plus the run since startTime).
    public int hour, minute, sec, time;
    /**
     * startTime is a SystemClock.uptimeMillis reading; timeSwapBuff is milliseconds already used,
     * subtracted on top of the current run.
     */
    public long startTime, timeInMilliseconds, timeSwapBuff;
    /**
     * Bound to the main looper, so ticks and listener calls run on the UI thread.
     */
    public Handler customHandler = new Handler(Looper.getMainLooper());
    CountDownTimerListener countDownTimerListener;
    public Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            // Example: settime "30", 65 s since startTime, timeSwapBuff 0 gives 1,800,000 − 65,000
            // = 1,735,000 ms left.
            long remaining = getIntegerValue(settime) * 60000L - (timeSwapBuff + timeInMilliseconds);
            // Rounding up keeps the display from showing zero while time remains: 1,735,000 ms
            // gives 1735 s, i.e. 0:28:55, and 1 ms left still shows 1 s; negative values clamp to
            // 0.
            time = (int) Math.max(0, (remaining + 999) / 1000);
            hour = time / 3600;
            minute = (time % 3600) / 60;
            sec = time % 60;
            // Drops any pending tick first, so posting the runnable again while it is running does
            // not start a second chain.
            customHandler.removeCallbacks(this);
            if (countDownTimerListener != null) countDownTimerListener.onCount(hour, minute, sec);
            // At zero no further tick is posted, and onEnd follows the final onCount(0, 0, 0).
            if (time > 0) customHandler.postDelayed(this, 1000);
            else if (countDownTimerListener != null) countDownTimerListener.onEnd();
        }
    };

    /**
     * Daemon threads do not keep the VM from exiting; the cached pool adds threads as concurrent
     * downloads need them.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Global");
        thread.setDaemon(true);
        return thread;
    });

    SharedPreferences getRecords() {
        // MODE_PRIVATE limits the file to this app.
        return getSharedPreferences("records", MODE_PRIVATE);
    }

    public String readrec(String key) {
        return readrec(key, "");
    }

    public String readrec(String key, String defaultValue) {
        return getRecords().getString(key, defaultValue);
    }

    public void saverec(String key, String value) {
        // apply writes to disk in the background, but a readrec right after already sees the new
        // value.
        getRecords().edit().putString(key, value).apply();
    }

    /**
     * The token of this install's session, sent with every request. A new one is made after it is cleared.
     */
    public String getSessionToken() {
        String token = readrec("session_token");
        // An empty stored value counts as no token, which covers the first launch and a cleared
        // token.
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            saveSessionToken(token);
        }
        return token;
    }

    public void saveSessionToken(String token) {
        saverec("session_token", token);
    }

    public boolean isUpdateAvailable() {
        // Stored as the text "true" or "false"; a missing record reads as false.
        return toBoolean(readrec("update_available", "false"));
    }

    public void registerUpdate(boolean isAvailable) {
        saverec("update_available", String.valueOf(isAvailable));
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    public void setCountDownTimerListener(CountDownTimerListener countDownTimerListener) {
        this.countDownTimerListener = countDownTimerListener;
    }

    public void loadWebImage(ImageView imageView, String url, int placeholder, ManagedActivity managedActivity) {
        Glide.with(managedActivity).load(url).placeholder(placeholder).into(imageView);
    }

    /**
     * onLoaded gets the Drawable, or null when the image could not be loaded.
     */
    public void loadWebImage(ImageView imageView, String url, ManagedActivity managedActivity, OnActionCompleteListener onLoaded) {
        Glide.with(managedActivity).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide carry on with its own handling of the failure or the
                // loaded image after the callback.
                onLoaded.onComplete(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                onLoaded.onComplete(resource);
                return false;
            }
        }).into(imageView);
    }

    /**
     * Downloads url on a background thread and calls onDone there. With saveToFile the image is written to
     * file and onDone gets that File; otherwise onDone gets the decoded Bitmap. onDone gets null on failure.
     */
    public static void downloadBitmap(String url, ManagedActivity managedActivity, OnActionCompleteListener onDone, boolean saveToFile, File file) {
        // onDone runs on the pool thread, so a caller that touches views inside it has to switch
        // to the main thread itself.
        executor.execute(() -> {
            Object result = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A status of 400 or above leaves result null without reading the body.
                if (connection.getResponseCode() < 400) {
                    try (InputStream in = connection.getInputStream()) {
                        if (saveToFile) {
                            try (OutputStream out = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                            }
                            result = file;
                        } else {
                            result = BitmapFactory.decodeStream(in);
                        }
                    }
                }
                connection.disconnect();
            } catch (Exception e) {
                // A failed save removes the partly written file.
                if (saveToFile) file.delete();
            }
            onDone.onComplete(result);
        });
    }

    public static int getIntegerValue(String value) {
        try {
            // Trimming accepts " 30 "; null or non-numeric text gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean toBoolean(String value) {
        // Accepts "true" in any letter case or "1", spaces trimmed; null and anything else are
        // false.
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }

    /**
     * Splits on sep taken literally (not as a regular expression).
     */
    public static String[] split(String value, String sep) {
        // Without quoting, "." would match every character as a regex. String.split also drops
        // trailing empty pieces: "a,b,," split on "," gives [a, b].
        return value.split(Pattern.quote(sep));
    }

    /**
     * Today's date as yyyy-MM-dd (compared for once-a-day work and sorted as text).
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * A server or stored date (yyyy-MM-dd, with or without HH:mm:ss) as e.g. "5 Mar 2021"; other text as it is.
     */
    public static String formatDate(String date) {
        // The full timestamp pattern is tried first: "2021-03-05 14:20:00" parses there, while
        // "2021-03-05" fails it and parses with the date-only pattern. Null or unmatched text
        // falls through unchanged.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat("d MMM yyyy", Locale.US).format(new SimpleDateFormat(pattern, Locale.US).parse(date));
            } catch (Exception ignored) {
            }
        }
        return date;
    }

    public static String formatCurrency(String amount) {
        try {
            return "\u20A6" + new DecimalFormat("#,##0.00").format(Double.parseDouble(amount.trim()));
        } catch (Exception e) {
            return "\u20A6" + amount;
        }
    }

    /**
     * "1 question", "5 questions".
     */
    public static String formatText(String count, String unit) {
        // Only a count of exactly "1" stays singular, so "0" gives "0 questions".
        return count + " " + unit.trim() + (count.trim().equals("1") ? "" : "s");
    }

    public static String formatText(int count, String unit) {
        return formatText(String.valueOf(count), unit);
    }

    public static String createNewLine(String text) {
        // \r\n is replaced first, so a CRLF line end becomes one <br> and does not leave a stray
        // \r.
        return text.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /**
     * Undoes escaped quotes (\" and \').
     */
    public static String removeQuots(String text) {
        return text.replace("\\\"", "\"").replace("\\'", "'");
    }

    public static boolean isValidEmailAddress(String email) {
        // Null is false; surrounding spaces are trimmed before matching.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static String Input2string(InputStreamReader streamReader) {
        return ManagedActivity.Input2string(streamReader);
    }

    public String replaceAll(String text, String find, String replacement) {
        // String.replace matches find literally and replaces every occurrence; no regex is
        // involved.
        return text.replace(find, replacement);
    }
}
