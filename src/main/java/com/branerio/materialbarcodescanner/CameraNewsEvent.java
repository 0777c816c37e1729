/*
 * Holds a news string, a user ID and a click callback for one camera event, plus an error flag and
 * message that start false and empty. The two error setters return the same object, so they can be
 * chained after construction.
 */
package com.branerio.materialbarcodescanner;

public class CameraNewsEvent {

    String news = "";
    private String errorMessage = "";
    boolean hasError = false;
    String userID;

    public interface OnUserClickListener {
        void onClick(String photo);
    }

    OnUserClickListener onClickListener;

    /**
     * Arguments are stored as given, null included, so getNews, getUserID and getOnClickListener
     * may return null.
     */
    public CameraNewsEvent(String news, OnUserClickListener onClickListener, String UserID) {
        this.news = news;
        this.userID = UserID;
        this.onClickListener = onClickListener;
    }

    public String getNews() { return news;}

    public String getUserID() { return userID;}

    public OnUserClickListener getOnClickListener() { return onClickListener;}

    public boolean isHasError() { return hasError; }

    public CameraNewsEvent setError(boolean hasError) {
        this.hasError = hasError;

        return this;
    }

    public CameraNewsEvent setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;

        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
