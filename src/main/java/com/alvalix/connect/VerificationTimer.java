/*
 * Tracks whether a sent phone number is still waiting for its verification code, and keeps that
 * state across pause and resume in default shared preferences as a send time and a waiting flag.
 * startVerification records the send moment, starts the inherited countdown and saves both values.
 * onPause saves them again, and onResume reads them back through checkVerificationPoint, which
 * either restarts the countdown with the seconds left or calls showVerificationExpired.
 * resetVerification removes both stored keys, while verificationCompleted only stores a false
 * flag; both cancel the countdown.
 */
package com.alvalix.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class VerificationTimer extends CountDownTimer {
    private static final String PREF_PHONE_NUMBER_SENT_AT = "pref_phone_number_sent_at";
    private static final String PREF_WAITING_ON_VERIFY_CODE = "pref_is_waiting_on_verify_code";

    private boolean isWaitingOnVerifyCode;
    /**
     * Held weakly so the timer does not keep the context alive; each preference access checks it
     * first and skips the write, or returns the default, once it has been cleared.
     */
    private WeakReference<Context> weakContext;
    private long phoneNumberSentAt = 0;
    /**
     * In seconds: both constructors store it as given and each use converts it through
     * TimeUnit.SECONDS.
     */
    private final long timeOut;

    public VerificationTimer(Context context, long timeOut) {
        super();
        weakContext = new WeakReference<>(context);
        this.timeOut = timeOut;
    }

    public VerificationTimer(Context context, long timeOutSeconds, CountDownListener countDownListener) {
        super();
        weakContext = new WeakReference<>(context);
        timeOut = timeOutSeconds;
        setCountDownListener(countDownListener);
    }

    public boolean isWaitingOnVerifyCode() {
        return isWaitingOnVerifyCode;
    }

    @Override
    public void onResume() {
        // The saved waiting flag decides whether there is a countdown to resume, and the stored
        // send time then decides between expiry and a resumed countdown.
        super.onResume();
        checkVerificationPoint();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePhoneNumSentAt();
        saveWaitingOnVerifyCode();
    }

    public void startVerification() {
        isWaitingOnVerifyCode = true;
        phoneNumberSentAt = System.currentTimeMillis();
        startCountDown(TimeUnit.SECONDS.toMillis(timeOut));
        onCountDownTimerStarted();

        // Saved at once, not only in onPause, so a later resume sees this attempt even if no pause
        // ran in between.
        saveWaitingOnVerifyCode();
        savePhoneNumSentAt();
    }

    public void resetVerification() {
        isWaitingOnVerifyCode = false;

        if (weakContext.get() != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(weakContext.get()).edit();
            editor.remove(PREF_PHONE_NUMBER_SENT_AT);
            editor.remove(PREF_WAITING_ON_VERIFY_CODE);
            editor.commit();
        }
        cancel();
    }

    public void verificationCompleted() {
        // Unlike resetVerification, the stored send time is kept; the false flag alone makes
        // checkVerificationPoint skip resuming.
        isWaitingOnVerifyCode = false;
        saveWaitingOnVerifyCode();
        cancel();
    }

    private void checkVerificationPoint() {
        phoneNumberSentAt = getPhoneNumberSentAt();
        isWaitingOnVerifyCode = getWaitingOnVerifyCode();
        if (isWaitingOnVerifyCode) {
            // Truncates to whole seconds: with timeOut 60 and 45,900 ms elapsed, seconds is 45 and
            // the countdown restarts with 15,000 ms; from 60,000 ms on it expires instead.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - phoneNumberSentAt);
            if (seconds >= timeOut) {
                showVerificationExpired();
            } else {
                onCountDownTimerStarted();
                startCountDown(TimeUnit.SECONDS.toMillis(timeOut - seconds));
            }
        }
    }

    private void savePhoneNumSentAt() {
        if (weakContext.get() != null) {
            PreferenceManager.getDefaultSharedPreferences(weakContext.get()).edit().putLong(PREF_PHONE_NUMBER_SENT_AT, phoneNumberSentAt).commit();
        }
    }

    private long getPhoneNumberSentAt() {
        if (weakContext.get() != null) {
            return PreferenceManager.getDefaultSharedPreferences(weakContext.get()).getLong(PREF_PHONE_NUMBER_SENT_AT, 0);
        }
        return 0;
    }

    private void saveWaitingOnVerifyCode() {
        if (weakContext.get() != null) {
            PreferenceManager.getDefaultSharedPreferences(weakContext.get()).edit().putBoolean(PREF_WAITING_ON_VERIFY_CODE, isWaitingOnVerifyCode).commit();
        }
    }

    private boolean getWaitingOnVerifyCode() {
        return weakContext.get() != null && PreferenceManager.getDefaultSharedPreferences(weakContext.get()).getBoolean(PREF_WAITING_ON_VERIFY_CODE, false);
    }
}
