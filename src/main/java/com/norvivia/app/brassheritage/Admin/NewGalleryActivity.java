/*
 * Gathers a title and a list of picked image files, then creates a "gallery" post and uploads the
 * images to it in sequence. pickImages appends each file returned by the camera/picker helper to
 * imageArrayList and refreshes the count label. createGallery requires a title and at least one
 * image, sends the post, and hands the reply, used as the post id, to uploadImage at index 0.
 * uploadImage restarts itself from each completion callback, so an image is sent only after the
 * previous one finished, and the final listener runs once the index passes the end.
 */
package com.norvivia.app.brassheritage.Admin;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a gallery post (admin): a title and its images. The post is created first; its reply is
 * the new post id, and the images are then uploaded to it one after another. With the "start" extra
 * the image picker opens at once.
 */
public class NewGalleryActivity extends ManagedActivity {

    /**
     * Files in pick order; uploadImage walks it by index, so upload order matches pick order.
     */
    final ArrayList<File> imageArrayList = new ArrayList<>();
    EditText titleView;
    TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gallery);
        setTitle("New Gallery");

        titleView = findViewById(R.id.gallery_title);
        countView = findViewById(R.id.gallery_count);
        // Shows "0 image(s) selected" before anything is picked.
        showCount();

        findViewById(R.id.gallery_add).setOnClickListener(v -> pickImages());
        findViewById(R.id.gallery_submit).setOnClickListener(v -> createGallery());

        if (getIntent().getBooleanExtra("start", false)) {
            pickImages();
        }
    }

    private void pickImages() {
        // Each result is appended, so repeated picks build up the list; nothing here removes an
        // entry.
        openMyCamera(true, (file, bitmap, base64Image) -> {
            imageArrayList.add(file);
            showCount();
        });
    }

    private void showCount() {
        countView.setText(imageArrayList.size() + " image(s) selected");
    }

    private void createGallery() {
        String title = titleView.getText().toString().trim();
        if (title.length() < 1 || imageArrayList.size() < 1) {
            toast("Enter the title and add at least one image");
            return;
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("brassheritage.php?newpost=true");
        internetReader.addParams("type", "gallery");
        internetReader.addParams("title", title);
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        // The server's reply is taken as the new post id and passed unchanged to every image
        // upload, starting at index 0.
        internetReader.setOnInternetCompleteListener(postId -> uploadImage(postId, 0, o -> {
            toast("Gallery created");
            finish();
        }));
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(response -> toast("Could not connect"));
        internetReader.setProgressMessage("Creating gallery");
        internetReader.start();
    }

    /**
     * Uploads the image at position, then the next one; the listener runs after the last.
     */
    private void uploadImage(String postId, int position, OnActionCompleteListener onActionCompleteListener) {
        // With 3 images, calls for positions 0, 1 and 2 upload a file, and the call for position 3
        // ends the chain by handing postId to the listener.
        if (position >= imageArrayList.size()) {
            onActionCompleteListener.onComplete(postId);
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("brassheritage.php?addpostimage=true");
        Map<String, String> params = new HashMap<>();
        params.put("id", postId);
        // If the file cannot be attached, the exception is dropped and the request goes out with
        // only the id parameter.
        try {
            internetReader.addInputStreamBody(imageArrayList.get(position));
        } catch (Exception e) {
        }
        internetReader.setParams(params);
        // Starting the next upload only from this callback is what keeps the uploads one at a
        // time; the error listener only toasts, so a failed request stops the chain at that image.
        internetReader.setOnInternetCompleteListener(response -> uploadImage(postId, position + 1, onActionCompleteListener));
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(response -> toast("Could not connect"));
        // Counts from 1 for display: position 0 of 4 images shows "Uploading image 1 of 4".
        internetReader.setProgressMessage("Uploading image " + (position + 1) + " of " + imageArrayList.size());
        internetReader.uploadAllData();
    }
}
