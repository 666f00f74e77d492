package cn.evledex.maillauncher.util;

import android.os.CountDownTimer;

/**
 * Counts the SMS code button down; its listener is told the seconds left.
 */
public class SmsCountDownTimer extends CountDownTimer {
    private final CountDownListener listener;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval, CountDownListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
