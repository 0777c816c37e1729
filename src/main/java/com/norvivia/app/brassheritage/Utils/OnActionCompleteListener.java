package com.norvivia.app.brassheritage.Utils;

public interface OnActionCompleteListener {
    void onComplete(Object result);
}
