/*
 * Renders one post in full. It parses the News JSON from the intent, fills the window title and
 * text views from it, and loads the image through Global when the post has one. The content is
 * shown as HTML with clickable links.
 */
package com.norvivia.app.brassheritage.Blog;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one post in full. The "data" extra is the News JSON whose "content" News.viewContent
 * replaced with the full HTML text.
 */
public class FullBlogActivity extends ManagedActivity {

    /**
     * Kept as the default instance when the extra cannot be parsed, so the views below are filled
     * from it instead.
     */
    News news = new News();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_blog);

        try {
            news = new News(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {
        }

        setTitle(news.getTitle());

        TextView titleView = findViewById(R.id.blog_title);
        TextView dateView = findViewById(R.id.blog_date);
        ImageView imageView = findViewById(R.id.blog_image);
        TextView contentView = findViewById(R.id.blog_content);

        titleView.setText(news.getTitle());
        // Global.formatDate turns e.g. 2021-03-05 into "5 Mar 2021" and leaves text it cannot
        // parse unchanged.
        dateView.setText(Global.formatDate(news.getDate()));
        // A post without an image shows no image box.
        if (news.getImage().length() > 0) {
            // The blurred placeholder shows until Glide has loaded the image.
            global.loadWebImage(imageView, news.getImage(), R.drawable.one_direction_blur, this);
        } else {
            imageView.setVisibility(View.GONE);
        }
        contentView.setText(fromHtml(news.getContent()));
        // LinkMovementMethod makes links inside the HTML respond to taps; without it they are
        // drawn but do nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
