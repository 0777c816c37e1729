package com.norvivia.app.brassheritage.Utils;

public interface TimerTickListener {
    void onStart();

    void onTick();

    void onComplete();
}
