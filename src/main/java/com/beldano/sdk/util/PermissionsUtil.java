/*
 * Runs the permission step at startup: after a stored denial it skips the request, otherwise it
 * asks for PERMISSIONS_ALL. Every outcome ends in startSplash, which marks the step done,
 * dismisses the popup, runs SDK and channel initialisation and opens the splash. A denial is saved
 * so later launches never prompt again.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.widget.PopupWindow;

import app.bridge.PermissionInit;
import app.bridge.RewardAdManager;
import app.bridge.SdkInitializer;
import app.dialog.SplashDialog;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.NorviTorNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;
import com.koms.fert.co.mpd.Km;

import java.util.List;

import boot.SdkBootstrap;

public class PermissionsUtil {


    /**
     * While this is 0, startSplash calls Km load before opening the splash.
     */
    public static int flag = 0;

    /**
     * Set by startSplash once the permission step has finished, whatever its outcome.
     */
    public static boolean permissionStepDone = false;

    public static final String[] PERMISSIONS_ALL = new String[]{
        "android.permission.READ_PHONE_STATE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static void initPermission(Activity activity, PopupWindow pop) {
        //判断是否拒绝过权限。为true，则直接启动
        if (MMKVUtils.isRejectPermission()) {
            startSplash(false, pop);
            return;
        }
        XXPermissions.with(activity)
            .permission(PERMISSIONS_ALL)
            .request(new OnPermission() {

                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    startSplash(true, pop);
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    // The splash starts before the denial is saved, so startup does not wait on
                    // the store write.
                    startSplash(false, pop);
                    MMKVUtils.setRejectPermission();
                }
            });
    }

    /**
     * Runs after every permission outcome; hasPermission only decides whether the two
     * permission-dependent initialisers run. The activation report is posted one second later on
     * the main looper, while the startup event is saved at once.
     */
    private static void startSplash(boolean hasPermission, PopupWindow pop) {

        PermissionsUtil.permissionStepDone = true;
        NorviTorNotifier.notifyAwPrivacy(true);
        if (pop != null) {
            pop.dismiss();
        }

        SdkInitializer.init();

        ChannelManage.initTouTiao();

        ChannelManage.handleBaiduPermission();

        if (hasPermission) {
            PermissionInit.init();
            RewardAdManager.initSdk();
        }
        MainLooper.getInstance().postDelayed(ChannelManage::activateReport, 1000L);
        MMKVUtils.saveEventData("sys.startup");
        SdkBootstrap.start();

        if (flag == 0) {
            Km.getInstance().load(NorviTor.mApplication, "615");
        }
        SplashDialog.start();
    }
}
