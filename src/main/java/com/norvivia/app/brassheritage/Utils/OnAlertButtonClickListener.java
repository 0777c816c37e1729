package com.norvivia.app.brassheritage.Utils;

public interface OnAlertButtonClickListener {
    void onSelect();

    void onCancel();
}
