package com.norvivia.app.brassheritage.Dashboard;

import android.view.View;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.ManagedActivity;

/**
 * Picks and fills the row layout of a feed post. Feed rows are news rows: a news post shows its
 * (single) news item as a blog card.
 */
public class ViewGenerator {
    ManagedActivity activity;

    public ViewGenerator(ManagedActivity activity) {
        this.activity = activity;
    }

    public int getLayout(Post post) {
        return News.getViewType();
    }

    /**
     * A post of another type, or one without items, is left as inflated.
     */
    public View getView(Post post, View view) {
        if (post.getType().equalsIgnoreCase(Post.NEWS) && post.getDataArray().size() > 0) {
            ((News) post.getDataArray().get(0)).setUpView(activity, view);
        }
        return view;
    }
}
