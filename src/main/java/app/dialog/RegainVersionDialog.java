/*
 * Shows a prompt that the user must answer after a version check; back is consumed, so only the
 * two buttons close it. Retry closes the prompt, shows the shared progress dialog, and calls
 * SdkFacade.checkVersion again. Cancel closes it and calls RoleInfo.exitGame. The activity is read
 * from NorviTor.mActivity when the object is built, not when show runs.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

import app.api.SdkFacade;
import app.base.BaseDialog;

public class RegainVersionDialog {
    public final Activity activity;
    public BaseDialog dialog;

    public RegainVersionDialog() {
        this.activity = NorviTor.mActivity;
    }

    public void show() {
        dismiss();
        this.dialog = new BaseDialog.Builder(activity, "aw_dialog_regain_version_check", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_regain"), view -> onRegainClick(view))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_cancel"), view -> onCancelClick(view))
                .build();
        this.dialog.show();
        this.dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClick(View v) {
        dismiss();
        // The progress dialog is shown before the new check starts.
        ProgressDialogUtil.getInstance().show(activity);
        SdkFacade.checkVersion();
    }

    private void onCancelClick(View v) {
        dismiss();
        RoleInfo.exitGame();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
