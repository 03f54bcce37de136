/*
 * Counts down a splash dialog on the main thread. send resets the count to 3 and runs TICK at
 * once; TICK shows the remaining seconds on tvSkip and reposts itself every second, so "3", "2"
 * and "1" appear and the dialog is dismissed 3 seconds after send.
 */
package com.beldano.sdk.util;

import android.app.Dialog;
import android.widget.TextView;

/**
 * 闪屏广告倒计时：跳过按钮上显示剩余秒数，到 0 时关闭闪屏。
 */
public class SplashTimingUtil {

    public static Dialog mDialog;
    public static TextView tvSkip;

    private static final int SECONDS = 3;
    private static int remaining;

    public static void send() {
        remaining = SECONDS;
        // Removing a pending TICK first keeps a repeated send from running two chains at once.
        MainLooper.getInstance().removeCallbacks(TICK);
        TICK.run();
    }

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            // SplashDialog.dismiss clears mDialog, which ends the countdown.
            if (mDialog == null) return;
            if (remaining <= 0) {
                mDialog.dismiss();
                return;
            }
            if (tvSkip != null) tvSkip.setText("跳过 " + remaining);
            remaining--;
            MainLooper.getInstance().postDelayed(this, 1000);
        }
    };
}
