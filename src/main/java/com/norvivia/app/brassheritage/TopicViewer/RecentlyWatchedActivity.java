/*
 * Reuses the DownloadedLessonsActivity list screen to show recently watched lessons. loadData
 * fills the inherited newsArrayList from RecentlyWatchedDbHelper, and tapping an item opens the
 * lesson directly with no options menu. deleteAll removes each listed entry from that store and
 * refreshes, and the empty view gets its own text and tap-to-refresh action.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.view.View;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Dashboard.RecentlyWatchedDbHelper;
import com.norvivia.app.brassheritage.Explore.DownloadedLessonsActivity;
import com.norvivia.app.brassheritage.R;

public class RecentlyWatchedActivity extends DownloadedLessonsActivity {
    @Override
    public void loadData() {
        newsArrayList.clear();
        newsArrayList.addAll(new RecentlyWatchedDbHelper(this).getFavorites());
        setTitle("Recently Watched");
    }

    @Override
    public void showOptions(News news) {
        openLesson(news);
    }


    @Override
    public void deleteAll() {
        // The loop walks the loaded list, so only entries currently shown are removed, using a new
        // helper for each one.
        for (News news:newsArrayList){
            new RecentlyWatchedDbHelper(this).removeFavorite(news);
        }

        refreshUI();
    }
    @Override
    public void loadEmptyView() {
        findViewById(R.id.empty_Layout).setVisibility(newsArrayList.size() > 0 ? View.GONE:View.VISIBLE);
        ((TextView) findViewById(R.id.empty_top)).setText("You have not watched any lessons yet");
        ((TextView) findViewById(R.id.empty_bottom)).setText("Tap to refresh");

        // Tapping the empty view reloads the list by calling refreshUI.
        findViewById(R.id.empty_Layout).setOnClickListener(v -> {
            refreshUI();
        });

    }
}
