/*
 * Shows a short toast through the application context; a call from another thread reposts itself
 * to the main thread through MainLooper.
 */
package com.beldano.sdk.util;

import android.os.Looper;
import android.widget.Toast;

import com.beldano.sdk.NorviTor;

/**
 * 短提示；不在主线程时转到主线程显示。
 */
public class ToastUtil {

    public static void toast(final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainLooper.getInstance().post(() -> toast(msg));
            return;
        }
        Toast.makeText(NorviTor.mApplication, msg, Toast.LENGTH_SHORT).show();
    }
}
