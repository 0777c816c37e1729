// Stand-in for the phonenumberui library's Utility (com.phonenumberui.utility): logging and hiding the keyboard.
package com.phonenumberui.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public class Utility {
    private static final String TAG = "phonenumberui";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void hideKeyBoardFromView(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
