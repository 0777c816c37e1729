/*
 * Runs on a daemon thread: onHopStarted first, then onHop once a second while running is set. It
 * stops when stopTimer clears the flag or when the hop count reaches limit.
 */
package com.norvivia.app.brassheritage.Utils;

/**
 * Calls onHop once a second on a background thread until stopTimer or until limit hops have passed
 * (then OnTimeExceeded).
 */
public class HopTimer {
    public interface HopTimeListener {
        void onHopStarted();

        void onHop();

        void OnTimeExceeded();
    }

    long limit;
    HopTimeListener hopTimeListener;
    /**
     * volatile because stopTimer writes it on the caller's thread while the timer thread reads it.
     */
    volatile boolean running;

    public HopTimer(long limit, HopTimeListener hopTimeListener) {
        this.limit = limit;
        this.hopTimeListener = hopTimeListener;
    }

    public void start() {
        running = true;
        Thread thread = new Thread(() -> {
            hopTimeListener.onHopStarted();
            long hops = 0;
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                // Checks again after sleeping, so a stopTimer call during the sleep produces no
                // further onHop.
                if (!running) return;
                hopTimeListener.onHop();
                // Example: limit 3 gives three onHop calls about a second apart, then
                // OnTimeExceeded. A limit of 0 or less ends after the first hop.
                if (++hops >= limit) {
                    running = false;
                    hopTimeListener.OnTimeExceeded();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stopTimer() {
        running = false;
    }
}
