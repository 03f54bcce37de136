/*
 * Carries a batch of events in the version-3 layout. It keeps app and SDK versions in separate
 * fields and adds package name, carrier, screen and a simulator flag. All envelope values are read
 * from the device and from static state when an instance is built, so they reflect conditions at
 * that moment and are not refreshed before sending.
 */
package com.beldano.sdk.bean;

import android.os.Build;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventV3Data implements Serializable {
    public String user_id = "";
    /**
     * Has no initializer, so it stays null unless assigned.
     */
    public String device_id;
    public String channel_id = "0";

    public String app_ver = Kits.Package.getVersionName();

    public String sdk_ver = Constants.SDKVersionName.VERSION_NAME;

    public String network_type = DeviceUtil.GetNetworkType();
    public String timezone = TimeZone.getDefault().getID();
    public String package_name = DeviceUtil.getPackageName();
    /**
     * Evaluated during construction, so NorviTor.mApplication must be set before an instance is
     * created; the result is sent as 1 or 0.
     */
    public int simulator = EmulatorDetectUtil.a(NorviTor.mApplication)?1:0;
    public String os = "android";
    public String carrier = DeviceUtil.getProvidersName();
    public String os_ver = Build.VERSION.RELEASE;
    public String manufacturer = Build.MANUFACTURER;
    public String model = Build.MODEL;
    public String screen = DeviceUtil.getScreen();


    public List<EventsBean> events;

    public static class EventsBean implements Serializable {
        public String event_id = "";

        /**
         * Seconds rather than milliseconds, captured when the entry is constructed, so it marks
         * creation rather than upload time.
         */
        public long event_time = System.currentTimeMillis() / 1000;

        public Map<String,Object> properties = new HashMap<>();
    }
}
