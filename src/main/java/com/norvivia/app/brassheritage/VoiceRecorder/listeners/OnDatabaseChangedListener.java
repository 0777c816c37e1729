package com.norvivia.app.brassheritage.VoiceRecorder.listeners;

/**
 * Told on the main thread when the recordings database changes.
 */
public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();

    void onDatabaseEntryRenamed();
}
