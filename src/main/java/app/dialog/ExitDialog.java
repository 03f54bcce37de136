/*
 * Shows a fixed-width exit confirmation with an optional logo. Cancel dismisses and calls
 * onCancel. Confirm dismisses, calls onSuccess and then ends the process and its task, so
 * onSuccess is the last point where caller code runs. The back key is consumed, so one of the two
 * buttons must be used.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

import app.base.BaseDialog;

public class ExitDialog {
    public BaseDialog dialog;

    /**
     * 确认退出游戏弹框
     */
    public void show(Activity activity, ExitListener exitListener) {
        // A second show replaces any dialog this instance already had open.
        dismissDialog();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_exit_game", this.getClass().getName())
                .setWidth(300)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_cancel"), view -> this.onCancelClick(exitListener, view))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_confirm"), view -> this.onConfirmClick(exitListener, view))
                .build();
        dialog.show();
        //屏蔽返回按键
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode==KeyEvent.KEYCODE_BACK);
        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // With no logo resource name configured, the image view is hidden rather than left with
        // its layout default.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        }else {
            Drawable logo = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
            ivLogo.setImageDrawable(logo);
        }
    }

    private void onCancelClick(ExitListener exitListener, View view) {
        dismissDialog();
        if (null != exitListener) {
            exitListener.onCancel();
        }
    }

    private void onConfirmClick(ExitListener exitListener, View view) {
        dismissDialog();
        if (null != exitListener) {
            exitListener.onSuccess();
        }
        // Runs as soon as onSuccess returns.
        Kits.killProcessAndTask();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
