/*
 * Holds process-wide static settings and string keys for the SDK. Mutable volatile fields carry
 * device identifiers, server config values, UI flags and report proportions, and nested interfaces
 * hold constant event names and menu, pay, login, logout, share and agreement types. ChannelManage
 * reads REG_REPORT_PROPORTION, PAY_REPORT_PROPORTION and SINCE_RETURN_PERIOD on each login and
 * uses EventKey.APP_CHANNEL_AMOUNT_REPORT_FAILED when it rescales a pay amount. Fields without an
 * initializer start as null, 0 or false until some code assigns them.
 */
package com.beldano.sdk;

import com.beldano.sdk.bean.SdkConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常量类
 */
public class Constants {
    /**
     * These start as empty strings rather than null, so equals and string concatenation on them
     * work before they are assigned.
     */
    public static volatile String APP_ID = "",
            APP_KEY = "",
            IMEI = "",
            IMEI2 = "",//部分国产手机有两个imei
            OAID = "",//移动安全联盟主导的补充设备标识体系
            ADID = "",//谷歌服务广告id
            IPV4 = "",//设备公网ipv4
            IPV6 = "",//设备公网ipv6
            REPORT_GAME_ID = "";
    public static volatile boolean IS_LANDSCAPE = true,//true：横屏，false：竖屏
            IS_TD = false;//是否进行talkingData的上报
    public static String LOGO_RES;
    /**
     * volatile makes a write to these static flags visible to other threads, but a check followed
     * by a set on one of them is not atomic.
     */
    public static volatile boolean IS_ENTER_GAME_MAIN = false;//是否进入过了游戏的主界面
    public static volatile boolean IS_SHOW_SERVICE_DIALOG = false;//是否弹出了客服弹框
    public static volatile boolean IS_WINDOW_FOCUS_CHANGED = false;//当前activity获取焦点变化
    public static volatile boolean IS_SHOW_FIRST_START_DIALOG = false;//是否需要显示首次启动弹框
    /**
     * volatile makes a newly assigned list visible across threads, but it adds no synchronization
     * to add or remove calls on the ArrayList itself.
     */
    public static volatile List<String> LOGIN_TYPE_LIST1 = new ArrayList<>(),
            LOGIN_TYPE_LIST2 = new ArrayList<>(),
            PAY_TYPE_LIST = new ArrayList<>();
    public static volatile int WX_PAY_CHANNEL_NO = 431,//微信支付渠道编号
            ALI_PAY_CHANNEL_NO = 265,//支付宝支付渠道编号
            PC_PAY_CHANNEL_NO = 792;//电脑支付渠道编号
    public static volatile List<SdkConfigBean.DataBean.LinkBean> LINK_DATA_LIST = new ArrayList<>();
    /**
     * Starts null, unlike the lists above, so it must be assigned before any lookup.
     */
    public static volatile HashMap<String, String> CONFIG_AD_IDS;//广告编号
    /**
     * All start at 0, which for REG_REPORT_PROPORTION and PAY_REPORT_PROPORTION means every
     * account is reported; ChannelManage compares both with a 0 to 99 number taken from the
     * account's last digits. SINCE_RETURN_PERIOD applies only when PAY_REPORT_PROPORTION is
     * nonzero: with a period of 0, a sampled account loses payment reporting once one full day has
     * passed since registration.
     */
    public static volatile int EXP_LIMIT, //未实名或实名未成年每日游戏累计时长，单位:分钟
            WORKDAY_LIMIT, HOLIDAY_LIMIT,
            REG_REPORT_PROPORTION,//注册被动渠道包上报比列，0为不控制比例
            PAY_REPORT_PROPORTION,//支付被动渠道包上报比列，0为不控制比例
            SINCE_RETURN_PERIOD,//渠道回传周期（天）
            ACTIVATE_REPORT_PROPORTION;//激活被动渠道包上报比例，0为不控制比例
    public static volatile boolean IS_HOLIDAY;//当天是否节假日
    public static volatile String IS_SWITCH_IP;//是否切换IP
    public static volatile String AGREEMENT_URL = "", PRIVACY_URL = "", CHILDREN_URL = "",
            THREE_SHARE_URL = "";//第三方共享个人信息清单地址
    public static volatile SdkConfigBean.DataBean.KefuBean KEFU_BEAN;
    public static volatile String KEFU_MENU_URL,
            SERVER_TYPE,
            PC_CHARGE_MENU = "", PHONE_ONE_KEY_SECRET = "",
            NAME_AUTH_STRATEGY = "";//实名配置币策略
    /**
     * Declared as a boxed Boolean, so it is null until a choice is stored, and unboxing it in a
     * condition while it is null throws NullPointerException.
     */
    public static volatile Boolean IS_AGREE_POLICY;//首次登录是否同意隐私政策
    public static volatile boolean OAID_IS_RANDOM_CREATE;//oaid是否是随机创建的
    public static volatile int EXPIRE_GUIDE = 0;//流失用户首次启动引导
    public static volatile boolean IS_FAST_LOGIN_SUCCESS_TIME = false;//是否一键登录耗时
    public static volatile String CHANGE_TYPE = "";//一键登录自动切换方式
    public static volatile String GIFT_CODE = "";
    public static volatile String GIFT_IMG_URL = "";
    public static volatile String WX_APP_ID = "";

    /**
     * Event names stored as EventsBean.event, for example APP_CHANNEL_AMOUNT_REPORT_FAILED in
     * ChannelManage.payChannelReport; fields of an interface are implicitly public static final.
     */
    public interface EventKey {
        String APP_CHANNEL_AMOUNT_REPORT_FAILED = "app_channel_amount_report_failed";
        String APP_LOGIN_PHONE = "app_login_phone";//手机登录
        String APP_LOGIN_WECHAT = "app_login_wechat";//微信登录
        String APP_LOGIN_FAST = "app_login_fast";//一键登录
        String APP_LOGIN_ACCOUNT = "app_login_account";//账号登录
        String APP_PAY_USER_CANCEL = "app_pay_user_cancel";//用户取消支付
        String APP_SHOW_PAY = "app_pay_window_show";
        String APP_SHOW_RECHARGE_PAY = "app_recharge_pay_window_show";
        String APP_CLOSE_PAY = "app_pay_window_close";
        String APP_CLOSE_RECHARGE_PAY = "app_recharge_pay_window_close";
        String APP_CLICK_FLOAT_BALL = "app_click_float_ball";//点击悬浮球
        String APP_BANNER_NOTICE = "app_banner_notice";//首页banner图片点击
        String APP_BANNER_RANK = "app_banner_rank";//排行榜中间广告图片点击
        String APP_CLICK_BANNER_CLOSE = "app_click_banner_close";
        String APP_CLICK_BANNER_RED = "app_click_banner_red";
        String APP_SHOW_BANNER = "app_show_banner";
        String APP_PAY_OK = "app_pay_ok";//支付成功回调
        String APP_PAY_USER_OK = "app_pay_user_ok";//支付成功充值成功回调
        String SYS_STARTUP = "sys.startup";
        String SYS_STARTUP_FIRST = "sys.startup.first";
        String SYS_EXCEPTION = "sys.exception";//程序异常
        String APP_ANALYSIS_AD_ECPM = "analysis_ad_ecpm";
        String APP_PAY_START = "app_pay_start";//开始支付
        String APP_RECHARGE_PAY_START = "app_recharge_pay_start";//充值弹框发起支付
        String APP_PAY_FAILED = "app_pay_failed";//调起支付失败
        String APP_SHOW_BANNER_NOTICE = "app_show_banner_notice";//首页banner图片展示
        String APP_SHOW_BANNER_RANK = "app_show_banner_rank";//排行榜中间广告图片展示
        String APP_REGISTER_ACCOUNT = "app_register_account";//账号注册
        String APP_REALNAME_SWITCH = "app_realname_switch";
        String APP_REALNAME_OPEN = "app_realname_open";
        String APP_REALNAME_EXIT = "app_realname_exit";
        String APP_REALNAME_START = "app_realname_start";
        String APP_SHOW_BIND_PHONE = "app_show_bind_phone";
        String APP_CONTACT_SERVICE = "app_contact_service";//联系客服
        String APP_SHOW_CONFIRM_COIN_PAY = "app_coin_pay_confirm_show";//显示支付确认弹框
        String APP_SHOW_AGREEMENT_PRIVACY = "app_show_agreement_privacy";
        String APP_AGREEMENT_FIRST_AGREE = "app_agreement_first_agree";
        String APP_AGREEMENT_PRIVACY_CLICK_AGREE = "app_agreement_privacy_click_agree";
        String APP_AGREEMENT_PRIVACY_CLICK_REJECT = "app_agreement_privacy_click_reject";
        String APP_CLOSE_RETAIN = "app_close_retain";
        String APP_OPEN_ADV = "app_open_adv";
        String APP_UPDATE_SHOW = "app_update_show";//展示更新弹框
        String APP_UPDATE_START = "app_update_start";//开始下载更新包
        String APP_UPDATE_CANCEL = "app_update_cancel";//取消更新
        String APP_SHOW_RETAIN = "app_show_retain";
        String APP_CLICK_ROLL_MSG = "app_click_roll_msg";//跑马灯
        String APP_CLOSE_ROLL_MSG = "app_close_roll_msg";
        String APP_UPDATE_CLICK_SHOW_MSG = "app_update_click_show_msg";
        String APP_UPDATE_CLICK_START_CONSULT = "app_update_click_start_consult";//点击开始咨询
        String APP_CLICK_AGREE_AGREEMENT_PRIVACY = "app_click_agree_agreement_privacy";//同意协议隐私政策

    }

    public interface MenuType {
        String SHARE = "share",//分享
                MINIGAME = "minigame",//微游戏
                MY = "my", GIFT = "gift",
                ACTIVITY = "activity", RANK = "rank",
                ACMY = "acmy",
                MORE = "more",
                COMMUNITY = "community",//社区
                REDPACKET = "redpacket",//红包车
                SERVICES = "services";//客服中心
    }

    public interface PayType {
        String PAY_WEIXIN = "PAY_WEIXIN",//微信支付
                PAY_ALIPAY = "PAY_ALIPAY",//支付宝支付
                PAY_PC = "PAY_PC";//电脑版支付
    }

    public interface LoginType {
        String LOGIN_WEIXIN = "LOGIN_WEIXIN",//微信登录
                LOGIN_ONEKEY = "LOGIN_ONEKEY",//一键登录
                LOGIN_PHONE = "LOGIN_PHONE",//手机号登录
                LOGIN_PHONE_PWD = "LOGIN_PHONE_PWD",//手机号密码登录
                LOGIN_USER = "LOGIN_USER",//账号登录
                LOGIN_VISITOR = "LOGIN_VISITOR",//游客登录
                LOGIN_TOKEN = "LOGIN_TOKEN";//token登录
    }

    /**
     * These are int codes rather than strings, and each value from 1 to 4 is distinct.
     */
    public interface LogoutType {
        int
                SWITCH_ACCOUNT = 1,//切换账号
                NEED_RELOGIN = 2,//需要重新登录
                SCREEN_TIME = 3,//累计时长控制
                FROM_GAME = 4;//游戏退出
    }

    public interface ShareType {
        String QQ = "qq",
                WEIXIN = "weixin",
                WEIBO = "weibo";
    }

    /**
     * Both are compile-time constants that get inlined into any class reading them, so a change
     * takes effect only when those classes are rebuilt; VERSION_CODE is VERSION_NAME with the dots
     * removed.
     */
    public interface SDKVersionName {
        String VERSION_NAME = "3.1.2";
        int VERSION_CODE = 312;
    }

    public interface AgreementType {
        String AGREEMENT = "AGREEMENT",
                PRIVACY = "PRIVACY",
                CHILDREN = "CHILDREN",
                THREE_SHARE = "THREE_SHARE";
    }
}
