package com.norvivia.app.brassheritage.Utils;

public interface OnTrippleButtonClickListener {
    void onSelect();

    void onCancel();

    void onNeutral();
}
