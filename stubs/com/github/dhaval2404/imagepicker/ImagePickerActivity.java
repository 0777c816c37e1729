// Stand-in for the ImagePicker library's activity (com.github.dhaval2404.imagepicker): asks Camera or Gallery, hands on to the platform, returns the image as a file Uri.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImagePickerActivity extends Activity {
    private static final int CAMERA_CODE = 1;
    private static final int GALLERY_CODE = 2;
    private static final String STATE_FILE = "image_file";

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageFile = (File) savedInstanceState.getSerializable(STATE_FILE);
            return;
        }
        imageFile = new File(getCacheDir(), "ImagePicker/IMG_" + System.currentTimeMillis() + ".jpg");
        imageFile.getParentFile().mkdirs();
        new AlertDialog.Builder(this)
                .setTitle("Select Image")
                .setItems(new String[]{"Camera", "Gallery"}, (dialog, which) -> {
                    if (which == 0) {
                        // Camera capture needs a FileProvider declared under the package name plus
                        // ".fileprovider". getUriForFile throws IllegalArgumentException when no
                        // provider matches.
                        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, CAMERA_CODE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, GALLERY_CODE);
                    }
                })
                .setOnCancelListener(dialog -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FILE, imageFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (requestCode == GALLERY_CODE) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, imageFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                Toast.makeText(this, "Could not read the image", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(imageFile)));
        finish();
    }
}
