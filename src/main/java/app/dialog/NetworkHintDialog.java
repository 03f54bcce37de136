/*
 * Shows a singleton network-warning dialog that blocks the back key until the user confirms the
 * connection is back. Callers use the static showHint and dismissHint, which both act on INSTANCE.
 * The dialog itself is static and volatile, so every caller sees the same window.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.BaseDialog;

/**
 * 网络提示弹窗
 */
public class NetworkHintDialog {

    /**
     * Created at class load, so the constructor's activity may be stale, which is why showDialog
     * reads it again.
     */
    public static final NetworkHintDialog INSTANCE = new NetworkHintDialog();
    public static volatile BaseDialog dialog;
    public Activity activity;

    public static void showHint() {
        NetworkHintDialog.INSTANCE.showDialog();
    }

    public static void dismissHint() {
        INSTANCE.dismissDialog();
    }

    public NetworkHintDialog() {
        this.activity = NorviTor.mActivity;
    }

    public final void showDialog() {
        // Repeated showHint calls while the warning is visible do nothing, so warnings do not
        // stack.
        if (dialog != null && dialog.isShowing()) return;
        // the game's activity of the moment: the one at class load may have been recreated since
        activity = NorviTor.mActivity;
        dialog = new BaseDialog.Builder(activity, "aw_dialog_network_hint", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_regain"), (View view) -> {
                    // Taps that come too fast are ignored. The dialog closes only when
                    // Kits.isNetConnected reports a connection; otherwise a toast repeats the
                    // warning.
                    if (ClickUtils.isFastClick()) return;
                    //重新获取
                    if (!Kits.isNetConnected(activity)) {
                        ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
                    } else {
                        dismissDialog();
                    }
                })
                .build();
        dialog.show();

        // Consuming the back key leaves the retry button, or an outside dismissHint call, as the
        // only ways to close the dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            //监听安卓返回键
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        ImageView iv_logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            iv_logo.setVisibility(View.GONE);
        } else {
            //修改游戏logo
            Drawable logo = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            iv_logo.setImageDrawable(logo);
        }

    }

    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

}
