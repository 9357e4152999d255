package com.alvalix.connect;

/**
 * A countdown on the main thread, ticking once a second, that reports to its CountDownListener.
 * Subclasses keep their own state across onPause/onResume; a pause stops the running countdown.
 */
public class CountDownTimer {
    private android.os.CountDownTimer timer;
    private CountDownListener countDownListener;

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void onResume() {
    }

    public void onPause() {
        cancel();
    }

    protected void startCountDown(long millis) {
        cancel();
        timer = new android.os.CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countDownListener != null) countDownListener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                showVerificationExpired();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void onCountDownTimerStarted() {
        if (countDownListener != null) countDownListener.onCountDownStarted();
    }

    protected void showVerificationExpired() {
        if (countDownListener != null) countDownListener.onCountDownExpired();
    }
}
