package com.norvivia.app.brassheritage.Utils;

public interface StringSelectionListener {
    void onSelection(String selectedString);

    void onCancel();
}
