/*
 * Listener with two callbacks: a time split as hour, minutes and seconds, and an end.
 */
package com.norvivia.app.brassheritage.Utils;

public interface CountDownTimerListener {
    void onCount(int hour, int mins, int sec);

    void onEnd();
}
