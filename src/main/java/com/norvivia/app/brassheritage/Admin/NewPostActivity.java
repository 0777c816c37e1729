/*
 * Builds a "news" post from a title, a content text and at most one image chosen through the
 * camera helper, and sends it all in one upload to the newpost endpoint. The image callback stores
 * the file in imageFile and previews its bitmap. createPost requires a non-empty title and
 * content, and attaches a file body only when one was chosen. It closes the screen on any
 * completed reply.
 */
package com.norvivia.app.brassheritage.Admin;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a news post (admin): title, content and an optional image, sent in one upload. The post
 * then appears in the posts feed (brassheritage.php?loadposts=true).
 */
public class NewPostActivity extends ManagedActivity {

    EditText titleView, contentView;
    ImageView imageView;
    /**
     * Null until an image is picked; a later pick replaces the earlier file and preview.
     */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        setTitle("New Post");

        titleView = findViewById(R.id.post_title);
        contentView = findViewById(R.id.post_content);
        imageView = findViewById(R.id.post_image);

        imageView.setOnClickListener(v -> openMyCamera(false, (file, bitmap, base64Image) -> {
            imageFile = file;
            imageView.setImageBitmap(bitmap);
        }));
        findViewById(R.id.post_submit).setOnClickListener(v -> createPost());
    }

    private void createPost() {
        String title = titleView.getText().toString().trim();
        String content = contentView.getText().toString().trim();
        if (title.length() < 1 || content.length() < 1) {
            toast("Enter the title and the content");
            return;
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("brassheritage.php?newpost=true");
        // The fields are collected in a map and handed over with setParams, the way the other
        // uploadAllData requests in these screens send theirs.
        Map<String, String> params = new HashMap<>();
        params.put("type", "news");
        params.put("title", title);
        params.put("content", content);
        params.put("myid", getMyAccountSingleton().getId());
        // Without an image the post is sent with its text only.
        if (imageFile != null) {
            // A file that cannot be attached is dropped silently, so the post is still sent with
            // its text.
            try {
                internetReader.addInputStreamBody(imageFile);
            } catch (Exception e) {
            }
        }
        internetReader.setParams(params);
        // The reply text is not checked; any completed request counts as created.
        internetReader.setOnInternetCompleteListener(response -> {
            toast("Post created");
            finish();
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(response -> toast("Could not connect"));
        internetReader.setProgressMessage("Creating post");
        internetReader.uploadAllData();
    }
}
