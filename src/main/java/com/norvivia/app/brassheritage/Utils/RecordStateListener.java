package com.norvivia.app.brassheritage.Utils;

public interface RecordStateListener {
    void onStateChange(RecordState state);

    void onError(Exception error);

    void onRecording(short[] shorts, double fftPower);
}
