// Stand-in for the yazeed44 MultiImagePicker's activity (net.yazeed44.imagepicker.util): picks images with the platform's ACTION_GET_CONTENT and reports them to the PickListener.
package net.yazeed44.imagepicker.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.yazeed44.imagepicker.model.ImageEntry;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class PickerActivity extends Activity {
    static final String EXTRA_THEME = "picker_theme";
    static final String EXTRA_MULTIPLE = "picker_multiple";
    private static final int PICK_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra(EXTRA_THEME, 0));
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTIPLE, false));
            startActivityForResult(intent, PICK_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        if (resultCode != RESULT_OK || data == null) {
            Picker.pickListener.onCancel();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else {
            uris.add(data.getData());
        }
        ArrayList<ImageEntry> images = new ArrayList<>();
        File dir = new File(getCacheDir(), "picker");
        dir.mkdirs();
        for (int i = 0; i < uris.size(); i++) {
            // Each picked image is copied into the app's cache under a .jpg name, whatever its
            // format, so its path is not its place on the device as in the library.
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uris.get(i))) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                images.add(new ImageEntry(file.getAbsolutePath()));
            } catch (Exception e) {
                // an image that cannot be read is left out
            }
        }
        Picker.pickListener.onPickedSuccessfully(images);
    }
}
