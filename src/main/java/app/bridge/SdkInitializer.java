/*
 * Does two jobs. The static init runs the channel SDK set-ups and makes sure Constants.OAID is
 * non-empty, and an instance runs the phone-code login dialog. start builds and shows the dialog
 * and then looks up the inputs and send button. The click handlers use those fields, so they work
 * only after start has run.
 */
package app.bridge;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.UUID;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.http.BaseResult;
import app.http.QueryCallback;
import bridge.LoginApi;

/**
 * 同意隐私协议后的初始化（渠道SDK、设备标识），以及手机号验证码登录弹窗
 */
public class SdkInitializer {

    public BaseDialog dialog;
    public EditText phoneInput;
    public EditText codeInput;
    public SendVerifyCodeUtil verifyCodeSender;

    public static void init() {
        ChannelManage.init();
        ChannelManage.initTencent();
        ChannelManage.initBaidu();
        //取不到oaid时使用随机生成并保存的
        if (Kits.Empty.check(Constants.OAID)) {
            // A stored random id is reused, so a new UUID is generated and saved only when none
            // exists yet.
            String oaid = MMKVUtils.getRandomOaId();
            if (Kits.Empty.check(oaid)) {
                oaid = UUID.randomUUID().toString();
                MMKVUtils.setRandomOaId(oaid);
            }
            Constants.OAID = oaid;
        }
    }

    /**
     * 手机号登录
     *
     * @param sendInterval 两次获取验证码之间至少间隔的毫秒数
     */
    public void start(int sendInterval) {
        final Activity activity = NorviTor.mActivity;
        // The click lambdas refer to dialog, which is assigned before any click can fire, because
        // build only attaches listeners.
        dialog = new BaseDialog.Builder(activity, "aw_dialog_phone_login", getClass().getName())
                .setWidth(320)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_back"), v -> dialog.dismiss())
                .setOnClickListener(ResourceUtil.getId(activity, "tv_send"), v -> sendVerifyCode(activity, sendInterval))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_login"), v -> login())
                .build();
        dialog.show();
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        codeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tvSend = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // send() is called only after the server reports that the code was sent.
        verifyCodeSender = new SendVerifyCodeUtil(tvSend);
    }

    private void sendVerifyCode(Activity activity, int sendInterval) {
        String phone = phoneInput.getText().toString();
        // A rejected number returns without sending a request or showing a message.
        if (!Kits.checkPhone(phone)) return;
        if (ClickUtils.isFastClick(sendInterval)) return;
        SdkFacade.sendRegisterVerifyCode(activity, phone, "login", new QueryCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                verifyCodeSender.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }

    private void login() {
        String phone = phoneInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        if (!Kits.checkPhone(phone) || !Kits.checkVerifyCode(verifyCode)) return;
        // Uses the default fast-click check to stop a double submit.
        if (ClickUtils.isFastClick()) return;
        // LOGIN_PHONE matches the type name the login list uses for phone login.
        LoginApi.login(null, null, phone, verifyCode, "LOGIN_PHONE");
    }
}
