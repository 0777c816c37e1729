/*
 * Listener taking three strings on a selection, or onCancel when none is made.
 */
package com.norvivia.app.brassheritage.Utils;

public interface DoubleStringSelectionListener {
    void onSelection(String first, String second, String third);

    void onCancel();
}
