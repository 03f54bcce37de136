/*
 * Trims trailing zeros after a decimal point, then a bare trailing point.
 */
package com.beldano.sdk.util;

/**
 * 金额文字：去掉小数点后多余的 0，如 "10.0" → "10"，"9.50" → "9.5"。
 */
public class StringZipUtil {

    public static String checkPoint(String num) {
        // Null and text without a point, such as "100", come back unchanged.
        if (num == null || num.indexOf('.') < 0) return num;
        return num.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
