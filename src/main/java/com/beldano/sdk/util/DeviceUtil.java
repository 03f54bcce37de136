/*
 * Static readers for network type, device identifiers, SIM operator and screen size. Most of them
 * go through NorviTor.mApplication, so it must be set before they are called. getIccId and getMac
 * catch exceptions and fall back to an empty string; the other methods do not catch.
 */
package com.beldano.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.beldano.sdk.NorviTor;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息（上报与签名参数用）。
 */
public class DeviceUtil {

    /** WIFI / 2G / 3G / 4G / 5G，无网络时为 "NONE" */
    public static String GetNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) NorviTor.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing network, or one that is not connected, reports "NONE".
        if (info == null || !info.isConnected()) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Any non-WIFI connection is classed by its subtype; unlisted subtypes, including unknown
        // ones, fall through to "2G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            default:
                return "2G";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(NorviTor.mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is returned as "".
        return id == null ? "" : id;
    }

    /** SIM 卡序列号，无权限或无卡时为 "" */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccId() {
        // A missing permission or a null TelephonyManager throws here, and both cases end up as
        // "".
        try {
            String iccId = telephony().getSimSerialNumber();
            return iccId == null ? "" : iccId;
        } catch (Exception e) {
            return "";
        }
    }

    /** wlan0 的 MAC 地址，取不到时为 "" */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is used, and the first match returns.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two upper-case hex digits, joined by ':', so a six-byte
                    // address gives six colon-separated pairs.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return "";
    }

    public static int getNavigationBarHeight(Activity activity) {
        // Reads the platform dimension only: the value is returned whether or not a navigation bar
        // is shown, and it is 0 when the resource is absent.
        int resId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static String getPackageName() {
        return NorviTor.mApplication.getPackageName();
    }

    /** 运营商：中国移动 / 中国联通 / 中国电信，其他按 SIM 上的名称 */
    public static String getProvidersName() {
        TelephonyManager tm = telephony();
        String operator = tm == null ? null : tm.getSimOperator();
        // A null TelephonyManager also ends here, so tm is non-null in the default branch.
        if (Kits.Empty.check(operator)) return "";
        // The codes are MCC plus MNC as read from the SIM.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "中国移动";
            case "46001":
            case "46006":
            case "46009":
                return "中国联通";
            case "46003":
            case "46005":
            case "46011":
                return "中国电信";
            default:
                return tm.getSimOperatorName();
        }
    }

    /** 屏幕分辨率 "宽x高" */
    public static String getScreen() {
        DisplayMetrics dm = NorviTor.mApplication.getResources().getDisplayMetrics();
        // Taken from the application's display metrics, e.g. "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    private static TelephonyManager telephony() {
        // May return null; both callers guard against it.
        return (TelephonyManager) NorviTor.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
