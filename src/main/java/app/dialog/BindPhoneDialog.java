/*
 * Shows a phone-binding dialog that takes a phone number and a verification code, then either
 * binds the phone to the current account or, in login mode, logs in with them. checkBindReminder
 * uses cached user info and a stored timestamp to decide whether to show the plain version.
 * showBindDialogFor stores the inputs and the code sender in fields that sendVerifyCode and
 * bindPhone read, so those must not run before it. The fromLogin flag passes through the click
 * handlers and chooses the request and whether the dialog can be closed.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.http.BaseResult;
import app.http.QueryCallback;
import bridge.LoginApi;
import app.net.ApiError;

import java.util.Date;

/**
 * 绑定手机对话框
 */
public class BindPhoneDialog {
    /**
     * When false, checkBindReminder returns at once and no reminder is shown.
     */
    public static boolean bindPhoneEnabled;
    /**
     * Minimum whole days since registration before the reminder appears; it is compared with a
     * floored day count, so 0 allows the reminder on the registration day itself.
     */
    public static int daysBeforeBind;
    /**
     * Taken once from the SDK's current activity when the instance is built, and used for every
     * resource lookup and request.
     */
    public final Activity activity;
    public BaseDialog dialog;
    public EditText phoneInput;
    public EditText codeInput;
    /**
     * Wraps the send-code TextView; its send() is called only after the server accepts a code
     * request.
     */
    public SendVerifyCodeUtil verifyCodeSender;

    public BindPhoneDialog() {
        activity = NorviTor.mActivity;
    }

    public void showBindDialog() {
        showBindDialogFor(false, null);
    }

    /**
     * Dismisses any dialog this instance already holds, so reopening replaces it instead of
     * stacking a second one.
     */
    public void showBindDialogFor(boolean fromLogin, String weChatId) {
        dismiss();
        MMKVUtils.saveEventData("app_show_bind_phone");
        dialog = new BaseDialog.Builder(activity, "aw_dialog_bind_phone", getClass().getName()).setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_send"), view -> onSendCodeClick(fromLogin, view))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_bind"), view -> onBindClick(fromLogin, weChatId, view)).build();
        dialog.show();
        // These fields are set only after show(); sendVerifyCode and bindPhone dereference them
        // without null checks.
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        codeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tvVerify = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        verifyCodeSender = new SendVerifyCodeUtil(tvVerify);
        // Outside login mode, the layout's default hint and close icon are left as they are.
        if (!fromLogin) {
            return;
        }
        TextView tvHint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
        tvHint.setText(ResourceUtil.getString("aw_first_bind_phone_hint"));
        ImageView ivClose = dialog.findViewById(ResourceUtil.getId(activity, "iv_close"));
        ivClose.setVisibility(View.INVISIBLE);
        // Returning true for the back key consumes it, so in login mode neither back nor the
        // hidden close icon closes the dialog; other keys pass through.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onSendCodeClick(boolean fromLogin, View view) {
        sendVerifyCode(fromLogin);
    }

    private void onBindClick(boolean fromLogin, String weChatId, View view) {
        bindPhone(activity, fromLogin, weChatId);
    }

    /**
     * 检查是否需要弹出提醒绑定手机的弹窗
     */
    public static void checkBindReminder() {
        if (!bindPhoneEnabled) {
            return;
        }
        // Each check below returns early: no cached user, a phone already bound, or a login type
        // other than LOGIN_WEIXIN and LOGIN_VISITOR.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            return;
        }
        if (userInfo.is_bind_mobile == 1) {
            return;
        }
        String type = userInfo.type;
        if (!type.equals("LOGIN_WEIXIN") && !type.equals("LOGIN_VISITOR")) {
            //账号登录的用户不做绑定提醒
            return;
        }
        // Limits the reminder to once per calendar day. The stored time is updated only when the
        // dialog is shown, so a user still under the day threshold is checked again on the next
        // call.
        long lastTime = MMKVUtils.getLastEnterGameTime();
        if (Kits.isToday(new Date(lastTime))) {
            return;
        }
        // Registration time is in seconds, matching currentTime. Example: registering 200000 s ago
        // gives 200000 / 86400 = 2 whole days, so the dialog shows when daysBeforeBind is 2 or
        // less.
        long regTime = userInfo.new_game_user_regtime;
        long currentTime = System.currentTimeMillis() / 1000;
        long dayFromRegTime = (currentTime - regTime) / (60 * 60 * 24);
        if (dayFromRegTime >= daysBeforeBind) {
            MMKVUtils.setLastEnterGameTime(System.currentTimeMillis());
            new BindPhoneDialog().showBindDialog();
        }
    }

    public final void sendVerifyCode(boolean fromLogin) {
        String phone = phoneInput.getText().toString();
        // A number rejected by Kits.checkPhone stops here, and no request is sent.
        if (!Kits.checkPhone(phone)) {
            return;
        }
        SdkFacade.sendBindPhoneVerifyCode(activity, fromLogin, phone, new QueryCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseHttpResult) {
                super.onSuccess(baseHttpResult);
                verifyCodeSender.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }

            @Override
            public void onError(ApiError e) {
                super.onError(e);
                // An error of type 401 closes the dialog; other errors get only the base
                // callback's handling.
                if (e.getType() == 401) {
                    dismiss();
                }
            }
        });
    }

    public final void bindPhone(Activity activity, boolean fromLogin, String weChatId) {
        String phone = phoneInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        if (!Kits.checkPhone(phone) || !Kits.checkVerifyCode(verifyCode)) {
            return;
        }
        // Login mode sends the phone, code and weChatId to LoginApi.login instead of binding. It
        // closes the dialog only on success and leaves failures to the base callback.
        if (fromLogin) {
            LoginApi.login(phone, verifyCode, weChatId, new QueryCallback<LoginResultBean>() {
                @Override
                public void onSuccess(LoginResultBean bean) {
                    super.onSuccess(bean);
                    dismiss();
                }
            });
            return;
        }
        // Binding uses the stored token to identify the current account.
        SdkFacade.bindPhone(activity, phone, verifyCode, MMKVUtils.getToken(), new QueryCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseHttpResult) {
                super.onSuccess(baseHttpResult);
                LoginResultBean.DataBean bean = MMKVUtils.getUserInfo();
                if (bean != null) {
                    // Marking the cached user as bound makes later checkBindReminder calls return
                    // early.
                    bean.is_bind_mobile = 1;
                    MMKVUtils.saveUserInfo(bean);
                }
                ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                dismiss();
                //绑定成功后刷新H5页面
                FloatBallHelper.get().webViewReLoad();
            }

            @Override
            public void onError(ApiError e) {
                super.onError(e);
                if (e.getType() == 401) {
                    dismiss();
                }
            }
        });
    }

    public final void dismiss() {
        // The null check lets showBindDialogFor call this before any dialog has been built.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
