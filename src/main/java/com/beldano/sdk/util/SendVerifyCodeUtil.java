/*
 * Disables a button and shows a 60-second countdown on it; when the countdown ends it enables the
 * button and restores the text captured in the constructor.
 */
package com.beldano.sdk.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码发送后按钮倒计时 60 秒，期间不可点击，结束后恢复原文字。
 */
public class SendVerifyCodeUtil {

    private final TextView view;
    private final CharSequence text;
    private CountDownTimer timer;

    public SendVerifyCodeUtil(TextView view) {
        this.view = view;
        this.text = view.getText();
    }

    public void send() {
        // Cancels a running countdown, so repeated sends never leave two timers writing the text.
        if (timer != null) timer.cancel();
        view.setEnabled(false);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59,400 ms left shows "60s", not "59s".
                view.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(text);
            }
        }.start();
    }
}
