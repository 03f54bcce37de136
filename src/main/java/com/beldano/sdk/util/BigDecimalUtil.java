/*
 * valueOf goes through each double's shortest decimal form, so mul(0.1, 3) gives 0.3.
 */
package com.beldano.sdk.util;

import java.math.BigDecimal;

/**
 * 精确的小数运算。
 */
public class BigDecimalUtil {

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** v1 / v2，保留 scale 位小数（四舍五入） */
    public static double div(double v1, double v2, int scale) {
        // div(1, 3, 2) gives 0.33; a zero v2 throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double subDouble(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
