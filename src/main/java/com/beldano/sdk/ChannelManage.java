/*
 * Reports app lifecycle, login, registration and purchase events to one ad-attribution SDK, chosen
 * by the AW_SDK_CHANNEL_TYPE meta-data value: "toutiao" uses AppLog and GameReportHelper,
 * "tencent" uses GDTAction and ActionUtils, and "baidu" uses BaiduAction. init copies the
 * meta-data into static fields, and then the matching init* method starts its SDK and sets isInit.
 * The report and lifecycle methods return early unless IS_SDK_REPORT and isInit are true and
 * channelType is non-empty. loginChannelReport recomputes IS_REPORT_REG and IS_REPORT_PAY from the
 * stored account, and registerChannelReport and payChannelReport then gate on those flags, so call
 * order matters.
 */
package com.beldano.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.XXPermissionUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.page.DialogManager;

/**
 * 广告渠道SDK管理类
 */
public class ChannelManage {
    /**
     * Checked first by every public method except init and getReportAmount; when false those
     * methods do nothing, except that payChannelReport still closes the pay dialogs.
     */
    public static volatile boolean IS_SDK_REPORT = true;//是否进行渠道SDK的上报，默认是true
    /**
     * Set to true only by initTouTiao, initTencent or initBaidu after their SDK init call returns,
     * and never reset in this class; every report and lifecycle method requires it.
     */
    public static volatile boolean isInit;//是否进行渠道sdk的初始化
    /**
     * Starts false, so registerChannelReport sends nothing until loginChannelReport has run with a
     * stored, non-empty account and set this flag.
     */
    public static volatile boolean IS_REPORT_REG = false;//是否进行注册渠道包对应的渠道SDK的上报
    /**
     * Reset to true on each login with a stored account and then possibly cleared by the
     * return-period check; payChannelReport returns while it is false.
     */
    public static volatile boolean IS_REPORT_PAY = true;//是否进行支付渠道包对应的渠道SDK的上报

    /**
     * tencentReportStart logs START_APP only while this is true.
     */
    public static volatile boolean TENCENT_IS_ACTIVATE;//腾讯广点通是否已激活
    /**
     * Filled by init from app meta-data; channelType picks the SDK branch, and channelId is passed
     * as the channel to AppLog and GDTAction.
     */
    public static String appId, channelId, channelType, userActionSetId;

    /**
     * Must run before any init* method, because they all gate on channelType and use appId and
     * userActionSetId. A meta-data value of "0" becomes empty, so the Kits.Empty.check gates treat that
     * channel type or app id as absent.
     */
    public static void init() {
        LogTool.e("");
        channelId = Kits.Package.getAppMetaData("AW_CHANNEL_ID");
        channelType = Kits.Package.getAppMetaData("AW_SDK_CHANNEL_TYPE");
        // Only channelType and appId get this "0" mapping; channelId and userActionSetId are kept
        // exactly as read.
        if (channelType.equals("0")) channelType = "";
        appId = Kits.Package.getAppMetaData("AW_CHANNEL_APP_ID");
        if (appId.equals("0")) appId = "";
        userActionSetId = Kits.Package.getAppMetaData("AW_USER_ACTION_SET_ID");
    }

    /**
     * 初始化头条
     */
    public static void initTouTiao() {
        if (!IS_SDK_REPORT) return;
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("toutiao")) return;
        Log.d(LogTool.TAG_PUBLIC, "头条渠道 --> appId:" + appId + "，渠道标识id:" + channelId);
        // The option setters below all run on this config before AppLog.init receives it.
        InitConfig initConfig = new InitConfig(appId, channelId);
        initConfig.setUriConfig(0);
        initConfig.setEnablePlay(true);
        initConfig.setAbEnable(true);
        initConfig.setAutoStart(true);
        // 设置初始化配置
        AppLog.init(NorviTor.mApplication, initConfig);
        isInit = true;
    }

    /**
     * 初始化腾讯广点通
     */
    public static void initTencent() {
        if (!IS_SDK_REPORT) return;
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("tencent")) return;
        Log.d(LogTool.TAG_PUBLIC, "腾讯广点通 --> 渠道appId:" + appId + "，渠道标识id:" + channelId + "，行为数据源id:" + userActionSetId);
        // GDTAction.init takes the action set id first, then the app id and channel id.
        GDTAction.init(NorviTor.mApplication, userActionSetId, appId, channelId);
        isInit = true;
    }

    /**
     * 初始化百度营销
     */
    public static void initBaidu() {
        if (!IS_SDK_REPORT) return;
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("baidu")) return;
        // Both values are required here: appId is parsed as a long and userActionSetId is passed
        // as the key, so an empty value returns before init and isInit stays false.
        if (Kits.Empty.check(appId) || Kits.Empty.check(userActionSetId)) return;
        Log.d(LogTool.TAG_PUBLIC, "百度营销 --> 渠道appId:" + appId + "，渠道标识id:" + channelId + "，密钥:" + userActionSetId);
        BaiduAction.setPrintLog(true); //设置是否输出log
        // Long.parseLong throws NumberFormatException if appId is not a valid long, and that also
        // leaves isInit false.
        BaiduAction.init(NorviTor.mApplication, Long.parseLong(appId), userActionSetId); //初始化，appId为行为转化id，userActionSetId为密钥
        BaiduAction.setActivateInterval(NorviTor.mApplication, 7); //间隔7天上传一次数据
        //设置隐私合规状态
        BaiduAction.setPrivacyStatus(1);
        isInit = true;
    }

    /**
     * 处理百度权限
     */
    public static void handleBaiduPermission() {
        if (!IS_SDK_REPORT) return;
        if (Kits.Empty.check(channelType)) return;
        if (!channelType.equals("baidu")) return;
        // Reads the current grant state directly instead of waiting for a permission callback,
        // then forwards that state to BaiduAction as if it were a request result.
        boolean hasPermission = XXPermissionUtils.isPermissionGranted(NorviTor.mApplication, "android.permission.READ_PHONE_STATE");
        // The single-element arrays pair the permission name with its grant state by index, and
        // 1024 is passed through as the request code.
        BaiduAction.onRequestPermissionsResult(1024, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{hasPermission ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /**
     * 激活上报数据
     */
    public static void activateReport() {
        if (!IS_SDK_REPORT) return;
        if (!isInit) return;
        if (Kits.Empty.check(channelType)) return;
        Log.d(LogTool.TAG_PUBLIC, "启动激活渠道类型：" + channelType + "，渠道appId:" + appId + "，渠道标识id:" + channelId);
        // Only the "tencent" channel sends anything at activation; for the other channel types
        // this method only logs.
        if ("tencent".equals(channelType)) {
            tencentReportStart();
        }
    }

    /**
     * Used by both activateReport and onResume, so START_APP is logged at activation and again on
     * every resume while TENCENT_IS_ACTIVATE is true.
     */
    private static void tencentReportStart() {
        if (!TENCENT_IS_ACTIVATE) //腾讯广点通未激活
            return;
        GDTAction.logAction("START_APP");
    }

    /**
     * 登录渠道上报数据
     */
    public static void loginChannelReport(String loginType) {
        if (!IS_SDK_REPORT) return;
        if (!isInit) return;
        if (Kits.Empty.check(channelType)) return;
        //当前版本是，按不同的比例对注册、支付事件进行上报
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // Without a stored user, or with an empty account, both flags keep their previous values
        // and only the SDK login event below is sent.
        if (userInfo != null &&
                !Kits.Empty.check(userInfo.account)) {
            // The trailing digits among the account's last two characters give the sample
            // number: "ab12" gives 12, "a7" gives 7, and an account ending in a letter gives 0.
            String lastTwo = userInfo.account.replaceAll("^.*?(\\d{0,2})$", "$1");
            // Because at most two digits are parsed, lastTwoNum is always in the range 0 to 99.
            int lastTwoNum = lastTwo.isEmpty() ? 0 : Integer.parseInt(lastTwo);
            // A proportion of 0 reports every registration. Otherwise only numbers at or above the
            // proportion are reported: with 30, an account ending "29" is skipped and one ending
            // "30" is reported.
            IS_REPORT_REG = Constants.REG_REPORT_PROPORTION == 0 || lastTwoNum >= Constants.REG_REPORT_PROPORTION;
            // Only accounts below PAY_REPORT_PROPORTION are checked against the return period.
            // regtime is in seconds, so 864000 elapsed seconds gives 10 days, and payment
            // reporting stops only when that is strictly greater than SINCE_RETURN_PERIOD.
            // Recomputed on every login, like IS_REPORT_REG.
            IS_REPORT_PAY = true;
            if (Constants.PAY_REPORT_PROPORTION != 0 && lastTwoNum < Constants.PAY_REPORT_PROPORTION) {
                long regTime = userInfo.new_game_user_regtime;
                // Converted to epoch seconds to match regtime.
                long currentTime = System.currentTimeMillis() / 1000;
                // Integer division truncates, so 10 days and 23 hours counts as 10, and with
                // SINCE_RETURN_PERIOD 10 payment reporting stays on.
                long days = (currentTime - regTime) / 24 / 60 / 60;
                if (days > Constants.SINCE_RETURN_PERIOD) {
                    IS_REPORT_PAY = false;
                }
            }
        }
        Log.d(LogTool.TAG_PUBLIC, "登录成功上报渠道 norviTorChannelType:" + channelType + "，loginType：" + loginType);
        // Only "toutiao" and "tencent" send a login event; a "baidu" channel gets only the flag
        // updates above.
        switch (channelType) {
            case "toutiao":
                GameReportHelper.onEventLogin(loginType, true);
                break;
            case "tencent":
                // The account is set as GDTAction's user id before ActionUtils.onLogin runs; with
                // no stored account the login is sent without setting it.
                if (userInfo != null &&
                        !Kits.Empty.check(userInfo.account))
                    GDTAction.setUserUniqueId(userInfo.account);
                ActionUtils.onLogin(loginType, true);
                break;
        }
    }

    /**
     * 注册渠道上报数据
     */
    public static void registerChannelReport(String registerType) {
        if (!IS_SDK_REPORT) return;
        if (!isInit) return;
        if (Kits.Empty.check(channelType)) return;
        // IS_REPORT_REG comes from the most recent loginChannelReport, so registration is reported
        // only after a login with a stored account.
        if (!IS_REPORT_REG) return;
        Log.d(LogTool.TAG_PUBLIC, "注册成功上报渠道 norviTorChannelType:" + channelType + "，registerType：" + registerType);
        switch (channelType) {
            case "toutiao":
                GameReportHelper.onEventRegister(registerType, true);
                break;
            case "tencent":
                // Re-reads the stored user to set the GDTAction user id, the same way
                // loginChannelReport does.
                LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                if (userInfo != null &&
                        !Kits.Empty.check(userInfo.account))
                    GDTAction.setUserUniqueId(userInfo.account);
                ActionUtils.onRegister(registerType, true);
                break;
            case "baidu":
                BaiduAction.logAction("REGISTER");
                break;
        }
    }

    /**
     * Closes the pay dialogs before any gate, so they close even when reporting is off. It returns
     * while getPayIndent is null, and otherwise clears the stored indent with savePayIndent(null)
     * before calling the SDK.
     */
    public static void payChannelReport(PayData payData) {
        DialogManager.closePayDialogs(payData.isCoin());
        if (!IS_SDK_REPORT) return;
        if (!isInit) return;
        if (Kits.Empty.check(channelType)) return;
        if (MMKVUtils.getPayIndent() == null) return;
        if (!IS_REPORT_PAY) return;
        String payType = payData.getPayType();
        Log.d(LogTool.TAG_PUBLIC, "支付成功上报渠道 norviTorChannelType:" + channelType + "，payType：" + payType);
        MMKVUtils.savePayIndent(null);
        String amount = payData.amount;
        // BigDecimal.valueOf goes through the double's string form, so "6.5" becomes "650.0",
        // which getReportAmount truncates to 650. A non-numeric amount makes parseDouble throw.
        if (channelType.equals("tencent") || channelType.equals("baidu"))
            amount = BigDecimal.valueOf(Double.parseDouble(amount)).multiply(new BigDecimal(100)).toString();//元转分
        int amountInt = getReportAmount(amount);
        // For the two cent-based channels, a value under 100 is multiplied by 100 again, so "0.5"
        // gives 50 and then 5000. An app_channel_amount_report_failed event carrying the
        // serialized PayData is also saved.
        if ((channelType.equals("tencent") || channelType.equals("baidu")) && amountInt < 100) {
            amountInt = amountInt * 100;
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = Constants.EventKey.APP_CHANNEL_AMOUNT_REPORT_FAILED;
            Map<String, Object> properties = eventsBean.properties;//扩展配置
            properties.put("data", FastJsonUtils.toJson(payData));
            MMKVUtils.saveEventData(eventsBean);
        }
        switch (channelType) {
            case "toutiao":
                // AppLog receives the whole-yuan amount, because the cent conversion applies only
                // to "tencent" and "baidu".
                GameReportHelper.onEventPurchase(payData.goodsType, payData.goodsName, payData.goodsId, payData.goodsNum, payType, "¥", true, amountInt);
                break;
            case "tencent":
                // The currency unit comes from payData.amount_unit, while amountInt is in cents.
                ActionUtils.onPurchase(payData.goodsType, payData.goodsName, payData.goodsId, payData.goodsNum, payType, payData.amount_unit, amountInt, true);
                break;
            case "baidu":
                try {
                    JSONObject jsonObject = new JSONObject();
                    // If building the JSON throws, the exception is only printed and no purchase
                    // is logged.
                    jsonObject.put("purchase_money", amountInt);
                    BaiduAction.logAction("PURCHASE", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 获取渠道上报的金额
     */
    public static int getReportAmount(String amount) {
        // Keeps only the text before the first dot: "650.0" gives 650 and "12.99" gives 12,
        // truncated rather than rounded. An empty string, or a string that fails isDigitsOnly,
        // gives 0, and a digit string too large for int makes parseInt throw.
        int amountInt = 0;
        if (!Kits.Empty.check(amount)) {
            String[] moneyArr = amount.split("\\.");
            amount = moneyArr[0];
            if (Kits.Empty.isDigitsOnly(amount))
                amountInt = Integer.parseInt(amount);
        }
        return amountInt;
    }

    /**
     * 需在activity的onResume里调用
     */
    public static void onResume(Activity activity) {
        if (!IS_SDK_REPORT) return;
        if (!isInit) return;
        if (Kits.Empty.check(channelType)) return;
        // AppLog needs this resume call for each activity, and the "tencent" branch repeats the
        // START_APP log on every resume.
        switch (channelType) {
            case "toutiao":
                AppLog.onResume(activity);
                break;
            case "tencent":
                tencentReportStart();
                break;
        }
    }

    /**
     * 需在activity的onPause里调用
     */
    public static void onPause(Activity activity) {
        if (!IS_SDK_REPORT) return;
        if (!isInit) return;
        if (Kits.Empty.check(channelType)) return;
        // Only AppLog has a pause hook; the other channel types ignore onPause.
        if ("toutiao".equals(channelType)) {
            AppLog.onPause(activity);
        }
    }
}
