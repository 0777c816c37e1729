package com.norvivia.app.brassheritage.Utils;

/**
 * run() starts a background thread: onStart, then onTick after each interval, then onComplete after
 * ticks x interval. The callbacks are not on the main thread.
 */
public class CountdownTimer {
    int ticks, interval;
    TimerTickListener timerTickListener;

    public CountdownTimer(int ticks, int interval, TimerTickListener timerTickListener) {
        this.ticks = ticks;
        this.interval = interval;
        this.timerTickListener = timerTickListener;
    }

    public void run() {
        Thread thread = new Thread(() -> {
            timerTickListener.onStart();
            try {
                for (int i = 0; i < ticks; i++) {
                    Thread.sleep(interval);
                    timerTickListener.onTick();
                }
            } catch (InterruptedException e) {
                return;
            }
            timerTickListener.onComplete();
        });
        thread.setDaemon(true);
        thread.start();
    }
}
