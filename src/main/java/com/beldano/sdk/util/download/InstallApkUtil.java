/*
 * Checks that a downloaded APK parses as a package and opens the system installer for it. On
 * Android 8 and later, when installing unknown apps is not yet allowed, checkPermission shows a
 * toast and opens that settings page for this package instead of installing, so the caller has to
 * call it again once the user allows it. install sends a view intent with a FileProvider content
 * URI from Android 7 on and a file URI before.
 */
package com.beldano.sdk.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ToastUtil;

import java.io.File;

/**
 * 安装下载好的 APK：先检查文件完整，再（Android 8 起需允许安装未知应用）调起系统安装界面。
 */
public class InstallApkUtil {

    /** 文件存在且能被解析为安装包 */
    public static boolean apkIsIntact(Context context, String path) {
        if (path == null || !new File(path).isFile()) return false;
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /** 已允许安装未知应用时直接安装，否则打开设置页让用户允许 */
    public static void checkPermission(Activity activity, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            ToastUtil.toast("请允许安装未知应用后再点击安装");
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return;
        }
        install(activity, path);
    }

    private static void install(Activity activity, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK makes the installer open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider" and has to match a
                // FileProvider declared in the app's manifest; otherwise getUriForFile throws
                // IllegalArgumentException, which the catch below logs.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                // Lets the installer read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }
}
