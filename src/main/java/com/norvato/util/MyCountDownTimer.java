/*
 * A CountDownTimer that writes each tick into one TextView given at construction; the interval
 * passed in sets how often the text changes.
 */
package com.norvato.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 揭晓倒计时: writes the time left into the TextView as "mm:ss:SS" (minutes, seconds,
 * hundredths), ending on "00:00:00".
 */
public class MyCountDownTimer extends CountDownTimer {
    private TextView textView;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, 125340 ms left gives 2 minutes, then 5340 % ... / 1000 gives 5 seconds,
        // then 340 / 10 gives 34 hundredths, shown as "02:05:34".
        long minutes = millisUntilFinished / 60000;
        long seconds = millisUntilFinished % 60000 / 1000;
        long hundredths = millisUntilFinished % 1000 / 10;
        textView.setText(String.format("%02d:%02d:%02d", minutes, seconds, hundredths));
    }

    @Override
    public void onFinish() {
        // The last tick can stop short of zero, so the text is set to zeros explicitly when the
        // timer ends.
        textView.setText("00:00:00");
    }
}
