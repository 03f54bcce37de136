/*
 * Shows a blocking hint whose only action, confirm, closes it and exits the game through
 * RoleInfo.exitGame. The key listener consumes the back key, so the dialog cannot be closed that
 * way.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.ResourceUtil;

import app.base.BaseDialog;

/**
 * 模拟器提示弹窗：红白名单不允许模拟器登录时弹出，只能确认退出游戏。
 */
public class SimulatorHintDialog {
    public final Activity activity;
    public BaseDialog dialog;

    public SimulatorHintDialog() {
        this.activity = NorviTor.mActivity;
    }

    public void show() {
        // Any dialog this instance already shows is closed first, so repeated show calls leave a
        // single one.
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_simulator_hint", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_confirm"), this::onConfirmClick)
                .build();
        dialog.show();
        // 不能通过返回键关闭
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onConfirmClick(View v) {
        // The dialog is dismissed before the process is killed.
        dismiss();
        RoleInfo.exitGame();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
