/*
 * Shows the account registration dialog. Its layout and controls mirror AccountLoginDialog: back
 * closes it, and the eye icon switches password masking. The register button checks the account
 * and password, then passes the account and the MD5 hash of the password to LoginApi.register with
 * type "LOGIN_USER". Each time the dialog opens it records the "app_register_account" event.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.BaseDialog;
import bridge.LoginApi;

public class AccountRegisterDialog {
    public final HideReturnsTransformationMethod showPasswordMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePasswordMethod = PasswordTransformationMethod.getInstance();
    public BaseDialog dialog;
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView showPasswordIcon;
    public boolean passwordVisible;

    public void show(Activity activity) {
        // The event is saved on every call, before the old dialog is closed and before the layout
        // is built.
        MMKVUtils.saveEventData("app_register_account");
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_account_register", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_back"), view -> onBackClick(view))
                .setOnClickListener(ResourceUtil.getId(activity, "iv_show"), v -> togglePasswordVisibility(activity, v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_register"), v -> onRegisterClick(v))
                .build();
        dialog.show();
        accountInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        passwordInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        showPasswordIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        passwordInput.setTransformationMethod(hidePasswordMethod);
    }

    private void onBackClick(View v) {
        dismiss();
    }

    /**
     * Flips passwordVisible, swaps the field's transformation, keeps the cursor at the end of the
     * text, and changes the icon to match the new state.
     */
    private void togglePasswordVisibility(Activity activity, View v) {
        passwordVisible = !passwordVisible;
        passwordInput.setTransformationMethod(passwordVisible ? showPasswordMethod : hidePasswordMethod);
        passwordInput.setSelection(passwordInput.getText().length());
        int iconRes = ResourceUtil.getDrawableId(activity, passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint");
        showPasswordIcon.setImageResource(iconRes);
    }

    private void onRegisterClick(View v) {

        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (Kits.Empty.check(account)) {
            String msg = ResourceUtil.getString("aw_please_input_account");
            ToastUtil.toast(msg);
            return;
        }
        // Accounts shorter than four characters are refused; "abc" has length 3, so it shows the
        // length hint and stops.
        if (account.length() < 4) {
            String msg = ResourceUtil.getString("aw_account_lenght_hint");
            ToastUtil.toast(msg);
            return;
        }
        // Kits.checkPW decides the password rule; a false result ends the handler here.
        if (!Kits.checkPW(password)) return;
        if (ClickUtils.isFastClick()) {
            LogTool.e("快速登录防爆点击");
            return;
        }
        // Like login, but with an extra trailing false argument.
        LoginApi.register(account, MD5Util.md5Encode(password), null, null, "LOGIN_USER", false);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
