package com.norvivia.app.brassheritage.Utils;

public interface OnObjectLoadedListener {
    void onObjectLoaded(Object object);
}
