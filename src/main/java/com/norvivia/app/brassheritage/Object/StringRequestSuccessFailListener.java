package com.norvivia.app.brassheritage.Object;

/**
 * Receives the raw body of a successful upload.
 */
public interface StringRequestSuccessFailListener {
    void onSuccess(String response);
}
