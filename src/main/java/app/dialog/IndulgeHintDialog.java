/*
 * Shows a hint dialog whose text comes from a static message, with buttons to log out or to end
 * the process. showMessage stores the text and posts showDialog on a fresh instance to the main
 * looper. Static flags share state with other code: pendingShow records a request skipped while
 * UpdateDialog.dialogShowing is true, and isShowing tracks whether a hint counts as on screen.
 * When NorviTor.showIndulgeHintListener is set, display is handed to it instead.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.bridge.LoginState;
import app.base.BaseDialog;

public class IndulgeHintDialog {
    /**
     * Taken from NorviTor.mActivity when the instance is created. showMessage creates a new instance
     * each time.
     */
    public final Activity activity = NorviTor.mActivity;
    public BaseDialog dialog;
    public volatile static String message;
    public volatile static boolean isShowing = false;
    //是否延迟弹框
    public volatile static boolean pendingShow = false;

    public static void showMessage(String msg) {
        // A null or empty msg keeps the previous message, so a repeat call re-shows the last text.
        if (!Kits.Empty.check(msg)) {
            message = msg;
        }
        // Posting keeps all dialog work on the main thread, whichever thread calls showMessage.
        MainLooper.getInstance().post(() -> new IndulgeHintDialog().showDialog());
    }

    public final void showDialog() {
        // another dialog is on screen, so show this one later
        if (UpdateDialog.dialogShowing) {
            // Nothing here shows the dialog later; pendingShow is left for other code to act on,
            // and isShowing is not touched.
            pendingShow = true;
            return;
        }
        // Set before the early returns below. This dialog's dismiss listener clears it, and so
        // does a call that finds no live activity to show on.
        isShowing = true;
        dismissDialog();
        if (NorviTor.showIndulgeHintListener != null) {
            // On this path the method returns with isShowing still true, and nothing in this class
            // clears it.
            NorviTor.showIndulgeHintListener.showIndulgeHint();
            return;
        }
        if (ContextUtil.isDestroy(activity)) {
            isShowing = false;
            return;
        }
        dialog = new BaseDialog.Builder(activity, "aw_dialog_indulge_hint", this.getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_confirm"), this::onConfirmClick)
                .build();
        dialog.show();
        //屏蔽返回按键
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode==KeyEvent.KEYCODE_BACK);
        dialog.setOnDismissListener(dialog -> isShowing = false);
        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        }else {
            Drawable logo = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            ivLogo.setImageDrawable(logo);
        }
        TextView tvMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        // message is static, so this shows the latest text stored by any showMessage call, not
        // only the call that posted this instance.
        tvMsg.setText(message);
    }

    private void onSwitchAccountClick(View view) {
        dismissDialog();
        // Logs out with the SCREEN_TIME logout type once the dialog is closed.
        LoginState.logout(Constants.LogoutType.SCREEN_TIME);
    }

    private void onConfirmClick(View view) {
        dismissDialog();
        System.exit(0);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
