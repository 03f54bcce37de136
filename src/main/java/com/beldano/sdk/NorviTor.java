/*
 * Static entry points the game calls. They keep the activity, application, listeners and an
 * overlay layout in static fields that the rest of the SDK reads. init must run first: it fills
 * those fields, stores the app ID, key and orientation, initializes MMKV, adds the overlay to the
 * activity's content view and then starts config loading. Most other methods forward to SdkFacade,
 * dialogs or managers. The lifecycle methods hide SDK dialogs on pause and show them again when
 * the window regains focus.
 */
package com.beldano.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.NorviTorListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.ShowAuthNameListener;
import com.beldano.sdk.callback.ShowIndulgeHintListener;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mmkv.MMKV;

import app.api.SdkFacade;
import app.bridge.LoginState;
import app.bridge.RewardAdManager;
import app.dialog.ConfigMissingHandler;
import app.dialog.ExitDialog;
import app.dialog.PayDialog;
import app.dialog.RoleInfo;
import app.dialog.SplashDialog;
import app.page.DialogManager;

/**
 * SDK 对游戏的入口
 */
public class NorviTor {

    /**
     * Set only in init, so every method here that uses it needs init to have run.
     */
    public static Activity mActivity;
    public static Application mApplication;
    /**
     * 盖在游戏内容上的布局，SDK 的提示条加在这里
     */
    public static FrameLayout parentLayout;
    /**
     * 登录、注销、实名、隐私协议结果
     */
    public static NorviTorListener mListener;
    public static PayListener mPayListener;
    public static AwAdListener awAdListener;
    public static BindWeChatListener bindWeChatListener;
    public static ShowAuthNameListener showAuthNameListener;
    public static ShowIndulgeHintListener showIndulgeHintListener;

    /**
     * 初始化：请求配置 → 隐私协议或权限申请 → 闪屏 → 登录
     */
    public static void init(Activity activity, String appId, String appKey, NorviTorListener listener) {
        mActivity = activity;
        mApplication = activity.getApplication();
        mListener = listener;
        Constants.APP_ID = appId;
        Constants.APP_KEY = appKey;
        // Read once during init, so a later rotation does not update it.
        Constants.IS_LANDSCAPE = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Initialized before config loading starts at the end of init.
        MMKV.initialize(mApplication);
        //游戏所接的服务器：0 正式，1 预发布，2 测试（登录后提示）
        Constants.SERVER_TYPE = Kits.Package.getAppMetaData("AW_SERVER_TYPE");
        // Sized MATCH_PARENT in both directions, so it covers the whole content view.
        parentLayout = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(parentLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ConfigMissingHandler.handle();
    }

    /**
     * 显示登录；配置还没拿到时重新请求
     */
    public static void login() {
        // Three states are possible. If config is missing, it is loaded again. If config is loaded
        // but the splash has not finished, a wait toast is shown. Only when both are done does
        // login open.
        if (!SplashDialog.configLoaded) {
            ConfigMissingHandler.handle();
        } else if (!SplashDialog.splashDone) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
        } else {
            LoginState.onSplashFinished();
        }
    }

    /**
     * 注销（切换账号）
     */
    public static void logout() {
        SdkFacade.logout(Constants.LogoutType.FROM_GAME);
    }

    public static void pay(PayData payData) {
        // The pay dialog opens only through the callback passed to checkIndent along with the
        // amount.
        SdkFacade.checkIndent(payData.amount, () -> new PayDialog().showPayDialog(payData));
    }

    /**
     * 平台币充值
     */
    public static void rechargeCoin() {
        // Passes true, while the post-login call in LoginApi passes false.
        SdkFacade.fetchPcRechargeGears(true);
    }

    public static void exit(ExitListener exitListener) {
        new ExitDialog().show(mActivity, exitListener);
    }

    /**
     * 上报角色（进入游戏区服后调用）
     */
    public static void reportRoleInfo(String serverId, String roleId) {
        RoleInfo.report(serverId, roleId);
    }

    /**
     * 预加载激励视频，结果回调 awAdListener
     */
    public static void loadRewardAd(String scene, String level) {
        // The final argument is true here for a preload; showRewardAd passes false.
        RewardAdManager.loadRewardAd(mActivity, scene, level, true);
    }

    /**
     * 加载并播放激励视频
     */
    public static void showRewardAd(String scene, String level) {
        RewardAdManager.loadRewardAd(mActivity, scene, level, false);
    }

    /**
     * 需在 activity 的 onResume 里调用
     */
    public static void onResume() {
        ChannelManage.onResume(mActivity);
    }

    /**
     * 需在 activity 的 onPause 里调用
     */
    public static void onPause() {
        ChannelManage.onPause(mActivity);
        // 离开游戏时隐藏 SDK 的弹窗，回到游戏窗口重新获得焦点时再显示（没接 onWindowFocusChanged 时不隐藏）
        DialogManager.hideAllDialogs();
    }

    /**
     * 需在 activity 的 onWindowFocusChanged 里调用。
     * 只在重新获得焦点时显示被隐藏的弹窗：SDK 弹窗自己弹出时 activity 也会失去焦点，失焦时隐藏会反复隐藏又显示。
     */
    public static void onWindowFocusChanged(boolean hasFocus) {
        // Records that the game forwards focus changes; nothing here resets the flag.
        Constants.IS_WINDOW_FOCUS_CHANGED = true;
        if (hasFocus) {
            DialogManager.showAllDialogs();
        }
    }
}
