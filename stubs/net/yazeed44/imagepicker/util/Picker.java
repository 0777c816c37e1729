// Stand-in for the yazeed44 MultiImagePicker (net.yazeed44.imagepicker.util): starts PickerActivity and hands the picked images to a PickListener.
package net.yazeed44.imagepicker.util;

import android.content.Context;
import android.content.Intent;

import net.yazeed44.imagepicker.model.ImageEntry;

import java.util.ArrayList;

public class Picker {
    static PickListener pickListener;
    private final Builder builder;

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<ImageEntry> images);

        void onCancel();
    }

    /**
     * Only MULTIPLE_IMAGES exists in this stub, unlike the library, which also has SINGLE_IMAGE;
     * when no mode is set, this stub lets the user pick just one image.
     */
    public enum PickMode {
        MULTIPLE_IMAGES
    }

    private Picker(Builder builder) {
        this.builder = builder;
    }

    public void startActivity() {
        pickListener = builder.pickListener;
        Intent intent = new Intent(builder.context, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_THEME, builder.themeResId);
        intent.putExtra(PickerActivity.EXTRA_MULTIPLE, builder.pickMode == PickMode.MULTIPLE_IMAGES);
        builder.context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private final PickListener pickListener;
        private final int themeResId;
        private PickMode pickMode;

        public Builder(Context context, PickListener pickListener, int themeResId) {
            this.context = context;
            this.pickListener = pickListener;
            this.themeResId = themeResId;
        }

        public Builder setPickMode(PickMode pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }
}
