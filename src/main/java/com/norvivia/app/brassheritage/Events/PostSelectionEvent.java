/*
 * Holds one News item set at construction and exposes it only through getNews.
 */
package com.norvivia.app.brassheritage.Events;

import com.norvivia.app.brassheritage.Blog.News;

public class PostSelectionEvent {
    News news;

    public PostSelectionEvent(News news) {
        this.news = news;
    }

    public News getNews() {
        return news;
    }
}
