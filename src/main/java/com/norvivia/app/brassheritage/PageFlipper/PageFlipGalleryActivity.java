package com.norvivia.app.brassheritage.PageFlipper;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.Attachment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a notebook (SMARTBOOK lesson) one page at a time. ActionUtil.viewNotebookGallery downloads
 * the pages into parentFile before starting it with the post as the "data" extra; each attachment's
 * page is parentFile/<extracted file name>.
 */
public class PageFlipGalleryActivity extends ManagedActivity {

    /**
     * Read by ActionUtil before this screen runs, and only its last segment is created there, so it
     * sits in the temporary folder (the app's cache folder on a device), which always exists.
     */
    public static File parentFile = new File(System.getProperty("java.io.tmpdir"), "Notebooks");

    final ArrayList<File> pageArrayList = new ArrayList<>();
    int currentPage = 0;
    ImageView pageView;
    TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_flip_gallery);

        News news = new News();
        try {
            news = new News(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }
        setTitle(news.getTitle());

        for (Attachment attachment : news.getAttachmentArrayList()) {
            pageArrayList.add(new File(parentFile, attachment.getExtractedFileName()));
        }

        pageView = findViewById(R.id.page_image);
        countView = findViewById(R.id.page_count);

        findViewById(R.id.page_previous).setOnClickListener(v -> showPage(currentPage - 1));
        findViewById(R.id.page_next).setOnClickListener(v -> showPage(currentPage + 1));

        showPage(0);
    }

    /**
     * Positions outside the notebook are ignored, so the first and last pages stay in place.
     */
    private void showPage(int position) {
        if (pageArrayList.size() < 1) {
            countView.setText("No pages");
            return;
        }
        if (position < 0 || position >= pageArrayList.size()) {
            return;
        }
        currentPage = position;
        Glide.with(this).load(pageArrayList.get(position)).into(pageView);
        countView.setText("Page " + (position + 1) + " of " + pageArrayList.size());
    }
}
