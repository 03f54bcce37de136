/*
 * Builds signed login, registration and WeChat phone-binding requests and handles a successful
 * login. Each request starts from params(), adds its own fields, then calls sign() last so the
 * signature covers every field. LoginState.loginRequesting is set true before each call and
 * cleared in both callbacks, and results arrive on the main thread. onLoginSuccess either diverts
 * the user to the phone-binding dialog or saves the account, closes the login dialogs, reports to
 * the channel and starts the post-login setup.
 */
package bridge;

import android.os.Build;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.net.ApiService;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;

import app.api.SdkFacade;
import app.bridge.LoginState;
import app.bridge.PlayTimeManager;
import app.bridge.SdkInitializer;
import app.dialog.BindPhoneDialog;
import app.http.QueryCallback;
import app.net.ApiError;
import app.net.RxSchedulers;
import app.page.DialogManager;

/**
 * 登录、注册请求与登录成功后的处理
 */
public class LoginApi {

    /**
     * The loading dialog is shown by default.
     */
    public static void login(String account, String pwd, String phone, String captcha, String loginType) {
        login(account, pwd, phone, captcha, loginType, true);
    }

    /**
     * 微信登录（LOGIN_WEIXIN）时 account 传微信授权返回的 code
     *
     * @param showLoading 请求期间是否显示加载框
     */
    public static void login(String account, String pwd, String phone, String captcha, String loginType, boolean showLoading) {
        // Login and register share request(); the register flag only chooses the endpoint.
        request(false, account, pwd, phone, captcha, loginType, showLoading);
    }

    public static void register(String account, String pwd, String phone, String captcha, String loginType, boolean showLoading) {
        request(true, account, pwd, phone, captcha, loginType, showLoading);
    }

    /**
     * 需要绑定手机的微信用户：绑定手机并登录，成功后再交给 callback
     */
    public static void login(String phone, String captcha, String weChatId, QueryCallback<LoginResultBean> callback) {
        // The common device fields go in first. The three binding fields follow, and sign comes
        // last so the signature includes them.
        Map<String, String> map = params();
        map.put("phone", phone);
        map.put("captcha", captcha);
        map.put("weixin_id", weChatId);
        sign(map);
        ProgressDialogUtil.getInstance().show(NorviTor.mActivity);
        LoginState.loginRequesting = true;
        app.api.ApiService.userApi()
                .WXLoginBindPhone(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<LoginResultBean>() {
                    @Override
                    public void onSuccess(LoginResultBean result) {
                        LoginState.loginRequesting = false;
                        // Post-login handling runs before the caller's callback. It always uses
                        // type LOGIN_WEIXIN, no password and register false.
                        onLoginSuccess(result, "LOGIN_WEIXIN", null, false);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(ApiError error) {
                        LoginState.loginRequesting = false;
                        // The error goes only to the caller's callback; the base onError is not
                        // called here.
                        callback.onError(error);
                    }
                });
    }

    /**
     * register picks getRegisterResult over getLoginResult; the rest of the body is the same. For
     * LOGIN_WEIXIN the account argument is sent under session_id instead of account, so the map
     * never holds both keys. loginType must not be null, because equals is called on it.
     */
    private static void request(boolean register, String account, String pwd, String phone, String captcha, final String loginType, boolean showLoading) {
        Map<String, String> map = params();
        //微信登录传授权code
        map.put(loginType.equals("LOGIN_WEIXIN") ? "session_id" : "account", account);
        map.put("pwd", pwd);
        map.put("phone", phone);
        map.put("captcha", captcha);
        map.put("login_type", loginType);
        sign(map);
        if (showLoading) {
            ProgressDialogUtil.getInstance().show(NorviTor.mActivity);
        }
        // Set even when no loading dialog is shown; both callbacks clear it.
        LoginState.loginRequesting = true;
        ApiService api = app.api.ApiService.userApi();
        (register ? api.getRegisterResult(map) : api.getLoginResult(map))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<LoginResultBean>() {
                    @Override
                    public void onSuccess(LoginResultBean result) {
                        // The base handler runs first, then the flag is cleared. Then
                        // onLoginSuccess receives the request's pwd as a fallback password, along
                        // with the register flag.
                        super.onSuccess(result);
                        LoginState.loginRequesting = false;
                        onLoginSuccess(result, loginType, pwd, register);
                    }

                    @Override
                    public void onError(ApiError error) {
                        LoginState.loginRequesting = false;
                        super.onError(error);
                    }
                });
    }

    /**
     * 设备与游戏信息
     */
    private static Map<String, String> params() {
        // A fresh map is built on each call. time is in milliseconds since the epoch, so the
        // signed string changes from call to call.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);//游戏ID
        map.put("channel_id", ChannelManage.channelId);//渠道ID
        map.put("package_name", DeviceUtil.getPackageName());//包名
        map.put("machine_name", Build.MODEL);//手机型号
        map.put("os", "android");//操作系统
        map.put("imei", Constants.IMEI);//设备标识
        map.put("imei2", Constants.IMEI2);//辅卡标识
        map.put("oaid", Constants.OAID);
        map.put("android_id", DeviceUtil.getAndroidId());
        map.put("mac", DeviceUtil.getMac());
        map.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);//sdk版本
        map.put("app_version", Kits.Package.getVersionName());//游戏版本名
        map.put("is_simulator", EmulatorDetectUtil.a(NorviTor.mActivity) + "");//是否模拟器
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳 毫秒
        return map;
    }

    /**
     * Sorts the map by key, joins it into a parameter string, appends APP_KEY and takes the MD5 of
     * the result. The sign entry is added after it is computed, so it is not part of its own
     * input. Any field put into the map after this call is not covered by the signature.
     */
    private static void sign(Map<String, String> map) {
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(map));
        map.put("sign", MD5Util.md5Encode(paramStr + Constants.APP_KEY));
    }

    /**
     * 保存账号并通知游戏，关闭登录弹窗，渠道上报，再开始防沉迷 → 版本检查 → 公告 → 排行 → 绑定手机提醒
     */
    private static void onLoginSuccess(LoginResultBean result, String loginType, String pwd, boolean register) {
        // When data is null, nothing is saved, no dialog is closed and loggedIn stays unchanged.
        LoginResultBean.DataBean data = result.data;
        if (data == null) return;
        //微信用户需先绑定手机
        if (data.is_bind_phone == 1) {
            new BindPhoneDialog().showBindDialogFor(true, data.weixin_id);
            return;
        }
        // Values from the server win; the request's loginType and pwd only fill empty fields. For
        // example, a WeChat login whose reply has no type is saved as LOGIN_WEIXIN.
        if (Kits.Empty.check(data.type)) {
            data.type = loginType;
        }
        if (Kits.Empty.check(data.pwd)) {
            data.pwd = pwd;
        }
        LoginState.loggedIn = true;
        // Stored in seconds, whereas the time field in params() is in milliseconds.
        LoginState.loginTime = System.currentTimeMillis() / 1000;
        MMKVUtils.saveUserInfo(data, 1);
        DialogManager.closeLoginDialogs();
        DialogManager.dismissDialog(SdkInitializer.class.getName());
        ChannelManage.loginChannelReport(data.type);
        // A registration is also reported when the server flags a plain login as a new user.
        if (register || data.is_new_user == 1) {
            ChannelManage.registerChannelReport(data.type);
        }
        SdkFacade.init();
        //平台币、代金券开关（支付弹窗按它显示平台币支付和代金券）
        SdkFacade.fetchPcRechargeGears(false);
        FloatBallHelper.get().showFloatBall();
        PlayTimeManager.checkEmulator();
    }
}
