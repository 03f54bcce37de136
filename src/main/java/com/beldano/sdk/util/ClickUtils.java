/*
 * One timestamp is shared by every caller, so a click anywhere blocks any other click within the
 * interval.
 */
package com.beldano.sdk.util;

/**
 * 防止重复点击：与上一次点击间隔不足时返回 true。
 */
public class ClickUtils {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(int intervalMs) {
        long now = System.currentTimeMillis();
        // A rejected click does not move lastClickTime.
        if (now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
