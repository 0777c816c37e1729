package com.norvivia.app.brassheritage.Utils;

import android.os.AsyncTask;
import android.util.Log;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ImageCompressionAsyncTask extends AsyncTask<String, Void, File> {

    /**
     * The no-argument constructor keeps this default name and leaves size at 0, which selects
     * compression without explicit dimensions.
     */
    String fileName = "upload.jpg";
    int size;

    public ImageCompressionAsyncTask() {

    }

    // Constructor with file name and compressed image size
    public ImageCompressionAsyncTask(String fileName, int size) {
        // Store the file name to be used when saving the image
        this.fileName = fileName.length() > 0 ? fileName : "upload.jpg";
        // Store the size to be used in image compression
        this.size = size;
    }

    @Override
    protected File doInBackground(String... params) {
        File file = null;
        byte[] array;

        // A missing or null first path returns null without compressing or saving, so
        // onPostExecute must handle null.
        if (params.length != 0) {
            if (params[0] != null) {
                // If no size is supplied, compress without explicit dimensions
                if(size == 0)
                    array = ImageLoadingUtils.compressImage(params[0]);
                else
                    array = ImageLoadingUtils.compressImage(params[0], size, size);
                file = saveImage(array);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return file;
    }

    // Receives the saved compressed image file
    @Override
    protected abstract void onPostExecute(File file);

    // Saves a compressed image as a file within this application
    File saveImage(byte[] array) {
        // Images go under the app's internal files dir in "images", so tasks sharing a fileName
        // overwrite one another's output.
        File file = new File(ManagedActivity.getInstance().getFilesDir()+"/images", fileName);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        if (file.exists())
            file.delete();
        try (FileOutputStream outputStream = new FileOutputStream(file.getPath())) {
            outputStream.write(array);
        } catch (IOException e) {
            Log.d("xxxxx","error saving compressed image"+e.toString());
            // A partial image is removed, so the upload of the returned File fails and is reported.
            file.delete();
        }
        return file;
    }
}
