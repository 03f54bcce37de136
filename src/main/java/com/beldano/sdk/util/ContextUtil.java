/*
 * Any non-Activity context, such as the Application, counts as usable as long as it is non-null.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * Context 是否已不可用（为空，或是已结束/销毁的 Activity）。
 */
public class ContextUtil {

    public static boolean isDestroy(Context context) {
        if (context == null) return true;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
