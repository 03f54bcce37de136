/*
 * Stateless static helpers grouped into nested classes. The check methods stop at the first failed
 * rule, show a toast and return false. checkName is the exception and is silent, while checkIdCard
 * toasts only when asked to. Package and App look up or launch other installed apps through the
 * package manager, and several helpers reach the host app through NorviTor.mApplication.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.beldano.sdk.NorviTor;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * 常用工具：空值判断、输入校验、应用包信息与跳转。
 */
public class Kits {

    /**
     * Weight for each of the first 17 digits, applied position by position in checkIdCard.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11: remainder 0 gives '1' and remainder 2 gives 'X'.
     */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /** 密码 6-20 位，不合格时提示 */
    public static boolean checkPW(String password) {
        if (Empty.check(password)) {
            ToastUtil.toast("请输入密码");
            return false;
        }
        // The length counts characters of any kind, spaces included.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.toast("密码长度为6-20位");
            return false;
        }
        return true;
    }

    /** 11 位大陆手机号，不合格时提示 */
    public static boolean checkPhone(String phone) {
        if (Empty.check(phone)) {
            ToastUtil.toast("请输入手机号");
            return false;
        }
        // matches needs the whole string to fit: a 1, then a digit from 3 to 9, then nine more
        // digits, so a second digit of 0 to 2 fails.
        if (!phone.matches("1[3-9]\\d{9}")) {
            ToastUtil.toast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    public static boolean checkVerifyCode(String verifyCode) {
        if (Empty.check(verifyCode)) {
            ToastUtil.toast("请输入验证码");
            return false;
        }
        return true;
    }

    /** 账号别名 4-20 位字母、数字或下划线，不合格时提示 */
    public static boolean checkAccountAlias(String alias) {
        if (Empty.check(alias)) {
            ToastUtil.toast("请输入账号别名");
            return false;
        }
        // Without flags, \w covers only ASCII letters, digits and underscore, so Han characters
        // are rejected.
        if (!alias.matches("\\w{4,20}")) {
            ToastUtil.toast("账号别名为4-20位字母、数字或下划线");
            return false;
        }
        return true;
    }

    /** 中文姓名 2-15 字，少数民族姓名各段以 "·" 隔开 */
    public static boolean checkName(String name) {
        // The length counts the dots too; a leading, trailing or doubled dot fails because each
        // segment needs at least one Han character.
        return name != null && name.length() >= 2 && name.length() <= 15
                && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    }

    /**
     * 18 位居民身份证号：前 17 位数字，末位是按加权和算出的校验码（0-9 或 X）。
     *
     * @param showToast 不合格时是否提示
     */
    public static boolean checkIdCard(String idCard, boolean showToast) {
        if (Empty.check(idCard)) {
            if (showToast) ToastUtil.toast("请输入身份证号");
            return false;
        }
        // Only the first 17 characters must be digits; the last one is checked against the code
        // table.
        boolean valid = idCard.length() == 18 && idCard.substring(0, 17).matches("\\d{17}");
        if (valid) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            }
            // toUpperCase lets a lower-case x pass.
            valid = Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
        }
        if (!valid && showToast) ToastUtil.toast("请输入正确的身份证号");
        return valid;
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isToday(Date date) {
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 on adjacent
        // days count as different days.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar now = Calendar.getInstance();
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** 结束应用的所有任务并退出进程 */
    public static void killProcessAndTask() {
        ActivityManager am = (ActivityManager) NorviTor.mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // finishAndRemoveTask closes each task's activities and drops the task from recents
            // before the process is killed.
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /** 按 key 升序排列（签名前使用） */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns a new TreeMap copy in natural String order, where upper case sorts before lower
        // case; the input map is not changed, and a null key throws.
        return new TreeMap<>(map);
    }

    public static class Empty {

        /** null、空字符串、空集合、空 Map、空数组都算空 */
        public static boolean check(Object obj) {
            if (obj == null) return true;
            // A blank string such as " " is not empty, and any other type, like Integer 0, is
            // never empty.
            if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
            if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
            if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
            if (obj.getClass().isArray()) return Array.getLength(obj) == 0;
            return false;
        }

        /** 非空且全是数字 */
        public static boolean isDigitsOnly(String str) {
            // \d+ needs at least one digit, so "-1" and "1.5" fail.
            return !check(str) && str.matches("\\d+");
        }
    }

    public static class Package {

        /** 宿主应用 manifest 里 application 的 meta-data 值，没有时为 "" */
        public static String getAppMetaData(String key) {
            try {
                Context context = NorviTor.mApplication;
                Bundle metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                Object value = metaData == null ? null : metaData.get(key);
                // Non-string meta-data, such as a number, is turned into text with String.valueOf.
                return value == null ? "" : String.valueOf(value);
            } catch (PackageManager.NameNotFoundException e) {
                LogTool.e(e);
                return "";
            }
        }

        public static int getVersionCode() {
            PackageInfo info = getPackageInfo();
            // 0 means the package info could not be read.
            return info == null ? 0 : info.versionCode;
        }

        public static String getVersionName() {
            PackageInfo info = getPackageInfo();
            // versionName is returned as read and can itself be null when the manifest sets none.
            return info == null ? "" : info.versionName;
        }

        /** 未安装微信时提示 */
        public static boolean isWXInstalled() {
            return isInstalled("com.tencent.mm", "微信");
        }

        /** 未安装支付宝时提示 */
        public static boolean isAliPayInstalled() {
            return isInstalled("com.eg.android.AlipayGphone", "支付宝");
        }

        /**
         * Toasting variant; the package-private overload below checks silently.
         */
        private static boolean isInstalled(String packageName, String appName) {
            if (isInstalled(NorviTor.mApplication, packageName)) return true;
            ToastUtil.toast("请先安装" + appName);
            return false;
        }

        static boolean isInstalled(Context context, String packageName) {
            try {
                // Flags 0 only asks whether the package exists; NameNotFoundException means it is
                // not installed.
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        private static PackageInfo getPackageInfo() {
            Context context = NorviTor.mApplication;
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                LogTool.e(e);
                return null;
            }
        }
    }

    public static class App {

        public static void copyClipboard(Context context, String text) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // The clip label is the fixed string "text".
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        }

        /** 用外部浏览器打开网址 */
        public static void openBrowser(Context context, String url) {
            if (Empty.check(url)) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-Activity context start the browser; a missing browser is logged
            // rather than thrown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogTool.e(e);
            }
        }

        /**
         * 打开已安装的应用；target 是要启动的 Activity 类名，或应用未安装时改用浏览器打开的网址。
         */
        public static void startApplication(Activity activity, String packageName, String target) {
            startApplication(activity, packageName, target, null);
        }

        /**
         * @param appName 应用未安装且没有网址可打开时，提示 "请先安装" + appName
         */
        public static void startApplication(Activity activity, String packageName, String target, String appName) {
            // Only http and https prefixes count as a URL; any other non-empty target is treated
            // as an Activity class name.
            boolean isUrl = target != null && (target.startsWith("http://") || target.startsWith("https://"));
            if (!Empty.check(packageName) && Package.isInstalled(activity, packageName)) {
                Intent intent;
                // A class-name target launches that activity explicitly; a URL or empty target
                // falls back to the package's launch intent, which may be null.
                if (!isUrl && !Empty.check(target)) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName(packageName, target);
                } else {
                    intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        LogTool.e(e);
                    }
                }
            }
            if (isUrl) {
                openBrowser(activity, target);
            } else if (!Empty.check(appName)) {
                ToastUtil.toast("请先安装" + appName);
            }
        }
    }
}
