/*
 * Uses the system display density and rounds to nearest by adding 0.5: 15 dp at density 1.5 is
 * 22.5 + 0.5, giving 23 px.
 */
package com.beldano.sdk.util;

import android.content.res.Resources;

/**
 * dp 与 px 换算（按屏幕密度）。
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dip) {
        return dp2px(dip);
    }

    public static int px2dip(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
