package com.norvivia.app.brassheritage.Utils;

public interface OnErrorListener {
    void onError(String message);
}
