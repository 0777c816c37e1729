// Stand-in for the ImagePicker library (com.github.dhaval2404.imagepicker): starts ImagePickerActivity for a result.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * The builder lacks the library's crop, compress and size options. Only start() exists.
     */
    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public void start() {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE);
        }
    }
}
