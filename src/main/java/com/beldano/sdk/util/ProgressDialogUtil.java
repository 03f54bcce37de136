/*
 * Keeps at most one loading dialog through one shared instance. show does nothing for a destroyed
 * activity and reuses a dialog already showing for the same activity; otherwise it closes the old
 * dialog and opens a new one owned by the given activity. close stops and dismisses the dialog
 * only while its owner is alive, then drops the reference.
 */
package com.beldano.sdk.util;

import android.app.Activity;

import com.beldano.sdk.ui.view.progress.TranslucentLoadingDialog;

/**
 * 请求期间的加载框：同一时间只显示一个。
 */
public class ProgressDialogUtil {

    /** 加载框被取消（返回键等）时回调 */
    public interface DismissListener {
        void dismiss();
    }

    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();

    private TranslucentLoadingDialog dialog;

    public static ProgressDialogUtil getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        if (ContextUtil.isDestroy(activity)) return;
        if (dialog != null && dialog.isShowing()) {
            if (dialog.getOwnerActivity() == activity) return;
            close();
        }
        dialog = new TranslucentLoadingDialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            // A dialog whose owner is destroyed is not dismissed, but the reference is cleared
            // either way.
            if (dialog.isShowing() && !ContextUtil.isDestroy(dialog.getOwnerActivity())) {
                dialog.stop();
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
