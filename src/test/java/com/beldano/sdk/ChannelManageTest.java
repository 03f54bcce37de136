/*
 * Drives ChannelManage for each channel type against the toutiao, tencent and baidu SDK classes,
 * whose static fields and lists record each call. A test sets the package's meta-data, logs a new
 * visitor in, pauses and resumes, then reads what was recorded. freshProcess clears the statics
 * that ChannelManage and these classes keep between tests. The last test sets ChannelManage's
 * fields directly to check sampling by the account's last two digits.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;

import com.baidu.mobads.action.BaiduAction;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.MMKVUtils;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import org.junit.Before;
import org.junit.Test;

import app.bridge.EventDataStore;
import app.bridge.LoginState;
import support.SdkTest;

/** Channel attribution: the SDK named by AW_SDK_CHANNEL_TYPE is started and told of activation, login, register, purchase, resume and pause. */
public class ChannelManageTest extends SdkTest {

    @Before
    public void freshProcess() {
        // SDK statics carry over from the class's earlier tests
        ChannelManage.isInit = ChannelManage.TENCENT_IS_ACTIVATE = ChannelManage.IS_REPORT_REG = false;
        // Pay reports start on, so purchases go out unless a login turns them off.
        ChannelManage.IS_REPORT_PAY = true;
        resetStart();
        AppLog.initConfig = null;
        AppLog.calls.clear();
        GameReportHelper.events.clear();
        GDTAction.userActionSetId = null;
        GDTAction.actions.clear();
        ActionUtils.events.clear();
        BaiduAction.userActionSetId = 0;
        BaiduAction.actions.clear();
        BaiduAction.permissionResults.clear();
    }

    /** a new visitor logs in on a package of this channel type; the game then pauses and resumes */
    private String start(String type) {
        setMetaData("AW_SDK_CHANNEL_TYPE", type);
        setMetaData("AW_CHANNEL_APP_ID", "4321");
        setMetaData("AW_CHANNEL_ID", "ch7");
        setMetaData("AW_USER_ACTION_SET_ID", "set9");
        // With reporting off, the events stay in EventDataStore for tencentInFen to read.
        backend.reportEvents = false; // the saved events stay to be read
        loginAsVisitor();
        idle(1500); // the activation report waits a second
        NorviTor.onPause();
        NorviTor.onResume();
        return MMKVUtils.getUserInfo().account;
    }

    private static PayData paid(String amount) {
        PayData d = new PayData();
        d.amount = amount;
        d.amount_unit = "CNY";
        d.goodsName = "元宝";
        d.goodsId = "gem";
        d.goodsNum = 1;
        d.setPayType("wechat");
        // The order is saved before reporting. The report uses the saved order and then forgets
        // it, so toutiao's second call sends nothing.
        MMKVUtils.savePayIndent(d);
        ChannelManage.payChannelReport(d);
        return d;
    }

    @Test
    public void toutiao() {
        start("toutiao");
        // toutiao's init gets the app id and channel id from meta-data, and the pause and resume
        // are forwarded.
        assertEquals("[init [4321, ch7], onPause, onResume]", AppLog.calls.toString());
        // A new visitor counts as both a login and a register.
        assertEquals("[onEventLogin [LOGIN_VISITOR, true], onEventRegister [LOGIN_VISITOR, true]]", GameReportHelper.events.toString());
        ChannelManage.payChannelReport(paid("6")); // the order was reported and forgotten: once only
        // The third event is the purchase, reported with ¥ in place of the CNY unit and amount 6.
        assertEquals("onEventPurchase [null, 元宝, gem, 1, wechat, ¥, true, 6]", GameReportHelper.events.get(2));
        assertEquals(3, GameReportHelper.events.size());
    }

    @Test
    public void tencentInFen() {
        String account = start("tencent");
        // For tencent, the action set id, app id and channel id land in GDTAction's set id, secret
        // key and channel id.
        assertEquals("set9 4321 ch7", GDTAction.userActionSetId + " " + GDTAction.appSecretKey + " " + GDTAction.channelId);
        assertEquals("[START_APP, START_APP]", GDTAction.actions.toString()); // activation, then the resume
        assertEquals(account, GDTAction.userUniqueId);
        paid("6");
        paid("0.5"); // under 100 fen: sent as 100 times that, and the order saved as a failed amount
        // 6 yuan is sent as 600 fen. 0.5 yuan is 50 fen, under 100, so 50 × 100 = 5000 is sent.
        assertEquals("[onLogin [LOGIN_VISITOR, true], onRegister [LOGIN_VISITOR, true], onPurchase [null, 元宝, gem, 1, wechat, CNY, 600, true], "
                + "onPurchase [null, 元宝, gem, 1, wechat, CNY, 5000, true]]", ActionUtils.events.toString());
        // Gathers the data of every saved failure event; only the 0.5 order may appear.
        String failed = "";
        for (com.beldano.sdk.bean.EventData d : EventDataStore.loadEvents())
            for (com.beldano.sdk.bean.EventData.EventsBean e : d.events) if (e.event.equals("app_channel_amount_report_failed")) failed += e.properties.get("data");
        assertTrue(failed, failed.contains("\"amount\":\"0.5\"") && !failed.contains("\"amount\":\"6\""));
    }

    @Test
    public void baidu() {
        start("baidu");
        // For baidu the app id becomes the set id and the action set id the secret key, with
        // activate interval 7 and privacy status 1.
        assertEquals("4321 set9 7 1", BaiduAction.userActionSetId + " " + BaiduAction.appSecretKey + " " + BaiduAction.activateInterval + " " + BaiduAction.privacyStatus);
        // The READ_PHONE_STATE result is passed on with request code 1024 and result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        assertEquals("[1024 [android.permission.READ_PHONE_STATE] [0]]", BaiduAction.permissionResults.toString());
        paid("12.99");
        // 12.99 yuan is sent as 1299 fen; here the visitor's start shows only as REGISTER.
        assertEquals("[REGISTER, PURCHASE {\"purchase_money\":1299}]", BaiduAction.actions.toString());
    }

    @Test
    public void otherTypesAndZeroDoNothing() {
        start("kuaishou");
        paid("6");
        // With type "0", init, activation, resume, login and pay are all called again and none
        // reaches a channel. The kuaishou start before it recorded nothing either.
        setMetaData("AW_SDK_CHANNEL_TYPE", "0");
        app.bridge.SdkInitializer.init();
        ChannelManage.initTouTiao();
        ChannelManage.activateReport();
        NorviTor.onResume();
        ChannelManage.loginChannelReport("LOGIN_USER");
        paid("6");
        assertFalse(ChannelManage.isInit);
        assertTrue(AppLog.calls.isEmpty() && GameReportHelper.events.isEmpty() && GDTAction.actions.isEmpty() && GDTAction.userActionSetId == null
                && ActionUtils.events.isEmpty() && BaiduAction.actions.isEmpty() && BaiduAction.userActionSetId == 0);
    }

    private static void loginAs(String account, long daysAgo) {
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.account = account;
        user.token = "t";
        // The registration time is daysAgo days plus one minute back, so 10 means just over 10
        // days.
        user.new_game_user_regtime = System.currentTimeMillis() / 1000 - daysAgo * 86400 - 60;
        LoginState.loggedIn = true;
        MMKVUtils.saveUserInfo(user);
        ChannelManage.loginChannelReport("LOGIN_USER");
        ChannelManage.registerChannelReport("LOGIN_USER");
    }

    /** the account's last two digits against the register / pay proportions; pay reports stop past the return period */
    @Test
    public void loginDecidesWhichRegisterAndPayReportsGoOut() {
        NorviTor.mApplication = activity.getApplication();
        ChannelManage.channelType = "toutiao";
        ChannelManage.isInit = true;
        Constants.REG_REPORT_PROPORTION = 30;
        Constants.PAY_REPORT_PROPORTION = 50;
        Constants.SINCE_RETURN_PERIOD = 10;
        // Last digits 12 are under the register proportion 30, so only the login goes out. 37 is
        // not under it, so its register goes out too.
        loginAs("10000012", 10);
        loginAs("10000037", 10);
        assertEquals("[onEventLogin [LOGIN_USER, true], onEventLogin [LOGIN_USER, true], onEventRegister [LOGIN_USER, true]]", GameReportHelper.events.toString());
        assertTrue(ChannelManage.IS_REPORT_PAY); // 10 days is not past a 10-day period
        loginAs("10000060", 11);
        assertTrue(ChannelManage.IS_REPORT_PAY); // 60 is not under the pay proportion
        loginAs("10000049", 11);
        // 49 is under the pay proportion 50 and 11 days is past the 10-day period, so pay reports
        // stop and the purchase below sends nothing.
        assertFalse(ChannelManage.IS_REPORT_PAY);
        GameReportHelper.events.clear();
        paid("6");
        assertTrue(GameReportHelper.events.isEmpty());
        // 0 days is inside the period, so pay reports come back on.
        loginAs("10000049", 0);
        assertTrue("recomputed for the next login", ChannelManage.IS_REPORT_PAY);
        Constants.REG_REPORT_PROPORTION = 0;
        // With proportion 0 no account is under it, so 01 registers.
        loginAs("10000001", 0);
        assertEquals("onEventRegister [LOGIN_USER, true]", GameReportHelper.events.get(GameReportHelper.events.size() - 1));
        GameReportHelper.events.clear();
        loginAs("player", 0); // no digits at the end: sampled as 0, the login still goes out
        assertEquals("[onEventLogin [LOGIN_USER, true], onEventRegister [LOGIN_USER, true]]", GameReportHelper.events.toString());
    }
}
