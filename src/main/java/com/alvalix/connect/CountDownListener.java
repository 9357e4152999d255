package com.alvalix.connect;

/**
 * Told when a CountDownTimer starts, ticks (once a second) and runs out.
 */
public interface CountDownListener {
    void onCountDownStarted();

    void onTick(long millisUntilFinished);

    void onCountDownExpired();
}
