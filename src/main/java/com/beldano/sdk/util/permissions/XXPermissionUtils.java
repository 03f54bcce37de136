/*
 * Treats every permission as granted before Android 6, which grants permissions at install time,
 * and otherwise asks the context.
 */
package com.beldano.sdk.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限状态查询。
 */
public class XXPermissionUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
