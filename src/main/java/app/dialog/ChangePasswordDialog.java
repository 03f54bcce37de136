/*
 * Builds the change-password dialog, reads its three inputs on confirm and calls
 * SdkFacade.changePassword. display must run before any confirm click, because it both shows the
 * dialog and looks up the EditText fields that onConfirmClick reads. On success, the locally saved
 * user info gets the MD5 of the new password and, when one is sent, the new token. The dialog then
 * closes and the float-ball web view reloads.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.http.QueryCallback;

/**
 * 修改密码弹窗：原密码、新密码、确认新密码，成功后更新本地保存的密码。
 */
public class ChangePasswordDialog {
    /**
     * Taken from NorviTor.mActivity at construction, so the dialog belongs to whichever activity
     * was current then.
     */
    public final Activity activity;
    public BaseDialog dialog;
    public EditText oldPwInput;
    public EditText newPwInput;
    public EditText againPwInput;

    public ChangePasswordDialog() {
        this.activity = NorviTor.mActivity;
    }

    public void display() {
        // Closes any dialog this instance already shows, so calling display twice leaves one copy,
        // not two stacked.
        dismiss();
        // The class name is given as the dialog name, the same kind of name DialogManager uses to
        // find and close dialogs.
        dialog = new BaseDialog.Builder(activity, "aw_dialog_change_password", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_close"), v -> dismiss())
                .setOnClickListener(ResourceUtil.getId(activity, "tv_confirm"), this::onConfirmClick)
                .build();
        dialog.show();
        // The views are looked up only after show(). The confirm handler relies on all three
        // fields being set here.
        oldPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_old_pw"));
        newPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));
    }

    private void onConfirmClick(View v) {
        String oldPW = oldPwInput.getText().toString();
        String newPW = newPwInput.getText().toString();
        String againPW = againPwInput.getText().toString();
        // Each value must pass Kits.checkPW. The first one that fails ends the click with no
        // request sent.
        if (!Kits.checkPW(oldPW) || !Kits.checkPW(newPW) || !Kits.checkPW(againPW)) return;
        if (!newPW.equals(againPW)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_not_same"));
            return;
        }
        // The fast-click guard comes after validation, so only a request that is about to be sent
        // is throttled.
        if (ClickUtils.isFastClick()) return;
        SdkFacade.changePassword(activity, oldPW, newPW, againPW, new QueryCallback<LoginResultBean>() {
            @Override
            public void onResult(LoginResultBean result) {
                // When no user info is saved, nothing is written locally, but the toast, the
                // dismiss and the reload still run.
                LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                if (userInfo != null) {
                    // Stored as the MD5 hash of the new password, not as plain text.
                    userInfo.pwd = MD5Util.md5Encode(newPW);
                    // 改密后后台下发新 token 时一并保存
                    if (result != null && result.data != null && !Kits.Empty.check(result.data.token)) {
                        userInfo.token = result.data.token;
                    }
                    MMKVUtils.saveUserInfo(userInfo);
                }
                ToastUtil.toast(ResourceUtil.getString("aw_change_pw_success"));
                dismiss();
                FloatBallHelper.get().webViewReLoad();
            }
        });
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
