package com.norvivia.app.brassheritage.Utils;

import android.content.Context;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the report of the last crash in the app's files folder. The next time an activity resumes
 * it is offered for sending by e-mail; it is moved aside first, so it is offered once.
 */
public class ExceptionHelper {
    private static File filesDir;

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    static void recordCrash(String report) {
        try (FileOutputStream outputStream = new FileOutputStream(new File(filesDir, "crash_report.txt"))) {
            outputStream.write(report.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    public static void checkForCrash(ManagedActivity managedActivity) {
        File crashFile = new File(filesDir, "crash_report.txt");
        if (!crashFile.exists()) {
            return;
        }
        File report = new File(filesDir, "last_crash_report.txt");
        report.delete();
        crashFile.renameTo(report);
        managedActivity.showAlert("The app stopped unexpectedly last time. Would you like to send the error report?", "SEND", "NOT NOW", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                managedActivity.sendEmail("", report, "Error report");
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
