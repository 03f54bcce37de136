/*
 * Debug logging for the SDK: each d, e, v and w call writes nothing unless the static isDebug flag
 * is true, and otherwise prefixes the message with the calling site as "[Class.method:line] ". The
 * one-argument overloads pass TAG_PUBLIC to the two-argument ones, so the stack walk in where()
 * also has to step past those extra LogTool frames.
 */
package com.beldano.sdk.util;

import android.util.Log;

/**
 * SDK 日志：只在 isDebug 打开时输出，消息前带上调用处的类名、方法和行号。
 */
public class LogTool {

    public static final String TAG_PUBLIC = "NorviTor";

    public static boolean isDebug = false;

    public static void d(String msg) {
        d(TAG_PUBLIC, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, where() + msg);
    }

    public static void e(String msg) {
        e(TAG_PUBLIC, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, where() + msg);
    }

    public static void e(Throwable e) {
        if (isDebug) Log.e(TAG_PUBLIC, where() + e, e);
    }

    public static void v(String msg) {
        v(TAG_PUBLIC, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, where() + msg);
    }

    public static void w(String msg) {
        w(TAG_PUBLIC, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, where() + msg);
    }

    /** 调用 LogTool 的那一处：[类名.方法:行号] */
    private static String where() {
        for (StackTraceElement s : new Throwable().getStackTrace()) {
            if (!s.getClassName().equals(LogTool.class.getName())) {
                String cls = s.getClassName();
                return "[" + cls.substring(cls.lastIndexOf('.') + 1) + "." + s.getMethodName() + ":" + s.getLineNumber() + "] ";
            }
        }
        return "";
    }
}
