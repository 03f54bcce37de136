// Stand-in for the GroMore ad mediation SDK's entry GMMediationAdSdk (com.bytedance.msdk.api.v2).
// No network: initialize records the config and counts the mediation config as loaded at once;
// config callbacks are answered on the main looper.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {

    public static GMAdConfig config;
    private static boolean configLoaded;
    private static final List<GMSettingConfigCallback> pending = new ArrayList<>();

    public static synchronized void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
        configLoaded = true;
        for (GMSettingConfigCallback callback : pending) {
            post(callback);
        }
        pending.clear();
    }

    public static synchronized boolean configLoadSuccess() {
        return configLoaded;
    }

    public static synchronized void registerConfigCallback(GMSettingConfigCallback callback) {
        if (configLoaded) {
            post(callback);
        } else {
            pending.add(callback);
        }
    }

    private static void post(GMSettingConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::configLoad);
    }
}
