package com.norvivia.app.brassheritage.Utils;

public interface OnObjectCheckedListener {
    void onObjectChecked(Object object, boolean checked);
}
