package com.norvivia.app.brassheritage.Utils;

public interface PermissionRequestListener {
    void onGranted();

    void onDenied();
}
