package com.norvivia.app.brassheritage.Utils;

public enum RecordState {
    RECORDING, STOP
}
