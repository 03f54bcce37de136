/*
 * Shows a dialog whose WebView loads a given URL, with an agree button that only closes it. The
 * static show posts the work to MainLooper and builds a fresh instance there for each call.
 * showAgreementDialog does nothing when the activity or NorviTor.mApplication is destroyed, toasts
 * and stops on an empty URL, and otherwise sizes the dialog from the screen, sets or hides the
 * logo, configures the WebView and loads the URL.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import app.base.BaseDialog;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

public class AgreementDialog {

    public BaseDialog dialog;

    /**
     * The dialog is not built on the caller's thread; it runs later as a Runnable on the
     * MainLooper instance.
     */
    public static void show(final Activity activity, final String url) {
        MainLooper.getInstance()
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                new AgreementDialog().showAgreementDialog(activity, url);
                            }
                        });
    }

    public final void showAgreementDialog(Activity activity, final String url) {
        dismiss();
        // If either context is destroyed the method returns silently, with no toast.
        if (!ContextUtil.isDestroy(activity) && !ContextUtil.isDestroy(NorviTor.mApplication)) {
            if (Kits.Empty.check(url)) {
                ToastUtil.toast(ResourceUtil.getString("aw_url_empty"));
                return;
            }
            WindowManager windowManager =
                    (WindowManager) NorviTor.mApplication.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            // Landscape uses two thirds of the screen width, e.g. 1920 px wide gives 1280;
            // portrait uses a fixed dp2px(320).
            int width;
            if (Constants.IS_LANDSCAPE) {
                width = (point.x * 2) / 3;
            } else {
                width = DensityUtil.dp2px(320.0f);
            }
            // Landscape takes the full height minus dp2px(40); portrait takes two thirds, e.g.
            // 2400 px high gives 1600.
            int height = Constants.IS_LANDSCAPE ? point.y - DensityUtil.dp2px(40.0f) : (point.y * 2) / 3;
            this.dialog =
                    new BaseDialog.Builder(activity, "aw_dialog_agreement", getClass().getName())
                            .setWidth(DensityUtil.px2dip(width))
                            .setHeight(DensityUtil.px2dip(height))
                            .setOnClickListener(
                                    ResourceUtil.getId(activity, "tv_agree"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            onAgreeClick(v);
                                        }
                                    })
                            .build();
            this.dialog.show();
            ImageView imageView =
                    this.dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
            // Without LOGO_RES the logo is removed from layout instead of being
            // looked up by an empty name.
            if (Kits.Empty.check(Constants.LOGO_RES)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                activity,
                                ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
            }
            WebView webView =
                    this.dialog.findViewById(ResourceUtil.getId(activity, "webView"));
            // The settings are applied before loadUrl so they already hold for this first load.
            WebViewConfigUtil.setWebViewConfig(webView);
            webView.loadUrl(url);
            LogTool.e("url:" + url);
        }
    }

    private void onAgreeClick(View v) {
        dismiss();
    }

    public final void dismiss() {
        // The null check lets dismiss run before a dialog was ever built.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
