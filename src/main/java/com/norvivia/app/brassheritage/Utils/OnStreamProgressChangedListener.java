package com.norvivia.app.brassheritage.Utils;

public interface OnStreamProgressChangedListener {
    void onProgressChanged(int progress);

    void onProgressCompleted();
}
