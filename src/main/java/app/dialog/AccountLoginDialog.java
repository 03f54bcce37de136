/*
 * Shows a username and password login dialog. The back button closes it, the register link opens
 * an AccountRegisterDialog, and the eye icon switches the password field between masked and plain
 * text. The login button checks the input, then passes the account and the MD5 hash of the
 * password to LoginApi.login with type "LOGIN_USER". show must run before any click, because the
 * handlers use the input views that show looks up.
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
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.base.BaseDialog;
import bridge.LoginApi;

public class AccountLoginDialog {
    public final HideReturnsTransformationMethod showPasswordMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePasswordMethod = PasswordTransformationMethod.getInstance();
    public BaseDialog dialog;
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView showPasswordIcon;
    /**
     * Starts false, which matches the masked state that show applies; each tap on the eye icon
     * flips it.
     */
    public boolean passwordVisible;

    public void show(Activity activity) {
        // Closes any dialog this instance is already showing, so repeated calls do not stack
        // copies.
        dismiss();
        dialog = new BaseDialog.Builder(activity, "aw_dialog_account_login", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_back"), v -> onBackClick(v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_register"), view -> new AccountRegisterDialog().show(activity))
                .setOnClickListener(ResourceUtil.getId(activity, "iv_show"), v -> togglePasswordVisibility(activity, v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_login"), v -> onLoginClick(v))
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

    private void togglePasswordVisibility(Activity activity, View v) {
        passwordVisible = !passwordVisible;
        passwordInput.setTransformationMethod(passwordVisible ? showPasswordMethod : hidePasswordMethod);
        // Moves the cursor back to the end of the text after the transformation changes, so typing
        // continues where it left off.
        passwordInput.setSelection(passwordInput.getText().length());
        int iconRes = ResourceUtil.getDrawableId(activity, passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint");
        showPasswordIcon.setImageResource(iconRes);
    }

    private void onLoginClick(View v) {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (Kits.Empty.check(account)) {
            String msg = ResourceUtil.getString("aw_please_input_account");
            ToastUtil.toast(msg);
            return;
        }
        // The password rule lives in Kits.checkPW; a false result ends the handler without any
        // toast from this method.
        if (!Kits.checkPW(password)) return;
        // Ignores a tap that ClickUtils judges too soon after the previous one.
        if (ClickUtils.isFastClick()) {
            LogTool.e("登录防爆点击");
            return;
        }
        // Only the MD5 hash of the password is passed on, never the typed text.
        LoginApi.login(account, MD5Util.md5Encode(password), null, null, "LOGIN_USER");
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
