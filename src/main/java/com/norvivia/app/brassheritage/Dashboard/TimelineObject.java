package com.norvivia.app.brassheritage.Dashboard;

/**
 * Anything that can appear on the timeline. Items without an image of their own keep the empty
 * default.
 */
public interface TimelineObject {
    default String getImageUrl() {
        return "";
    }
}
