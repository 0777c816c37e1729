package com.norvivia.app.brassheritage.Utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception through ExceptionHelper, then hands it to the handler that was in
 * place before the first ExceptionHandler, so the app still stops as usual.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String activityName;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler(Activity activity) {
        activityName = activity.getClass().getName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Every activity installs a new handler; chain to the original one only.
        previousHandler = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        ExceptionHelper.recordCrash("Activity: " + activityName + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + "\n\n" + stackTrace);
        Log.e("ExceptionHandler", stackTrace.toString());
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
