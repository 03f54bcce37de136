/*
 * Keeps one shared float ball and one reusable web dialog for the H5 menu. showFloatBall builds
 * the ball on the first allowed call and afterwards only toggles its visibility. A click goes
 * through onFloatBallClick into showWebDialog, which creates the dialog, WebView and JS bridge
 * once and after that only loads a fresh URL. floatBall, dialog and webView stay null until first
 * use, so each posted method checks them before acting.
 */
package com.beldano.sdk.floatball;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

import app.base.BaseDialog;
import app.bridge.H5JsBridge;
import bridge.WebViewSetup;
import floatview.FloatBallView;

/**
 * 悬浮球和它打开的网页弹窗。悬浮球加在 NorviTor.parentLayout 上（配置 float_ball.is_float 为 1 时才显示），
 * 点击打开配置里的 H5 菜单；网页弹窗以本类类名登记到 DialogManager，关闭后保留，下次打开复用。
 * H5 的 JS 回调不在主线程，显示、隐藏、关闭、刷新都切到主线程执行。
 */
public class FloatBallHelper {

    /**
     * Eager singleton; every caller shares the same ball, dialog and WebView.
     */
    private static final FloatBallHelper INSTANCE = new FloatBallHelper();

    /**
     * H5 关闭了悬浮球，showFloatBall 不再显示，直到 H5 重新打开
     */
    public static volatile boolean isClose;

    public FloatBallView floatBall;
    public BaseDialog dialog;
    public WebView webView;

    public static FloatBallHelper get() {
        return INSTANCE;
    }

    public void showFloatBall() {
        MainLooper.getInstance().post(() -> {
            // Read inside the posted task, so a close that is set after posting still takes
            // effect.
            if (isClose) return;
            SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
            // Returning here leaves an existing ball as it is, visible or hidden.
            if (config == null || config.float_ball == null || config.float_ball.is_float != 1) return;
            if (floatBall == null) {
                floatBall = new FloatBallView(NorviTor.mActivity);
                floatBall.setOnClickListener(v -> onFloatBallClick());
                int size = DensityUtil.dp2px(48);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
                // The offset is read only when the ball is first created; later config changes do
                // not move it.
                params.topMargin = DensityUtil.dp2px(config.float_ball.float_offset);
                NorviTor.parentLayout.addView(floatBall, params);
            }
            floatBall.setVisibility(View.VISIBLE);
        });
    }

    public void hideFloatBall() {
        MainLooper.getInstance().post(() -> {
            if (floatBall != null) {
                floatBall.setVisibility(View.GONE);
            }
        });
    }

    private void onFloatBallClick() {
        // A click within 500 ms of any earlier accepted click is dropped before anything is
        // recorded.
        if (ClickUtils.isFastClick()) return;
        MMKVUtils.setClickFloat();
        MMKVUtils.saveEventData(Constants.EventKey.APP_CLICK_FLOAT_BALL);
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        // A missing config passes null, which showWebDialog turns into an empty-URL toast.
        showWebDialog(config == null ? null : config.menu);
    }

    /**
     * 打开网页弹窗，地址后带上 token、弹出方向和包名
     */
    public void showWebDialog(String url) {
        if (Kits.Empty.check(url)) {
            ToastUtil.toast(ResourceUtil.getString("aw_url_empty"));
            return;
        }
        Activity activity = NorviTor.mActivity;
        // url is a parameter copy, so parameters never pile up across calls; "menu?a=1" becomes
        // "menu?a=1&token=…&gravity=left&package_name=…" in landscape.
        url += (url.contains("?") ? "&" : "?") + "token=" + MMKVUtils.getToken();
        url += "&gravity=" + (Constants.IS_LANDSCAPE ? "left" : "bottom");
        url += "&package_name=" + DeviceUtil.getPackageName();
        // Built once; the WebView, its config and the norvitor bridge belong to this dialog and
        // are reused for every later URL.
        if (dialog == null) {
            dialog = new BaseDialog.Builder(activity, "aw_dialog_float_web", FloatBallHelper.class.getName())
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setDimAmount(0.0F)
                    .build();
            webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));
            WebViewConfigUtil.setWebViewConfig(webView);
            WebViewSetup.setup(webView);
            webView.addJavascriptInterface(new H5JsBridge(activity), "norvitor");
        }
        webView.loadUrl(url);
        dialog.show();
    }

    public void closeDialog() {
        MainLooper.getInstance().post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reloads the last loaded URL, so it keeps the token that was appended when the dialog was
     * last opened.
     */
    public void webViewReLoad() {
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                webView.reload();
            }
        });
    }
}
