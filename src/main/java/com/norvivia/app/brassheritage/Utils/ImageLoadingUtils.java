/*
 * compressImage decodes the file in two steps: a power-of-two subsample close to the target, then
 * an exact scale down to fit. It then encodes the result as JPEG bytes. The other public methods
 * reuse those bytes, either decoded back to a Bitmap or as Base64 text.
 */
package com.norvivia.app.brassheritage.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Loads an image file scaled down to fit a maximum size (1024 x 1024 unless given) and
 * compresses it as JPEG at quality 80.
 */
public class ImageLoadingUtils {
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    public static byte[] compressImage(String path) {
        return compressImage(path, MAX_WIDTH, MAX_HEIGHT);
    }

    public static byte[] compressImage(String path, int width, int height) {
        Bitmap bitmap = loadScaledBitmap(path, width, height);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG encoding drops any transparency in the source image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    public static Bitmap getCompressedImageBitmap(String path) {
        byte[] array = compressImage(path);
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    public static String getCompressedBase64ImageString(String path) {
        // NO_WRAP gives a single line with no line breaks.
        return Base64.encodeToString(compressImage(path), Base64.NO_WRAP);
    }

    private static Bitmap loadScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        // For an unreadable or non-image path, decodeFile returns null, and the getWidth call
        // below then throws.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // Example: a 4000x3000 file with a 1024 target gets sample size 2 and decodes to
        // 2000x1500. The ratio is min(0.512, 0.683) = 0.512, so the result is 1024x768.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (ratio < 1) {
            // Math.max keeps each side at least 1 pixel for extreme aspect ratios.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            // Recycling the larger original frees its pixel memory at once, since only the scaled
            // copy is returned.
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private static int calculateInSampleSize(int outWidth, int outHeight, int width, int height) {
        int inSampleSize = 1;
        // Doubles while both halved sides would still reach the target, so the decoded image never
        // drops below the requested size and the exact scale above finishes the job.
        while (outWidth / (inSampleSize * 2) >= width && outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
