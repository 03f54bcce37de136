/*
 * Shows a full-screen splash advert taken from the stored SDK config and tells LoginState when the
 * splash is over. start reads the config from MMKVUtils: a missing config shows a toast and goes
 * to ConfigMissingHandler, while an absent or hidden advert sets splashDone and calls
 * LoginState.onSplashFinished at once. Otherwise showAdv builds the dialog, picks the full-screen
 * or normal image by screen aspect, and hands the dialog and skip view to SplashTimingUtil before
 * calling its send. Whatever closes the dialog, its dismiss listener sets splashDone and calls
 * onSplashFinished.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.base.BaseDialog;
import app.bridge.LoginState;
import com.bumptech.glide.Glide;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SplashTimingUtil;
import com.beldano.sdk.util.ToastUtil;

//启动界面广告
public class SplashDialog {

    public BaseDialog dialog;
    /**
     * Set true both when no advert is shown and when the advert dialog closes; volatile so a write
     * is visible to reads on other threads.
     */
    public static volatile boolean splashDone;
    public static volatile boolean configLoaded;
    public static volatile boolean adsLoaded;
    public static volatile boolean agreed;

    public static void start() {
        SdkConfigBean.DataBean dataBean = MMKVUtils.getSdkConfig();
        // On this path neither splashDone nor onSplashFinished is touched; handling passes to
        // ConfigMissingHandler.
        if (dataBean == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
            ConfigMissingHandler.handle();
            return;
        }
        SdkConfigBean.DataBean.AdvBean adv = dataBean.adv;
        // A null adv or is_show false ends the splash right away through the same two steps the
        // dismiss listener performs.
        if (adv == null || !adv.is_show) {
            splashDone = true;
            LoginState.onSplashFinished();
            return;
        }
        new SplashDialog().showAdv(adv);
    }

    public void showAdv(final SdkConfigBean.DataBean.AdvBean adv) {
        dismiss();
        final Activity activity = NorviTor.mActivity;
        // With a destroyed activity no dialog is built and the method returns at once.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        dialog =
                new BaseDialog.Builder(activity, "aw_dialog_splash", getClass().getName())
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setOnClickListener(
                                ResourceUtil.getId(activity, "tv_skip"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onSkipClick(v);
                                    }
                                })
                        .setOnClickListener(  //点击广告图
                                ResourceUtil.getId(activity, "iv_splash"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the image records the "app_open_adv" event and
                                        // opens the advert's package or jump URL; the dialog stays
                                        // open.
                                        String jumpUrl = adv.jump_url;
                                        MMKVUtils.saveEventData("app_open_adv");
                                        Kits.App.startApplication(
                                                activity, adv.package_name, jumpUrl);
                                    }
                                })
                        .build();
        dialog.show();
        // The listener fires for every dismissal of this dialog, whether from the skip button or
        // any other call to dismiss.
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SplashDialog.splashDone = true;
                        LoginState.onSplashFinished();
                    }
                });
        ImageView imageView = dialog.findViewById(ResourceUtil.getId(activity, "iv_splash"));

        //获取屏幕尺寸
        WindowManager windowManager =
                (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 高 / 宽 >= 1.97, 则使用全面屏广告图, 反之使用普通广告图
        if (BigDecimalUtil.div(displayMetrics.heightPixels, displayMetrics.widthPixels, 2) >= 1.97) {
            Glide.with(activity)
                    .load(adv.img_full)
                    .into(imageView);
        } else {
            Glide.with(activity)
                    .load(adv.img_normal)
                    .into(imageView);
        }
        // SplashTimingUtil works on these static fields, so they are filled before send is called.
        SplashTimingUtil.mDialog = dialog;
        SplashTimingUtil.tvSkip = dialog.findViewById(ResourceUtil.getId(activity, "tv_skip"));
        SplashTimingUtil.send();
    }

    private void onSkipClick(View v) {
        dismiss();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the static fields stops SplashTimingUtil from keeping this closed dialog
            // and its skip view.
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }
    }
}
