// Stand-in for the GroMore ad mediation SDK's entry GMMediationAdSdk (com.bytedance.msdk.api.v2).
// No network: initialize records the config; the mediation config counts as loaded on the main
// looper's next turn, as a fetched one would arrive later. Config callbacks are answered there too.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {

    public static GMAdConfig config;
    public static boolean configLoaded;
    private static final List<GMSettingConfigCallback> pending = new ArrayList<>();

    public static synchronized void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
        new Handler(Looper.getMainLooper()).post(GMMediationAdSdk::configArrived);
    }

    private static synchronized void configArrived() {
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
