/*
 * Drives reward-video ads through the GMMediationAdSdk mediation SDK. On first use, loadRewardAd
 * initialises the SDK after a phone-state permission request. It then waits for the remote config,
 * looks up the ad unit for a scene in Constants.CONFIG_AD_IDS and loads it, either reporting
 * readiness (preload) or showing it. All state is static: initialized and configReady gate
 * loading, while rewardAd, adId, level and adLoaded describe the single current ad, and cleanupAd
 * resets these last four. Outcomes go to NorviTor.awAdListener through the notify methods, and a
 * reward also queues an eCPM event through reportEcpm.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;
import java.util.Map;

public class RewardAdManager {

    /**
     * Set true right after GMMediationAdSdk.initialize; this class never sets it back to false.
     */
    public static boolean initialized = false;
    /**
     * Becomes true once the SDK reports its remote config loaded, either at once in ensureConfig
     * or later from a registered callback. loadRewardAd will not request an ad until it is true.
     */
    public static boolean configReady = false;
    /**
     * Set only in the load callback and cleared by cleanupAd. Together with rewardAd.isReady, it
     * decides whether the cached ad can be reused or shown.
     */
    public static boolean adLoaded = false;
    /**
     * Ad unit id of the loaded ad. ensureRewardAd treats an empty value as matching any requested
     * id.
     */
    public static String adId;
    /**
     * Caller-supplied level kept with the ad; reportEcpm sends it as the level property.
     */
    public static String level;
    public static GMRewardAd rewardAd;

    // ==================== 广告回调通知 ====================

    public static void notifyInitSuccess() {
        // Each notify method logs, then forwards to the listener only when one is registered, so
        // an event raised before a listener is set is dropped.
        LogTool.d("callInitSuccess:");
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.initSuccess();
        }
    }

    public static void notifyInitFailed(String msg) {
        LogTool.d("callInitFailed:" + msg);
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.initFailed(msg);
        }
    }

    public static void notifyLoadSuccess() {
        LogTool.d("callLoadSuccess:");
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.loadSuccess();
        }
    }

    public static void notifyLoadFailed(String msg) {
        LogTool.d("callLoadFailed:" + msg);
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.loadFailed(msg);
        }
    }

    public static void notifyVideoStart() {
        LogTool.d("callVideoStart()");
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.onVideoStart();
        }
    }

    public static void notifyVideoClose() {
        LogTool.d("callVideoClose()");
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.onVideoClosed();
        }
    }

    public static void notifyVideoError(String msg) {
        LogTool.d("callVideoError:" + msg);
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.onVideoError(msg);
        }
    }

    public static void notifyRewardVerify() {
        LogTool.d("callRewardVerify()");
        if (NorviTor.awAdListener != null) {
            NorviTor.awAdListener.onRewardVerify();
        }
    }

    // ==================== 状态管理 ====================

    public static String getAdId() {
        return adId;
    }

    /**
     * The setters return their argument, so they can be used inline.
     */
    public static String setAdId(String id) {
        adId = id;
        return id;
    }

    public static String getLevel() {
        return level;
    }

    public static boolean setInitialized(boolean value) {
        initialized = value;
        return value;
    }

    public static boolean setAdLoaded(boolean value) {
        adLoaded = value;
        return value;
    }

    public static String setLevel(String value) {
        level = value;
        return value;
    }

    /**
     * Leaves initialized and configReady untouched, so the next loadRewardAd skips init and config
     * and only builds and loads a fresh ad.
     */
    public static void cleanupAd() {
        rewardAd = null;
        adId = "";
        level = "";
        adLoaded = false;
    }

    // ==================== 配置初始化 ====================

    public static void ensureConfig() {
        // If the config is already loaded the flag is set now; otherwise a callback sets it later.
        // Loads that arrive in between register their own callback in loadRewardAd.
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogTool.d("load ad 当前config配置存在，直接加载广告");
            configReady = true;
        } else {
            LogTool.e("load ad 当前config配置不存在，正在请求config配置....");
            GMMediationAdSdk.registerConfigCallback(() -> {
                LogTool.e("load ad 在config 回调中可以加载广告");
                configReady = true;
            });
        }
    }

    // ==================== 广告加载 ====================

    public static void showAd(Activity activity) {
        // Does nothing unless a load has finished and the SDK still reports the ad ready. Checking
        // adLoaded first keeps isReady from being called when cleanupAd has emptied rewardAd.
        if (adLoaded && rewardAd.isReady()) {
            showRewardVideo(activity);
        }
    }

    private static GMAdSlotRewardVideo createSlotConfig(Activity activity, String userId) {
        // 横屏为 2，竖屏为 1
        int orientation = Constants.IS_LANDSCAPE ? 2 : 1;
        // Slot for a muted video with reward amount 3, tagged with the account as user id.
        return new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0.5f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("")
                .setRewardAmount(3)
                .setUserID(userId)
                .setOrientation(orientation)
                .build();
    }

    private static void ensureRewardAd(Activity activity, String adId) {
        // An empty stored adId counts as the same ad. A new GMRewardAd is therefore created only
        // when none exists or the stored id differs: stored A with requested B makes a new one,
        // while an empty stored id reuses the existing object.
        boolean isSameAd = Kits.Empty.check(RewardAdManager.adId) || RewardAdManager.adId.equals(adId);
        if (rewardAd == null || !isSameAd) {
            rewardAd = new GMRewardAd(activity, adId);
        }
    }

    private static String resolveUserId() {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // A missing user or a blank account gives an empty user id rather than null.
        if (userInfo == null || Kits.Empty.check(userInfo.account)) {
            return "";
        }
        return userInfo.account;
    }

    public static GMAdConfig buildConfig(String adAppId, String appName) {
        // Init config built from the channel app id and the app label found in initSdkAndLoad.
        return new GMAdConfig.Builder()
                .setAppId(adAppId)
                .setAppName(appName)
                .setDebug(true)
                .setOpenAdnTest(false)
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false)
                        .setTitleBarTheme(1)
                        .setAllowShowNotify(true)
                        .setAllowShowPageWhenScreenLock(true)
                        .setDirectDownloadNetworkType(new int[]{4, 5})
                        .setIsUseTextureView(false)
                        .setNeedClearTaskReset(new String[0])
                        .setKeywords("")
                        .build())
                .build();
    }

    public static void loadRewardAd(final Activity activity, String scene, String level, boolean preload) {
        // A blank scene has no ad unit to look up, so the load fails at once.
        if (Kits.Empty.check(scene)) {
            notifyLoadFailed("");
            return;
        }
        // First call: the level is stored, then initSdkAndLoad takes over. After init it calls
        // back into this method with the same scene and getLevel().
        if (!initialized) {
            setLevel(level);
            initSdkAndLoad(activity, scene, preload);
            return;
        }
        if (!configReady) {
            // Config not ready: this same load is retried from the config callback, which also
            // sets the flag. Each such call registers its own callback.
            GMMediationAdSdk.registerConfigCallback(() -> {
                configReady = true;
                loadRewardAd(activity, scene, level, preload);
            });
            return;
        }
        // The scene name is the key to the ad unit id; a missing map or a missing entry fails the
        // load.
        Map<String, String> configAdIds = Constants.CONFIG_AD_IDS;
        if (Kits.Empty.check(configAdIds)) {
            notifyLoadFailed("");
            return;
        }
        final String adId = configAdIds.get(scene);
        if (Kits.Empty.check(adId)) {
            notifyLoadFailed("");
            return;
        }
        // Cache hit: the same ad unit is already loaded and ready, so no new load is made. The
        // level is taken from the new caller; preload only reports success, otherwise the ad is
        // shown.
        if (rewardAd != null && !Kits.Empty.check(RewardAdManager.adId) && RewardAdManager.adId.equals(adId) && adLoaded && rewardAd.isReady()) {
            setLevel(level);
            if (preload) {
                notifyLoadSuccess();
            } else {
                showAd(activity);
            }
            return;
        }
        // Must come after the cache check so that a ready ad is not replaced.
        ensureRewardAd(activity, adId);

        String userId = resolveUserId();
        GMAdSlotRewardVideo slotConfig = createSlotConfig(activity, userId);

        // The load callback records id, level and the loaded flag before notifying. A listener
        // that calls showAd or loadRewardAd from loadSuccess therefore already sees the ad as
        // ready.
        rewardAd.loadAd(slotConfig, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                LogTool.d("");
                setAdId(adId);
                setLevel(level);
                setAdLoaded(true);
                notifyLoadSuccess();
                if (preload) {
                    return;
                }
                showAd(activity);
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                LogTool.d("" + adError.code + "---->" + adError.message + "----> adid:" + adId);
                // A failed load clears all ad state, so the next request starts with a new
                // GMRewardAd.
                cleanupAd();
                notifyLoadFailed(adError.message);
            }

            @Override
            public void onRewardVideoCached() {
                LogTool.d("onRewardVideoCached");
            }
        });
        LogTool.d("");
    }

    private static void showRewardVideo(Activity activity) {
        // The listener is attached just before showing. Show failure, close, video error, reward
        // and skip each end with cleanupAd; click and completion only log.
        rewardAd.setRewardAdListener(new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                LogTool.d("onRewardedAdShow");
                notifyVideoStart();
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {
                LogTool.d("onVideoError: Code:" + adError.code + "---- Error:" + adError.message);
                notifyVideoError(adError.message);
                cleanupAd();
            }

            @Override
            public void onRewardClick() {
                LogTool.d("onRewardClick");
            }

            @Override
            public void onRewardedAdClosed() {
                LogTool.d("onRewardedAdClosed");
                notifyVideoClose();
                cleanupAd();
            }

            @Override
            public void onVideoComplete() {
                LogTool.d("onVideoComplete");
            }

            @Override
            public void onVideoError() {
                LogTool.d("");
                notifyVideoError("");
                cleanupAd();
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                LogTool.d("onRewardVerify");
                // eCPM is reported before cleanupAd, because cleanupAd empties the rewardAd that
                // reportEcpm reads.
                reportEcpm(getAdId(), getLevel());
                notifyRewardVerify();
                cleanupAd();
            }

            @Override
            public void onSkippedVideo() {
                LogTool.d("onSkippedVideo");
                cleanupAd();
            }
        });
        rewardAd.showRewardAd(activity);
        LogTool.d("");
    }

    public static void initSdk() {
        // Init without a scene: initSdkAndLoad stops after initialising and checking the config,
        // and loads nothing.
        initSdkAndLoad(null, "", false);
    }

    public static void initSdkAndLoad(final Activity activity, final String scene, final boolean preload) {
        // The channel ad app id comes from manifest meta-data. A missing id or "0" is reported as
        // a load failure, not an init failure.
        final String adAppId = Kits.Package.getAppMetaData("AW_CHANNEL_AD_APP_ID");
        if (Kits.Empty.check(adAppId) || adAppId.equals("0")) {
            notifyLoadFailed("");
            return;
        }
        // Already initialised: only init success is reported and no scene is loaded. loadRewardAd
        // therefore checks initialized itself before calling in.
        if (initialized) {
            notifyInitSuccess();
            return;
        }
        // The permission request decides the path. hasPermission initialises without checking
        // which permissions were granted, while noPermission only reports an init failure.
        XXPermissions.with(NorviTor.mActivity).permission(Manifest.permission.READ_PHONE_STATE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                try {
                    Application app = NorviTor.mApplication;
                    PackageManager pm = app.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                    // The app name is the label from the package's application info; a
                    // NameNotFoundException becomes a load failure.
                    String appName = (String) pm.getApplicationLabel(appInfo);
                    // 优先初始化SDK
                    GMMediationAdSdk.initialize(app, buildConfig(adAppId, appName));
                    // initialized must be set before the follow-up load, so that loadRewardAd gets
                    // past its init check instead of re-entering init.
                    setInitialized(true);
                    // 检查config配置是否已加载
                    ensureConfig();
                    notifyInitSuccess();
                    LogTool.d("");

                    // With a scene, the load resumes through loadRewardAd, reusing the level saved
                    // before init.
                    if (!Kits.Empty.check(scene)) {
                        loadRewardAd(activity, scene, getLevel(), preload);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogTool.e(e);
                    notifyLoadFailed("");
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                notifyInitFailed("用户没有授权");
            }
        });
    }

    /**
     * Queues an event with placement and level, plus show eCPM and network name when the SDK has
     * them, and saves it through MMKVUtils. An Exception here is only logged, so the reward
     * notification that follows still runs.
     */
    public static void reportEcpm(String adId, String level) {
        try {
            if (rewardAd != null) {
                EventData.EventsBean event = new EventData.EventsBean();
                event.event = "";
                // Values are written into the event's own properties map.
                Map<String, Object> properties = event.properties;
                if (rewardAd.getShowEcpm() != null) {
                    GMAdEcpmInfo showEcpmInfo = rewardAd.getShowEcpm();
                    LogTool.d("" + showEcpmInfo.getPreEcpm());
                    LogTool.d("" + showEcpmInfo.getAdNetworkPlatformName());
                    properties.put("", showEcpmInfo.getPreEcpm());
                    properties.put("", showEcpmInfo.getAdNetworkPlatformName());
                }
                properties.put("ad_place", adId);
                properties.put("level", level);
                MMKVUtils.saveEventData(event);
            } else {
                LogTool.d("mRewardVideoAd = null ------>" + adId);
            }
        } catch (Exception e) {
            LogTool.d("report empm error");
        }
    }

}
