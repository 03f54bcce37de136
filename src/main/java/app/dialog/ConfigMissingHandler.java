/*
 * Fetches the SDK configuration from the base URL in the app metadata and spreads it into static
 * settings across the SDK. handle sends one signed request at a time, guarded by a volatile flag
 * that both the success and the error callback clear. On success, applyConfig writes URLs,
 * switches, login and pay lists, agreement links, customer-service, real-name, report and
 * bind-phone settings. Then, if no config is saved yet and the privacy modal is on, the privacy
 * dialog is shown; otherwise the config is saved and permissions are requested.
 */
package app.dialog;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiService;
import app.http.QueryCallback;
import app.net.ApiError;
import app.net.RxSchedulers;

/**
 * 请求SDK配置并（重新）开始启动流程：配置填入各处 → 首次启动弹隐私协议，否则保存配置并申请权限 → 闪屏 → 登录
 */
public class ConfigMissingHandler {

    /**
     * Set before the request and cleared in both callbacks. A second handle call while a request
     * is running returns at once.
     */
    private static volatile boolean requesting;

    public static void handle() {
        if (requesting) return;
        requesting = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);//游戏ID
        map.put("channel_id", Kits.Package.getAppMetaData("AW_CHANNEL_ID"));//渠道ID
        map.put("package_name", DeviceUtil.getPackageName());//包名
        map.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);//sdk版本
        map.put("os", "android");
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳 毫秒
        // The map is sorted by key, joined by HttpUtil.getParamStr, APP_KEY is appended and the
        // whole string is MD5-hashed. The sign is computed before "sign" is put into the map, so
        // it is never part of its own input.
        String sign = MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(map)) + Constants.APP_KEY);
        map.put("sign", sign);
        // The request runs on the network executor and the callback on the main looper. The base
        // URL comes from the AW_SDK_BASE_URL metadata, not from any earlier config.
        ApiService.create(Kits.Package.getAppMetaData("AW_SDK_BASE_URL"))
                .getSdkConfig(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<SdkConfigBean>() {
                    @Override
                    public void onSuccess(SdkConfigBean result) {
                        // super.onSuccess closes the loading dialog and calls onResult.
                        super.onSuccess(result);
                        // Cleared before the null checks, so a response without domain still
                        // allows a later call to retry.
                        requesting = false;
                        SdkConfigBean.DataBean data = result.data;
                        // Without domain there are no API URLs to set, so nothing is applied and
                        // only the hint toast is shown.
                        if (data == null || data.domain == null) {
                            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
                            return;
                        }
                        // Applied before the first-launch branch, so the settings are already in
                        // memory while the privacy dialog is open.
                        applyConfig(data);
                        //首次启动（同意隐私协议时才保存配置）
                        if (MMKVUtils.getSdkConfig() == null && data.is_privacy_modal == 1) {
                            PrivacyAgreementDialog.showAgreement(NorviTor.mActivity, data);
                        } else {
                            MMKVUtils.saveSdkConfig(data);
                            PermissionsUtil.initPermission(NorviTor.mActivity, null);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        requesting = false;
                        super.onError(error);
                    }
                });
    }

    /**
     * Copies one config into static fields. Every call overwrites the URL, switch, list,
     * customer-service and broadcast fields. The agreement URLs and the real-name, report and
     * bind-phone values change only when their block is present; otherwise they keep their earlier
     * values.
     */
    private static void applyConfig(SdkConfigBean.DataBean data) {
        SdkConfigBean.DataBean.DomainBean domain = data.domain;
        ApiService.USER_URL = domain.API_BASE_URL_PHP;
        ApiService.ORDER_URL = domain.PAY_URL;
        ApiService.VERSION_URL = domain.API_BASE_URL_GO;
        ApiService.V2_REPORT_URL = domain.EVENT_URL;
        ApiService.V3_REPORT_URL = domain.EVENT_URL_V3;

        // A missing switch_data block reads as both switches off.
        Constants.IS_AGREE_POLICY = data.switch_data != null && data.switch_data.is_privacy_checked == 1;
        SdkFlags.suppressed = data.switch_data != null && data.switch_data.is_sleep == 1;
        // Null lists become empty ones, so readers can iterate without null checks.
        Constants.LOGIN_TYPE_LIST1 = data.login_type1 == null ? new ArrayList<>() : data.login_type1;
        Constants.LOGIN_TYPE_LIST2 = data.login_type2 == null ? new ArrayList<>() : data.login_type2;
        Constants.PAY_TYPE_LIST = data.pay_type == null ? new ArrayList<>() : data.pay_type;
        Constants.CONFIG_AD_IDS = data.channel_ad;
        //协议地址
        if (data.link != null) {
            for (SdkConfigBean.DataBean.LinkBean link : data.link) {
                // Keys are matched case-insensitively. A key matching none of the four types is
                // ignored, and a later link with the same key wins.
                if (Constants.AgreementType.AGREEMENT.equalsIgnoreCase(link.key)) {
                    Constants.AGREEMENT_URL = link.url;
                } else if (Constants.AgreementType.PRIVACY.equalsIgnoreCase(link.key)) {
                    Constants.PRIVACY_URL = link.url;
                } else if (Constants.AgreementType.CHILDREN.equalsIgnoreCase(link.key)) {
                    Constants.CHILDREN_URL = link.url;
                } else if (Constants.AgreementType.THREE_SHARE.equalsIgnoreCase(link.key)) {
                    Constants.THREE_SHARE_URL = link.url;
                }
            }
        }
        //客服
        Constants.KEFU_BEAN = data.kefu;
        // contact_kefu is compared as the string "1"; a null kefu means no service dialog.
        Constants.IS_SHOW_SERVICE_DIALOG = data.kefu != null && "1".equals(data.kefu.contact_kefu);
        Constants.KEFU_MENU_URL = data.kefu_menu;
        // The service entry shows when a menu URL exists or the contact dialog is on. For example,
        // an empty kefu_menu with contact_kefu "1" still gives true.
        UpdateDialog.showService = !Kits.Empty.check(Constants.KEFU_MENU_URL) || Constants.IS_SHOW_SERVICE_DIALOG;
        //实名、防沉迷
        SdkConfigBean.DataBean.AuthNameBean nameAuth = data.name_auth;
        if (nameAuth != null) {
            Constants.EXP_LIMIT = nameAuth.exp_limit;
            Constants.WORKDAY_LIMIT = nameAuth.workday_limit;
            Constants.HOLIDAY_LIMIT = nameAuth.holiday_limit;
            // is_holiday is a 0/1 int turned into a boolean. On the next line, a null strategy
            // becomes the empty string.
            Constants.IS_HOLIDAY = nameAuth.is_holiday == 1;
            Constants.NAME_AUTH_STRATEGY = nameAuth.name_auth_strategy == null ? "" : nameAuth.name_auth_strategy;
            Constants.EXPIRE_GUIDE = nameAuth.expire_guide;
            Constants.GIFT_CODE = nameAuth.gift_code;
            Constants.GIFT_IMG_URL = nameAuth.gift_img;
            RealNameDialog.message = nameAuth.msg;
            // hideSwitchAccount is true unless is_show_switch is exactly 1.
            RealNameDialog.hideSwitchAccount = nameAuth.is_show_switch != 1;
        }
        //渠道上报比例
        if (data.report != null) {
            Constants.REG_REPORT_PROPORTION = data.report.reg;
            Constants.PAY_REPORT_PROPORTION = data.report.pay;
            Constants.SINCE_RETURN_PERIOD = data.report.since_return_period;
        }
        //绑定手机提醒
        if (data.bind_phone != null) {
            BindPhoneDialog.bindPhoneEnabled = data.bind_phone.is_pop == 1;
            BindPhoneDialog.daysBeforeBind = data.bind_phone.reg_after_day;
        }
        // Reset on every call; a missing broadcast block disables rolling messages.
        RollMsgView.isEnabled = data.broadcast != null && data.broadcast.is_open == 1;
        // Set last, after every field above has been written.
        SplashDialog.configLoaded = true;
    }
}
