package com.norvivia.app.brassheritage.Utils;

import android.graphics.Bitmap;

import java.io.File;

public interface OnImageSelectListener {
    void onImageSelected(File file, Bitmap bitmap, String base64Image);
}
