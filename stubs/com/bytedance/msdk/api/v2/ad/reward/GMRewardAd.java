// Stand-in for the GroMore ad mediation SDK's GMRewardAd (com.bytedance.msdk.api.v2.ad.reward).
// No network and no video: loadAd answers "loaded" (then "cached"); showRewardAd answers
// "shown", "reward verified", then "closed". Every answer comes on the
// main looper. What it was given is recorded for tests.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GMRewardAd {

    /** Ad unit ids of every loadAd and showRewardAd, as "load id" / "show id". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public final String adUnitId;
    public GMAdSlotRewardVideo slot;
    private boolean ready;
    private GMRewardedAdListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        this.slot = slot;
        calls.add("load " + adUnitId);
        main.post(() -> {
            ready = true;
            callback.onRewardVideoAdLoad();
        });
        main.post(callback::onRewardVideoCached);
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        calls.add("show " + adUnitId);
        ready = false;
        GMRewardedAdListener l = listener;
        if (l == null) return;
        main.post(l::onRewardedAdShow);
        main.post(() -> l.onRewardVerify(new RewardItem() {
        }));
        main.post(l::onRewardedAdClosed);
    }

    /**
     * No eCPM is known without a network.
     */
    public GMAdEcpmInfo getShowEcpm() {
        return null;
    }
}
