/*
 * Reads the device IMEIs for slots 0 and 1 into Constants once READ_PHONE_STATE is held, then sets
 * the channel activation flag. getImei yields an empty string whenever no identifier can be read.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.LogTool;

/**
 * 取得 READ_PHONE_STATE 权限后读取设备标识
 */
public class PermissionInit {

    public static void init() {
        TelephonyManager tm = (TelephonyManager) NorviTor.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
        Constants.IMEI = getImei(tm, 0);
        Constants.IMEI2 = getImei(tm, 1);
        //有了设备标识，腾讯广点通可以上报激活（START_APP）
        ChannelManage.TENCENT_IS_ACTIVATE = true;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImei(TelephonyManager tm, int slot) {
        try {
            // API 26 and later use getImei(slot), older versions use getDeviceId(slot); a null
            // result becomes an empty string.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId(slot);
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            //Android 10 起普通应用不能读取 IMEI
            LogTool.e(e);
            return "";
        }
    }
}
