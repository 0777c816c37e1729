package com.norvivia.app.brassheritage.Utils;

public interface LoginListener {
    void onLoggedIn();

    void onFail(String message);
}
