/*
 * Shows a web mini-game in a full-screen, undimmed dialog whose back key is consumed, so only the
 * page or the refresh button drives it. open() hops to the main looper and builds a fresh instance
 * on the SDK's current activity. showMiniGame appends the token, layout side, package, server,
 * role and auto flag to the URL, and exposes an H5JsBridge to the page as "norvitor". When opened
 * automatically, the page loads hidden and is revealed after a delay.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

import app.bridge.H5JsBridge;
import bridge.WebViewSetup;
import app.base.BaseDialog;

/**
 * 小游戏（使用WebView加载）
 */
public class MiniGameDialog {

    public static boolean isOpen = false;
    public BaseDialog dialog;
    public WebView webView;
    public ImageView iv_refresh;
    public Animation refreshAnimation;

    public static void open(String url, String gzServerId, String role_id, boolean isAuto) {
        MainLooper.getInstance().post(() -> {
            // A new instance per call, so its dialog, webView and animation fields belong to that
            // one game window only.
            new MiniGameDialog().showMiniGame(NorviTor.mActivity, url, gzServerId, role_id, isAuto);
        });

    }

    public final void showMiniGame(Activity activity, String url, String gzServerId, String role_id, boolean isAuto) {
        if (Kits.Empty.check(url)) {
            LogTool.e("url is empty");
            return;
        }
        dismissDialog();

        int iv_refreshId = ResourceUtil.getId(activity, "iv_refresh");
        dialog = new BaseDialog.Builder(activity, "aw_dialog_minigame", getClass().getName())
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.0F)
                .setOnClickListener(iv_refreshId, (View view) -> {
                    if (webView != null) {
                        String viewUrl = webView.getUrl();
                        //重试（没有当前地址时只重新加载）
                        if (viewUrl == null || viewUrl.contains("rf=1")) {
                            webView.reload();
                        } else {
                            webView.loadUrl(viewUrl + "&rf=1");
                        }
                        LogTool.e(maskToken(webView.getUrl()));

                    }
                    if (iv_refresh != null) {
                        iv_refresh.post(this::startRefreshAnimation);
                    }
                })
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            //监听安卓返回键
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        iv_refresh = dialog.findViewById(iv_refreshId);
        webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));

        // Auto-opened games load while invisible, so the page can render before being revealed by
        // showWebView three seconds later.
        if (isAuto) {
            iv_refresh.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
        WebViewConfigUtil.setWebViewConfig(webView);
        WebViewSetup.setup(webView);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.addJavascriptInterface(new H5JsBridge(activity), "norvitor");

        // Ensures a query part before the token. "g" becomes "g?token=T", while "g?a=1" becomes
        // "g?a=1&token=T", since any "=" means parameters already exist.
        if (!url.contains("?")) {
            url += "?";
        }
        url += url.contains("=") ? "&token=" + MMKVUtils.getToken() : "token=" + MMKVUtils.getToken();
        url += "&gravity=" + (Constants.IS_LANDSCAPE ? "left" : "bottom");
        url += "&package_name=" + DeviceUtil.getPackageName();
        url += "&server_id=" + gzServerId;
        url += "&role_id=" + role_id;
        // 1 marks an automatic open and 2 a user-started one.
        url += "&at=" + (isAuto ? "1" : "2");

        webView.loadUrl(url);
        LogTool.e("url:" + maskToken(url));
        //自动打开时延迟3秒再显示
        if (isAuto) {
            MainLooper.getInstance().postDelayed(() -> {
                        showWebView();
                    },
                    3000);
        }

    }

    //日志中隐藏token
    private static String maskToken(String url) {
        // Replaces each token value up to the next "&", so logged URLs show "token=***" and keep
        // the other parameters.
        return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
    }

    private void startRefreshAnimation() {
        // The animation is loaded once per instance and reused on later refresh taps.
        if (refreshAnimation == null) {
            // 加载旋转动画资源
            refreshAnimation = AnimationUtils.loadAnimation(NorviTor.mActivity, ResourceUtil.getAnimId(NorviTor.mActivity, "aw_anim_refresh"));
        }
        // 给ImageView设置动画
        iv_refresh.startAnimation(refreshAnimation);
    }

    private void showWebView() {
        iv_refresh.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    public final void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

}
