package com.norvivia.app.brassheritage.Utils;

public interface OnInternetCompleteListener {
    void onComplete(String response);
}
