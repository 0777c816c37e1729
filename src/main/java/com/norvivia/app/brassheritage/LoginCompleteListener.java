/*
 * Login callback that holds onto a response string and passes it to the stored completion listener
 * once login succeeds. A failed login is ignored, so the listener is never called in that case.
 */
package com.norvivia.app.brassheritage;

import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

class LoginCompleteListener implements LoginListener {
  final   ManagedActivity activity;
    final OnActionCompleteListener onActionCompleteListener;
    final String response;

    LoginCompleteListener(ManagedActivity activity, OnActionCompleteListener onActionCompleteListener, String response) {
        this.activity = activity;
        this.onActionCompleteListener = onActionCompleteListener;
        this.response = response;
    }

    @Override
    public void onLoggedIn() {
        onActionCompleteListener.onComplete(response);
    }

    @Override
    public void onFail(String reason) {

    }
}
