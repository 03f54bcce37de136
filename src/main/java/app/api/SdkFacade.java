/*
 * Static gateway between the game-side SDK and its backend: it builds request maps, signs most of
 * them, sends them through the ApiService interfaces on an IO scheduler and handles the replies on
 * the main thread by updating shared static state in dialog, roll-message and ranking classes or
 * by notifying callbacks. Event reporting runs on a fixed 3-second schedule, takes a snapshot of
 * locally stored v2 and v3 events and uploads each batch with a Base64 signature header, deleting
 * the batch only on HTTP 200. Payment flows go from pay() to a per-channel registry or
 * platform-coin callbacks, with orders saved and rechecked later. Notice, ranking and bind-phone
 * reminders chain one after another through their callbacks.
 */
package app.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.NorviTorNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CouponBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PcRechargeGearsBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.bean.RollMsgBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.WXConfigBean;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Base64Util;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.xxtea.XXTeaUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.BindPhoneDialog;
import app.dialog.CashCouponDialog;
import app.dialog.OrderRetryTask;
import app.dialog.PayDialog;
import app.dialog.RankingState;
import app.dialog.RealNameDialog;
import app.dialog.RechargeDialog;
import app.dialog.RegainVersionDialog;
import app.dialog.RoleInfo;
import app.dialog.UpdateDialog;
import app.page.DialogManager;

import app.bridge.EventDataStore;
import app.bridge.EventV3DataStore;
import app.bridge.LoginState;
import app.bridge.SdkStartupHelper;

import app.net.ApiError;
import app.net.RxSchedulers;
import app.alipay.AlipayPaymentRegistry;
import app.wechat.WeChatHelper;
import app.wechatpay.PaymentRegistry;
import app.rollmsg.RollMsgController;
import app.http.BaseResult;
import app.http.QueryCallback;

/**
 * SDK 业务请求入口：数据中心上报、账号、支付、微信等接口调用。
 */
public class SdkFacade {

    /**
     * Guard for init(): once set, later calls return at once, so the roll-message poll and startup
     * helper are started a single time per process.
     */
    public static boolean initialized;
    /**
     * Stays true until the first HTTP 200 from the v2 endpoint, so the success line is logged only
     * once, not every 3 seconds.
     */
    public static boolean v2FirstSuccess = true;
    /**
     * Same one-time success logging as v2FirstSuccess, but for the v3 endpoint.
     */
    public static boolean v3FirstSuccess = true;
    /**
     * Held true from the moment a round claims it until its network task finishes; scheduled
     * rounds that fire meanwhile fail compareAndSet and skip, so two uploads of the same stored
     * events never overlap.
     */
    private static final AtomicBoolean eventReporting = new AtomicBoolean();//上报进行中，下一次等它结束

    /** 启动滚动消息轮询等初始化 */
    public static void init() {
        // Returns before any scheduling on repeat calls, because each start would add another
        // periodic task.
        if (initialized) return;
        initialized = true;
        startRollMsgPolling();
        SdkStartupHelper.start();
    }

    // ============================================================
    // 数据中心上报
    // ============================================================
    public static void startEventReport(SdkConfigBean.DataBean sdkConfig) {
        if (isReportDisabled(sdkConfig)) return;
        // Initial delay 0, so the first round runs at once; with a fixed delay the next round
        // waits 3 s after the previous round returns, and each round only dispatches the upload to
        // another executor.
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> reportEvents(sdkConfig), 0, 3000, TimeUnit.MILLISECONDS);//每3秒上报一次
    }

    /**
     * Reports are off when both endpoint URLs are empty, when the config or its dc block is
     * missing, or when both v2 and v3 flags are 0; one enabled channel is enough to return false,
     * and each channel's own flag is checked again in reportEventsV2/V3.
     */
    public static boolean isReportDisabled(SdkConfigBean.DataBean sdkConfig) {
        if (Kits.Empty.check(ApiService.V2_REPORT_URL) && Kits.Empty.check(ApiService.V3_REPORT_URL)) return true;
        if (sdkConfig == null || sdkConfig.dc == null) return true;
        SdkConfigBean.DataBean.DCBean dc = sdkConfig.dc;
        return dc.is_report_to_dc_v2 == 0 && dc.is_report_to_dc_v3 == 0;
    }

    public static void reportEvents(SdkConfigBean.DataBean sdkConfig) {
        // Checks the switch first, then claims the in-progress flag; a round that loses the claim
        // returns without touching the stores.
        if (isReportDisabled(sdkConfig) || !eventReporting.compareAndSet(false, true)) return;
        List<EventData> localEventList = EventDataStore.loadEvents();
        List<EventV3Data> localEventV3List = EventV3DataStore.loadEvents();
        // With nothing stored in either store the flag must be released here, since no network
        // task will run to reset it.
        if (Kits.Empty.check(localEventList) && Kits.Empty.check(localEventV3List)) {
            eventReporting.set(false);
            return;
        }
        // Captured before hopping threads so the task uses the dc block of this round's config.
        SdkConfigBean.DataBean.DCBean dc = sdkConfig.dc;
        AppExecutors.getInstance().networkIO().execute(() -> {
            // V2 runs before V3 on the same network thread; if V2 throws, V3 is skipped for this
            // round but the finally still frees the flag so the next scheduled round can retry.
            try {
                reportEventsV2(dc, localEventList);
                reportEventsV3(dc, localEventV3List);
            } finally {
                eventReporting.set(false);
            }
        });
    }

    public static void reportEventsV2(SdkConfigBean.DataBean.DCBean dc, List<EventData> localEventList) {
        // Per-channel gate: a zero flag or empty URL stops only this channel, the v3 upload still
        // runs.
        if (dc.is_report_to_dc_v2 == 0 || Kits.Empty.check(ApiService.V2_REPORT_URL)) return;
        if (Kits.Empty.check(localEventList)) return;
        boolean isHasEvent = false;
        // The stored list can hold wrappers with empty event lists; the upload is sent only if at
        // least one wrapper carries events.
        for (EventData eventData : localEventList) {
            if (!Kits.Empty.check(eventData.events)) {
                isHasEvent = true;
                break;
            }
        }
        if (!isHasEvent) return; //如果没有一个eventData的events不为空，则return
        String json = FastJsonUtils.toJson(localEventList);
        if (Kits.Empty.check(json)) {
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event", "数据中心2.0开始上报数据：" + json);
        // Signature layout: alias, seconds timestamp and the serialized body are digested with the
        // decrypted key; for alias "a" at second 1000 the prefix is "a_1000_", the MD5 input is
        // "a_1000_" + json + "_" + key, and the header is Base64 of "a_1000_" followed by the hex
        // digest.
        String aliasTime = dc.alias + "_" + System.currentTimeMillis() / 1000 + "_";
        // The key in dc.key is stored as Base64 XXTEA ciphertext and is decrypted with
        // Constants.APP_KEY on every round.
        String key = XXTeaUtil.decryptBase64StringToString(dc.key, Constants.APP_KEY);
        String md5V = MD5Util.md5Encode(aliasTime + json + "_" + key);
        String signature = aliasTime + md5V;
        String auth = Base64Util.encode(signature);
        // The v2 path appends "/api/v1/event" to the base URL, while v3 posts to V3_REPORT_URL as
        // given.
        String responseCode = HttpUtil.sendPost(ApiService.V2_REPORT_URL + "/api/v1/event", auth, json);
        LogTool.v("aw_event", "数据中心2.0上报请求返回code:" + responseCode);
        // Only the exact string "200" counts as delivered; any other code leaves the events stored
        // so the next round sends them again.
        if (responseCode.equals("200")) {
            if (v2FirstSuccess) {
                LogTool.w("数据中心2.0上报成功");
                v2FirstSuccess = false;
            }
            // Deletes the same snapshot that was serialized, so the removal matches what the
            // server accepted.
            EventDataStore.removeUploadedEvents(localEventList);
        }
    }

    public static void reportEventsV3(SdkConfigBean.DataBean.DCBean dc, List<EventV3Data> localEventList) {
        // Mirror of reportEventsV2 for the v3 store, with its own flag, URL and log tag.
        if (dc.is_report_to_dc_v3 == 0 || Kits.Empty.check(ApiService.V3_REPORT_URL)) return;
        if (Kits.Empty.check(localEventList)) return;
        boolean isHasEvent = false;
        for (EventV3Data eventData : localEventList) {
            if (!Kits.Empty.check(eventData.events)) {
                isHasEvent = true;
                break;
            }
        }
        if (!isHasEvent) return; //如果没有一个eventData的events不为空，则return
        String json = FastJsonUtils.toJson(localEventList);
        if (Kits.Empty.check(json)) {
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event_v3", "数据中心3.0开始上报数据：" + json);
        // Same signature scheme as v2: alias_seconds_ prefix plus MD5 of prefix, body, "_" and the
        // decrypted key, then Base64.
        String aliasTime = dc.alias + "_" + System.currentTimeMillis() / 1000 + "_";
        String key = XXTeaUtil.decryptBase64StringToString(dc.key, Constants.APP_KEY);
        String md5V = MD5Util.md5Encode(aliasTime + json + "_" + key);
        String signature = aliasTime + md5V;
        String auth = Base64Util.encode(signature);
        String responseCode = HttpUtil.sendPost(ApiService.V3_REPORT_URL, auth, json);
        LogTool.v("aw_event_v3", "数据中心3.0上报请求返回code:" + responseCode);
        // On any code other than "200" the v3 events stay stored for a later round.
        if (responseCode.equals("200")) {
            if (v3FirstSuccess) {
                LogTool.w("aw_event_v3", "数据中心3.0上报成功");
                v3FirstSuccess = false;
            }
            EventV3DataStore.removeUploadedEvents(localEventList);
        }
    }

    // ============================================================
    // API 调用处理器 — 版本检查
    // ============================================================
    public static void checkVersion() {
        // Without a stored user there is no account for user_id, so the session is cleared and no
        // request is sent.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            LoginState.clearSession();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);
        map.put("channel_id", ChannelManage.channelId);
        map.put("version_code", "" + Kits.Package.getVersionCode());
        map.put("sdk_ver", "" + Constants.SDKVersionName.VERSION_CODE);
        map.put("package_name", DeviceUtil.getPackageName());
        // 获取排序后的key-value
        Map<String, String> sortedKvMap = Kits.sortMapByKey(map);
        String paramStr = HttpUtil.getParamStr(sortedKvMap);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        // sign is added after hashing so it is not part of its own input; user_id, put afterwards,
        // is also outside the signed string.
        map.put("sign", sign);
        map.put("user_id", userInfo.account);
        ApiService.versionApi()
                .checkVersion(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<CheckVersionBean>() {
                    @Override
                    public void onSuccess(CheckVersionBean result) {
                        super.onSuccess(result);
                        if (result != null && result.data != null) {
                            CheckVersionBean.DataBean data = result.data;
                            // Only update_type 1 or 2 with a non-empty update_url opens the update
                            // dialog, and that path returns without calling onVersionChecked; any
                            // other reply continues the normal flow.
                            if (!Kits.Empty.check(data.update_url) && (data.update_type == 1 || data.update_type == 2)) {
                                UpdateDialog.startUpdate(data);
                                return;
                            }
                        }
                        RoleInfo.onVersionChecked();
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        // Error type 401 shows nothing here; other failures offer the retry dialog
                        // for the version check.
                        if (error.getType() != 401) {
                            new RegainVersionDialog().show();
                        }
                    }
                });
    }

    /**
     * Sends the old token together with device fields; this request is not signed, and the
     * caller's callback receives the new login result.
     */
    public static void refreshToken(String token, QueryCallback<LoginResultBean> httpListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);//原登录Token
        map.put("machine_name", Build.MODEL);//手机型号
        map.put("os", "android");//操作系统
        map.put("imei", Constants.IMEI);//设备标识
        map.put("imei2", Constants.IMEI2);//辅卡标识
        map.put("oaid", Constants.OAID);
        map.put("android_id", DeviceUtil.getAndroidId());
        map.put("mac", DeviceUtil.getMac());
        map.put("app_id", Constants.APP_ID);//游戏ID[AppID]
        map.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);//sdk版本
        map.put("app_version", Kits.Package.getVersionName());//游戏版本名
        // The boolean from EmulatorDetectUtil.a on the current activity is sent as the text "true"
        // or "false".
        boolean isEmulator = EmulatorDetectUtil.a(NorviTor.mActivity);
        map.put("is_simulator", isEmulator + "");//是否模拟器
        ApiService.userApi()
                .refreshToken(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(httpListener);
    }

    // ============================================================
    // API 调用处理器 — 滚动消息（与 RollMsgController 协作）
    // ============================================================
    public static void startRollMsgPolling() {
        // Polling is started only if the roll-message view is enabled at the time of the call.
        if (!RollMsgView.isEnabled) return;
        // First fetch at once, then every 600 seconds after the previous fetch returns.
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> fetchRollMsg(false), 0, 10 * 60, TimeUnit.SECONDS);//每10分钟执行一次
    }

    public static void fetchRollMsg(final boolean isH5) {
        String token = MMKVUtils.getToken();
        // Without a token there is no session to query, so the round does nothing and the current
        // messages stay.
        if (Kits.Empty.check(token)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        if (isH5) {
            // self=1 asks for the messages of the self-service H5 page instead of the regular
            // ones.
            map.put("self", "1");//自助H5的滚动消息
        }
        ApiService.userApi()
                .getRollMsg(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<RollMsgBean>() {
                    @Override
                    public void onSuccess(RollMsgBean result) {
                        RollMsgBean.DataBean data = result.data;
                        if (data == null) {
                            clearRollMsg();
                            return;
                        }
                        // The new list replaces the old one and currentIndex is reset, so display
                        // restarts from its first message instead of an index that may be past the
                        // new list's end.
                        RollMsgView.msgList = data.list;//消息集合
                        if (isH5) {
                            // An H5 fetch marks the shown messages as not the default set; regular
                            // polls leave that flag as it is.
                            RollMsgView.isDefaultMsg = false;
                        }
                        RollMsgView.currentIndex = 0;
                        RollMsgController.instance().update(false);//更新滚动消息
                    }

                    // A failed fetch hides messages rather than keeping a stale list on screen.
                    @Override
                    public void onError(ApiError error) {
                        //请求失败时清理滚动消息
                        clearRollMsg();
                    }

                    // Shared by the null-data and error paths: drops the list and tells the
                    // controller to clear its view.
                    public void clearRollMsg() {
                        RollMsgView.msgList = null;
                        RollMsgController.instance().clear();
                    }
                });
    }

    /**
     * Binds the WeChat account identified by sessionId to the logged-in user; a progress dialog is
     * shown while the request runs.
     */
    public static void bindWeChat(String sessionId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());//token
        map.put("session_id", sessionId);//会话标识
        map.put("package_name", DeviceUtil.getPackageName());//包名
        ProgressDialogUtil.getInstance().show(NorviTor.mActivity);
        ApiService.userApi()
                .bindWX(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<BindWXBean>() {
                    @Override
                    public void onSuccess(BindWXBean bindWXBean) {
                        super.onSuccess(bindWXBean);
                        ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                        // Reloads the float-ball web view so its page reflects the new binding,
                        // then passes the bound WeChat info to the listener if one is registered.
                        FloatBallHelper.get().webViewReLoad();
                        if (NorviTor.bindWeChatListener != null)
                            NorviTor.bindWeChatListener.bindSuccess(bindWXBean.data.weixin_info);
                    }
                });
    }

    public static void queryUserInfo(QueryCallback<QueryUserInfoBean> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        ApiService.userApi()
                .queryUserInfo(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * Short form for types that need no extra content, such as login, authorize or share_text:
     * null bitmap, empty strings and target type 0.
     */
    public static void shareToWeChat(Activity activity, String wxType) {
        shareToWeChat(activity, wxType, null, "", "", "", 0);
    }

    /**
     * Form for picture sharing: only the bitmap and target type are meaningful, link, title and
     * description stay empty.
     */
    public static void shareToWeChat(Activity activity, final String wx_type, Bitmap bitmap, int weChatType) {
        shareToWeChat(activity, wx_type, bitmap, "", "", "", weChatType);
    }

    /**
     * Form for web-page or mini-program sharing: text fields are set and the bitmap is null.
     */
    public static void shareToWeChat(Activity activity, String wx_type, String link, String title, String desc, int weChatType) {
        shareToWeChat(activity, wx_type, null, link, title, desc, weChatType);
    }

    /**
     * Every WeChat action first fetches the WeChat app id from the server with a signed request,
     * then acts once the id is known.
     */
    public static void shareToWeChat(final Activity activity, final String wxType, final Bitmap bmp, final String link, final String title, final String desc, final int toWeChatType) {
        HashMap<String, String> map = new HashMap<>();
        // Timestamp in milliseconds, part of the signed parameters so each request signs a
        // different string.
        String time = String.valueOf(System.currentTimeMillis());
        map.put("app_id", Constants.APP_ID);//游戏ID
        map.put("time", time);//当前时间戳
        map.put("channel_id", ChannelManage.channelId);//渠道ID
        map.put("package_name", DeviceUtil.getPackageName());//包名
        Map<String, String> sortedKvMap = Kits.sortMapByKey(map);
        String paramStr = HttpUtil.getParamStr(sortedKvMap);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .getWXAppId(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<WXConfigBean>() {
                    @Override
                    public void onSuccess(WXConfigBean wxConfigBean) {
                        super.onSuccess(wxConfigBean);
                        WXConfigBean.DataBean data = wxConfigBean.data;
                        // Without an app id the WeChat SDK cannot be set up; for plain text
                        // sharing the code falls back to launching the WeChat app directly, every
                        // other type only shows a toast.
                        if (data == null || TextUtils.isEmpty(data.weixin_appid)) {
                            if (wxType.equals("share_text")) {
                                Kits.App.startApplication(activity, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI", ResourceUtil.getString("aw_wechat"));
                            } else
                                ToastUtil.toast(ResourceUtil.getString("aw_get_wx_appid_empty"));
                            return;
                        }
                        // Stored globally before WeChatHelper.init, which runs after this
                        // assignment and so sees the fetched id.
                        Constants.WX_APP_ID = data.weixin_appid;
                        LogTool.e("AppId：" + Constants.WX_APP_ID);
                        WeChatHelper.init(activity);
                        // Dispatch by action string; an unknown wxType still initialises the
                        // helper but starts nothing.
                        switch (wxType) {
                            case "login"://微信登录
                                WeChatHelper.login();
                                break;
                            case "authorize"://微信授权
                                WeChatHelper.authorize();
                                break;
                            case "share_text"://微信分享文字
                                WeChatHelper.shareText();
                                break;
                            case "share_picture": //分享微信图片
                                WeChatHelper.sharePicture(bmp, toWeChatType);
                                break;
                            case "share_url": //分享微信网页
                                WeChatHelper.shareUrl(link, title, desc, toWeChatType);
                                break;
                            case "start_mini_program": //打开微信小程序
                                // For mini programs the link argument carries the target passed by
                                // the caller and title its second value; both reach
                                // startMiniProgram unchanged.
                                WeChatHelper.startMiniProgram(link, title, toWeChatType);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Creates an order on the server and then hands the result to the channel's flow; payType is
     * one of PAY_ALIPAY, PAY_WEIXIN or PAY_PC and also selects how the reply and errors are
     * handled.
     */
    public static void pay(final String payType, PayData payData) {
        ProgressDialogUtil.getInstance().show(NorviTor.mActivity);
        Map<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);//游戏ID
        // Maps the pay type to a numeric channel code; any other payType leaves "channel" out of
        // the request.
        switch (payType) {
            case "PAY_ALIPAY":
                map.put("channel", Constants.ALI_PAY_CHANNEL_NO + "");//渠道编号
                break;
            case "PAY_WEIXIN":
                map.put("channel", Constants.WX_PAY_CHANNEL_NO + "");//渠道编号
                break;
            case "PAY_PC": //平台币支付
                map.put("channel", Constants.PC_PAY_CHANNEL_NO + "");//渠道编号
                break;
        }
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳
        map.put("amount", payData.amount);//充值金额
        map.put("original_amount", payData.original_amount);
        map.put("amount_unit", payData.amount_unit);//充值金额单位
        map.put("ext", payData.ext);//扩展字段
        map.put("item_id", payData.goodsId);//商品ID
        map.put("item_name", payData.goodsName);//商品名称
        map.put("notify_url", payData.notify_url);//回调地址
        map.put("out_trade_no", payData.orderNum);//CP方订单号
        map.put("site_uid", payData.site_uid); //CP方角色标识
        map.put("channel_id", ChannelManage.channelId);//渠道标识
        map.put("package_name", DeviceUtil.getPackageName());//包名

        //使用代金券时，组装代金券信息
        if (!Kits.Empty.check(payData.getCoupon()) && !Kits.Empty.check(payData.getCoupon().cdkey)) {
            map.put("coupon", FastJsonUtils.toJson(payData.getCoupon()));
        }
        //获取排序后的key-value
        Map<String, String> sortedKvMap = Kits.sortMapByKey(map);
        String paramStr = HttpUtil.getParamStr(sortedKvMap);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ApiService.orderApi()
                .getPayResult(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<PayResultBean>() {
                    @Override
                    public void onSuccess(PayResultBean resultBean) {
                        super.onSuccess(resultBean);
                        PayResultBean.DataBean data = resultBean.data;
                        // A reply without data is a failed order: a coin recharge resets the
                        // pending coin amount, any other purchase reports failure except
                        // platform-coin payments, which get no fail callback.
                        if (data == null) {
                            String dataEmptyHint = ResourceUtil.getString("aw_pay_interface_data_empty");
                            ToastUtil.toast(dataEmptyHint);
                            if (payData.isCoin()) {
                                PayDialog.pendingCoinDelta = 0D;
                            } else {
                                //如果是平台币支付失败，不回调支付失败
                                if (!payType.equals("PAY_PC")) {
                                    NorviTorNotifier.payFailListener(payData.orderNum, "", payType, dataEmptyHint);
                                }
                            }
                            return;
                        }
                        // Both external channels record the order before handing data to their
                        // registry, so the saved order exists when the payment app returns.
                        switch (payType) {
                            case "PAY_WEIXIN": //微信支付
                                recordPayment(data, "wechat", payData);
                                PaymentRegistry.onPaySuccess(data, payData);
                                break;
                            case "PAY_ALIPAY": //支付宝支付
                                recordPayment(data, "alipay", payData);
                                AlipayPaymentRegistry.onPaySuccess(data, payData);
                                break;
                            // 平台币支付
                            case "PAY_PC":
                                ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                                recordPayment(data, payType, payData);
                                payData.setPayType(payType);
                                ChannelManage.payChannelReport(payData);
                                //支付成功回调
                                NorviTorNotifier.payFinishListener();
                                NorviTorNotifier.paySuccessListener(payData.orderNum, data.ORDER_NO, "PAY_PC");
                                break;
                        }
                    }

                    // Saves the order with its SDK order number so its status can be checked
                    // later; the payType passed here is "wechat", "alipay" or "PAY_PC", not the
                    // outer constant.
                    public void recordPayment(PayResultBean.DataBean data, String payType, PayData payData) {
                        // 平台币充值不记录订单，也不发起确认订单状态的请求
                        if (payData.isCoin())
                            return;
                        payData.setPayType(payType);
                        payData.setSdkOrderNum(data.ORDER_NO);
                        MMKVUtils.savePayIndent(payData);
                        //非平台币支付，延迟确认订单状态
                        if (!payType.equals("PAY_PC"))
                            MainLooper.getInstance().postDelayed(() -> new OrderRetryTask().retry(payData), 3000);
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        // Non-coin purchases by external channels report failure to the game first
                        // and then still reach the 407/409 checks below; coin recharges stop after
                        // resetting the pending amount and showing the message.
                        if (!payType.equals("PAY_PC") && !payData.isCoin()) {
                            NorviTorNotifier.payFailListener(payData.orderNum, "", payType, error.getMessage());
                        } else if (payData.isCoin()) {
                            // 平台币充值错误
                            PayDialog.pendingCoinDelta = 0D;
                            ToastUtil.toast(error.getMessage());
                            return;
                        }
                        // 407 means real-name verification is needed: the pay dialogs close and
                        // the real-name dialog receives the pay type and data so the payment can
                        // be resumed.
                        if (error.getType() == 407) {
                            //实名认证
                            DialogManager.closePayDialogs(payData.isCoin());
                            RealNameDialog.showOnMainThread(true, new PayHandData(payType, payData));
                            return;
                        }
                        // 弹出平台币充值档位
                        else if (error.getType() == 409) {
                            fetchPcRechargeGears(true);
                        }
                    }
                });
    }

    /**
     * Looks up an order by the SDK order number saved by recordPayment; signed with a millisecond
     * timestamp.
     */
    public static void queryIndentStatus(String sdkOrderNum, QueryCallback<IndentStatusBean> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);//游戏ID
        map.put("order_no", sdkOrderNum);//sdk订单号
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳 毫秒
        Map<String, String> sortedMap = Kits.sortMapByKey(map);
        String paramStr = HttpUtil.getParamStr(sortedMap);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ApiService.orderApi()
                .querySdkIndent(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * Same lookup as queryIndentStatus but keyed by the game's own order number (out_trade_no).
     */
    public static void queryGameIndentStatus(String gameOrderNum, QueryCallback<IndentStatusBean> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);//游戏ID
        map.put("out_trade_no", gameOrderNum);// cp 方订单号
        map.put("time", String.valueOf(System.currentTimeMillis())); // 当前时间戳 毫秒
        Map<String, String> sortedMap = Kits.sortMapByKey(map);
        String paramStr = HttpUtil.getParamStr(sortedMap);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ApiService.orderApi()
                .queryGameIndent(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * Requests an SMS code for registration; tpl selects the message template and is part of the
     * signed parameters.
     */
    public static void sendRegisterVerifyCode(Activity activity, String phone, String tpl, QueryCallback<BaseResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);//手机号码
        map.put("app_id", Constants.APP_ID);//游戏ID
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳 毫秒
        map.put("tpl", tpl);//模板
        Map<String, String> sortedMap = Kits.sortMapByKey(map);
        String paramStr = HttpUtil.getParamStr(sortedMap);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .sendVerifyCodePhoneRegister(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * 发送绑定手机号验证码
     *
     * @param isLogin 是登录弹框时绑定
     */
    public static void sendBindPhoneVerifyCode(Activity activity, boolean isLogin, String phone, QueryCallback<BaseResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);//手机号码
        if (isLogin) {
            map.put("app_id", Constants.APP_ID);//游戏 AppID
            map.put("time", System.currentTimeMillis() / 1000 + "");//时间戳(秒)
        } else {
            map.put("token", MMKVUtils.getToken());//token
        }
        // The client's IP addresses are included before signing, so they are covered by the sign.
        map.put("ipv4", Constants.IPV4);//ipv4 地址
        map.put("ipv6", Constants.IPV6);//ipv6 地址
        // The sign is computed over the parameter string of the map as built here.
        String paramStr = HttpUtil.getParamStr(map);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ProgressDialogUtil.getInstance().show(activity);
        if (isLogin) {
            ApiService.userApi()
                    .sendWXLoginVerifyCodeBindPhone(map)
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .subscribe(listener);
        } else {
            ApiService.userApi()
                    .sendVerifyCodeBindPhone(map)
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .subscribe(listener);
        }
    }

    /**
     * Takes the token as an argument instead of reading it from storage, so a caller can bind a
     * phone for a session that is not yet stored.
     */
    public static void bindPhone(Activity activity, String phone, String captcha, String token, QueryCallback<BaseResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);//手机号码
        map.put("captcha", captcha);//验证码
        map.put("token", token);//token
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .bindPhone(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    public static void authenticateRealName(Activity activity, String realName, String idCard, QueryCallback<AuthNameBean> listener) {
        // While LoginState.isBlocked() is true the call returns before any dialog or request, and
        // the listener is never called.
        if (LoginState.isBlocked())  return;
        HashMap<String, String> map = new HashMap<>();
        map.put("realname", realName);
        map.put("idcard", idCard);
        map.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .certification(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    public static void changePassword(Activity activity, String oldPW, String newPW, String againPW, QueryCallback<LoginResultBean> listener) {
        HashMap<String, String> map = new HashMap<>();
        // Each password is sent only as an MD5 digest; equal inputs give equal digests, so the
        // server can still compare the new and repeated values.
        map.put("old_pwd", MD5Util.md5Encode(oldPW));//原密码
        map.put("new_pwd", MD5Util.md5Encode(newPW));//修改的密码
        map.put("re_pwd", MD5Util.md5Encode(againPW));//重复密码
        map.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .alterPW(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    public static void setAccountAlias(Activity activity, String alias, QueryCallback<BaseResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("alias", alias);//别名
        map.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .setAlias(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ============================================================
    // API 调用处理器 — 公告/排行
    // ============================================================
    public static void fetchNotice() {
        // One attempt per flag reset: the flag is set before the login check, so a call made while
        // logged out also uses it up.
        if (RoleInfo.noticeFetched) return;
        RoleInfo.noticeFetched = true;
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginState.clearSession();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", userInfo.token);
        ApiService.userApi()
                .getNotice(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<NoticeBean>() {
                    @Override
                    public void onSuccess(NoticeBean result) {
                        super.onSuccess(result);
                        // Empty notices move straight on to the ranking step of the chain.
                        if (result == null || Kits.Empty.check(result.data)) {
                            SdkFacade.fetchRanking();
                            return;
                        }
                        RoleInfo.notice = result.data;
                        // A new notice list starts display from its first entry.
                        RoleInfo.noticeIndex = 0;
                        RoleInfo.showNotice(0);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // On error the failure is handled without the default message display, and
                        // the chain still continues to the ranking.
                        handleError(error, false);
                        SdkFacade.fetchRanking();
                    }
                });
    }

    public static void fetchRanking() {
        // Like fetchNotice, one attempt per flag reset, set before the token check.
        if (RankingState.rankingFetched) return;
        RankingState.rankingFetched = true;
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            LogTool.e("未登录");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("os", "android");// 操作系统
        map.put("sdk_version", Constants.SDKVersionName.VERSION_NAME);// sdk版本
        ApiService.userApi()
                .getRanking(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<RankingBean>() {
                    @Override
                    public void onSuccess(RankingBean result) {
                        super.onSuccess(result);
                        // With no ranking data the chain continues with the bind-phone reminder
                        // check.
                        if (result == null || Kits.Empty.check(result.data)) {
                            BindPhoneDialog.checkBindReminder();
                            return;
                        }
                        RankingState.ranking = result.data;
                        RankingState.showRanking(0);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Errors also continue to the bind-phone reminder, so the step after
                        // ranking is reached even when ranking fails.
                        handleError(error, false);
                        BindPhoneDialog.checkBindReminder();
                    }
                });
    }

    // ============================================================
    // API 调用处理器 — 支付前检查
    // ============================================================
    public static void checkIndent(String amount, IndentCheckListener listener) {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginState.clearSession();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);
        map.put("site_uid", userInfo.account);
        map.put("amount", amount);
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳 毫秒
        // Same signing scheme as the order requests, with the sort done inline.
        String paramStr = HttpUtil.getParamStr(Kits.sortMapByKey(map));
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ProgressDialogUtil.getInstance().show(NorviTor.mActivity);
        ApiService.orderApi()
                .indentCheck(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        super.onSuccess(result);
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        // Only 407 gets extra handling, the real-name dialog; on every error the
                        // listener is left uncalled, so the caller does not proceed to payment.
                        if (error.getType() == 407) {
                            //实名认证
                            RealNameDialog.showDefault();
                        }
                    }
                });
    }

    /**
     * Fetches the red/white list config for the logged-in user together with the emulator flag;
     * the caller's callback handles the reply.
     */
    public static void fetchRedWhiteConfig(QueryCallback<RedWhiteConfigBean> listener) {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginState.clearSession();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", userInfo.token);
        boolean isEmulator = EmulatorDetectUtil.a(NorviTor.mActivity);
        map.put("is_simulator", isEmulator + "");//是否模拟器
        ApiService.userApi()
                .getRedWhiteConfig(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ============================================================
    // 注销（logout）
    // ============================================================
    public static void logout(int type) {
        // The server logout is sent only when a token exists; local logout below runs either way
        // and does not wait for the reply.
        final String token = MMKVUtils.getToken();
        if (!Kits.Empty.check(token)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", token);
            ApiService.userApi()
                    .logout(map)
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .subscribe(new QueryCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult baseHttpResult) {
                            super.onSuccess(baseHttpResult);
                        }

                        @Override
                        public void onError(ApiError error) {
                            // Errors go through handleError with false, so a failed server logout
                            // does not block the local logout already done.
                            super.handleError(error, false);
                        }
                    });
        }
        LoginState.logout(type);
    }

    // ============================================================
    // 密码找回
    // ============================================================
    public static void sendFindPwdVerifyCode(Activity activity, boolean isBindPhone, String phone, String tpl, QueryCallback<BaseResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());//Token
        map.put("tpl", tpl);//模板
        if (!isBindPhone) {
            // An invalid phone returns before any dialog or request, and the listener is never
            // called.
            if (!Kits.checkPhone(phone)) return;
            map.put("phone", phone);//手机号码
        }
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳 毫秒
        // The sign covers the parameter string of the map as built, including the template and
        // millisecond time.
        String paramStr = HttpUtil.getParamStr(map);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .sendVerifyCodeFindPwd(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    /**
     * Resets the password with the SMS code; the new password is sent only as an MD5 digest.
     */
    public static void resetPassword(Activity activity, boolean isBindPhone, String phone, String newPw, String captcha, QueryCallback<LoginResultBean> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());//Token
        map.put("new_pwd", MD5Util.md5Encode(newPw));//修改的密码
        if (!isBindPhone) {
            // As in sendFindPwdVerifyCode, an invalid phone ends the call silently when the
            // account has no bound phone.
            if (!Kits.checkPhone(phone)) return;
            map.put("phone", phone);//手机号码
        }
        map.put("captcha", captcha);//验证码
        map.put("app_id", Constants.APP_ID);//游戏ID
        map.put("time", String.valueOf(System.currentTimeMillis()));//当前时间戳 毫秒
        String paramStr = HttpUtil.getParamStr(map);
        String sign = MD5Util.md5Encode(paramStr + Constants.APP_KEY);
        map.put("sign", sign);
        ProgressDialogUtil.getInstance().show(activity);
        ApiService.userApi()
                .forgetPwd(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(listener);
    }

    // ============================================================
    // 平台币
    // ============================================================
    public static void fetchPcBalance(PayData payData, PayDialog payDialog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        map.put("amount", payData.amount);
        ApiService.userApi()
                .getPcBalance(map)
        .subscribeOn(RxSchedulers.io())
        .observeOn(RxSchedulers.mainThread())
        .subscribe(new QueryCallback<BalanceBean>() {
            @Override
            public void onSuccess(BalanceBean balanceBean) {
                super.onSuccess(balanceBean);
                if (balanceBean.data == null) return;
                // The second argument is true when the coins needed exceed the balance, for
                // example need_coin 50 with balance 30 gives true.
                payDialog.setPlatformBalance(balanceBean.data.platform_balance, balanceBean.data.need_coin>balanceBean.data.platform_balance);
            }
            // Errors are ignored, so the dialog keeps whatever balance it showed before.
            @Override
            public void onError(ApiError error) {

            }
        });
    }

    public static void fetchPcCoupons(String originalAmount, CashCouponDialog.CouponSelectListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        // status "0" is sent as a filter with the order's original amount.
        map.put("status", "0");
        map.put("original_amount", originalAmount);
        ApiService.userApi()
                .getPcCoupon(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<CouponBean>() {

                    @Override
                    public void onSuccess(CouponBean couponBean) {
                        super.onSuccess(couponBean);

                        // A null bean or null data calls nothing, so the listener is only invoked
                        // when a list came back.
                        if (couponBean != null && couponBean.data != null) {
                            // A non-empty list goes to the listener with an empty label; an empty
                            // list gives no bean and a "no coupons" label.
                            if (couponBean.data.size()>0) {
                                listener.onCouponSelected(null, couponBean, "");
                            } else {
                                listener.onCouponSelected(null, null, "暂无可用代金券 >");
                            }
                        }
                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
    }

    /**
     * Loads recharge levels and platform-coin and coupon settings into RechargeDialog's static
     * fields; showDialog decides whether the dialog is then opened.
     */
    public static void fetchPcRechargeGears(boolean showDialog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        ApiService.userApi()
                .getPcRechargeGears(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new QueryCallback<PcRechargeGearsBean>() {

                    @Override
                    public void onSuccess(PcRechargeGearsBean pcRechargeGearsBean) {
                        super.onSuccess(pcRechargeGearsBean);

                        // A null data block leaves all RechargeDialog fields as they were.
                        PcRechargeGearsBean.DataBean data = pcRechargeGearsBean.data;
                        LogTool.d("pcRechargeGearsBean:" + FastJsonUtils.toJson(pcRechargeGearsBean));
                        if (data == null) {
                            return;
                        }
                        //平台充值档位信息
                        if (data.platform != null) {
                            RechargeDialog.levels = data.platform.charge_item;
                            RechargeDialog.notifyUrl = data.platform.notify_url;
                            // The raw value is copied first and then narrowed: 0 stays 0, 1
                            // becomes 1 only if paying with coins is already on or the balance is
                            // above 0, and any other value is kept as received.
                            RechargeDialog.platformCoinEnabled = data.platform.is_platform_coin;
                            if (data.platform.is_platform_coin == 0) {
                                //不可用平台币
                                RechargeDialog.platformCoinEnabled = 0;
                            } else if (data.platform.is_platform_coin == 1) {
                                //可用平台币
                                if (data.platform.is_pay_platform_coin == 1) {
                                    //使用平台币
                                    RechargeDialog.platformCoinEnabled = 1;
                                } else {
                                    //未使用平台币
                                    if (data.platform.balance > 0) {
                                        //有平台币余额
                                        RechargeDialog.platformCoinEnabled = 1;
                                    } else {
                                        //没有平台币余额
                                        RechargeDialog.platformCoinEnabled = 0;
                                    }
                                }
                            }
                        }

                        // Coupons are enabled only when is_coupon is exactly 1; without a coupon
                        // block the previous setting stays.
                        if (data.coupon != null) {
                            RechargeDialog.couponEnabled = (data.coupon.is_coupon == 1);
                        }

                        // Called with true from pay() on error 409 so the levels are shown right
                        // after loading; false only refreshes the stored settings.
                        if (showDialog) {
                            RechargeDialog.postShowDialog();
                        }
                    }
                });
    }
}
