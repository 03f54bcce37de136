/*
 * Shows a small hint banner over the SDK's parent layout: either a server-type warning or a
 * docking hint taken from the cached SDK config. The two static entry points decide whether a hint
 * applies and build a DockingView, whose constructor measures the screen width and then inflates
 * and positions the banner using that width. show attaches the banner to NorviTor.parentLayout at
 * widthPx by heightPx, and the close button calls hide, which detaches it so a later show can
 * reattach it.
 */
package com.beldano.sdk.ui.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Floating hint banner of fixed size widthPx by heightPx, added to NorviTor.parentLayout and removed
 * by its close button.
 */
public class DockingView extends FrameLayout {

    /**
     * 单位是像素
     */
    private final int widthPx = DensityUtil.dip2px(125);
    private final int heightPx = DensityUtil.dip2px(30);

    /** 屏幕宽度*/
    public int mScreenWidth;

    private View dockingView;

    /**
     * 服务器类型提示
     */
    public static void showServerTypeHint() {
        String serverType = Constants.SERVER_TYPE;
        // An empty or "0" type shows nothing, "1" and "2" pick the aw_pre_server_hint and
        // aw_test_server_hint texts, and any other value returns without a banner.
        if (Kits.Empty.check(serverType) || serverType.equals("0")) return;
        String message;
        switch (serverType) {
            case "1":
                message = ResourceUtil.getString("aw_pre_server_hint");
                break;
            case "2":
                message = ResourceUtil.getString("aw_test_server_hint");
                break;
            default:
                return;
        }
        new DockingView(NorviTor.mActivity, message).show();
    }

    /**
     * 对接提示
     */
    public static void showDockHint() {
        SdkConfigBean.DataBean sdkConfig = MMKVUtils.getSdkConfig();

        // The docking hint appears only when a cached config exists and its is_docking field is
        // exactly 0.
        if (sdkConfig == null || sdkConfig.is_docking != 0) return;

        new DockingView(NorviTor.mActivity, ResourceUtil.getString("aw_docking_hint")).show();
    }

    private DockingView(Activity activity, String hintText) {
        super(activity);
        // Order matters: initView reads mScreenWidth to right-align the docking hint, so the width
        // must be measured first.
        computeScreenSize(activity);
        initView(activity, hintText);
    }

    /**
     * 计算屏幕大小
     */
    public void computeScreenSize(Activity activity) {
        Application application = (NorviTor.mApplication != null ? NorviTor.mApplication : activity.getApplication());
        // If the application is reported destroyed, mScreenWidth keeps its default of 0.
        if (ContextUtil.isDestroy(application)) return;

        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        int navigationHeight = DeviceUtil.getNavigationBarHeight(activity);
        // The navigation bar height is added to x in landscape and to y otherwise, and only x is
        // kept, so in portrait the stored width is the plain display width.
        if (Constants.IS_LANDSCAPE) {
            point.x += navigationHeight;
        } else {
            point.y += navigationHeight;
        }

        mScreenWidth = point.x;
    }

    public void initView(Activity activity, String hintText) {
        dockingView = View.inflate(activity, ResourceUtil.getLayoutId(activity, "aw_view_docking"), null);

        // 对接提示靠右，其余提示靠左
        int margin = DensityUtil.dp2px(30f);
        // The docking hint is recognised by comparing the text with the same resource string. For
        // example, with mScreenWidth 1080 and a density where widthPx is 250 and margin is 60, X =
        // 1080 - 250 - 60 = 770.
        if (hintText.equals(ResourceUtil.getString("aw_docking_hint"))) {
            dockingView.setX(mScreenWidth - widthPx - margin);
        } else {
            dockingView.setX(margin);
        }

        dockingView.setY(margin);

        int tvHintId = ResourceUtil.getId(activity, "tv_hint");
        TextView tvHint = dockingView.findViewById(tvHintId);
        tvHint.setText(hintText);

        int ivCloseId = ResourceUtil.getId(activity, "iv_close");
        ImageView ivClose = dockingView.findViewById(ivCloseId);
        ivClose.setOnClickListener(v -> hide());
    }

    public void show() {
        // Calling show twice without hide in between throws, because addView rejects a view that
        // already has a parent.
        if (NorviTor.parentLayout == null || dockingView == null) return;

        // The view was inflated without a parent, so its fixed size is supplied here when it is
        // attached.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(widthPx, heightPx);
        NorviTor.parentLayout.addView(dockingView, params);
        dockingView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (NorviTor.parentLayout == null || dockingView == null) return;

        dockingView.setVisibility(View.GONE);
        // Removing the view clears its parent, which lets show add it again later.
        NorviTor.parentLayout.removeView(dockingView);
    }
}
