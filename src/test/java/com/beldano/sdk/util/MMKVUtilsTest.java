package com.beldano.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldano.sdk.bean.LoginResultBean;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.bridge.LoginState;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.callback.NorviTorListener;

@RunWith(RobolectricTestRunner.class)
public class MMKVUtilsTest {

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    private static LoginResultBean.DataBean user(String account, String token) {
        LoginResultBean.DataBean bean = new LoginResultBean.DataBean();
        bean.account = account;
        bean.show_account = "show" + account;
        bean.token = token;
        return bean;
    }

    private static List<String> accounts() {
        List<String> list = new ArrayList<>();
        for (LoginResultBean.DataBean bean : MMKVUtils.getUserInfoList()) list.add(bean.account);
        return list;
    }

    @Test
    public void savedAccountsKeepFiveMostRecentFirst() {
        for (String account : new String[]{"E", "D", "C", "B", "A"}) MMKVUtils.saveUserInfo(user(account, "t"));
        assertEquals("[A, B, C, D, E]", accounts().toString());
        MMKVUtils.saveUserInfo(user("F", "t"));
        assertEquals("[F, A, B, C, D]", accounts().toString());
        MMKVUtils.saveUserInfo(user("C", "t"));
        assertEquals("[C, F, A, B, D]", accounts().toString());
        MMKVUtils.deleteUserInfo("A");
        assertEquals("[C, F, B, D]", accounts().toString());
        assertEquals("C", MMKVUtils.getUserInfo("showC").account);
    }

    @Test
    public void logOutBlanksTheTokenButKeepsTheAccount() {
        LoginState.loggedIn = true;
        MMKVUtils.saveUserInfo(user("A", "token-a"));
        assertEquals("token-a", MMKVUtils.getUserInfo().token);
        MMKVUtils.logOut();
        assertNull(MMKVUtils.getUserInfo());
        assertEquals("A", MMKVUtils.getFirstUserInfo().account);
        LoginState.loggedIn = false;
    }

    @Test
    public void theCurrentUserCountsOnlyWhileLoggedInWithAToken() {
        MMKVUtils.saveUserInfo(user("A", "token-a"));
        assertNull(MMKVUtils.getUserInfo());
        assertEquals("", MMKVUtils.getToken());
        assertEquals("token-a", MMKVUtils.getLocalToken());
        LoginState.loggedIn = true;
        assertEquals("token-a", MMKVUtils.getToken());
        MMKVUtils.saveUserInfo(user("B", ""));
        assertNull("the most recent account has no token", MMKVUtils.getUserInfo());
        assertEquals("", MMKVUtils.getLocalToken());
        MMKVUtils.saveUserInfo(user("A", "token-a2"));
        assertEquals("re-saving replaces the stored bean", "token-a2", MMKVUtils.getUserInfo().token);
        assertEquals("[A, B]", accounts().toString());
        LoginState.loggedIn = false;
    }

    @Test
    public void savingFillsBlanksAndTellsTheGameOnlyWhenAsked() {
        List<String> told = new ArrayList<>();
        NorviTor.mListener = new NorviTorListener() {
            public void onUserInfo(LoginResultBean.DataBean userInfo, int type) { told.add(userInfo.account + " " + type); }
            public void onLogout(int type) { }
            public void onAuth(int isAdult, int sex, int age, String birthDate) { }
            public void onPrivacy(boolean agree) { }
        };
        MMKVUtils.saveUserInfo(new LoginResultBean.DataBean());
        LoginResultBean.DataBean saved = MMKVUtils.getFirstUserInfo();
        assertEquals("|||0|LOGIN_USER", saved.account + "|" + saved.show_account + "|" + saved.pwd + "|" + saved.is_cert + "|" + saved.type);
        assertNull("a blank shown name is never matched", MMKVUtils.getUserInfo(""));
        assertNull(MMKVUtils.getUserInfo("showA"));
        assertEquals("[]", told.toString());
        MMKVUtils.saveUserInfo(user("A", "t"), 1);
        assertEquals("[A 0]", told.toString());
        NorviTor.mListener = null;
    }

    @Test
    public void theActiveReportIsNeededUntilItIsDone() {
        assertTrue(MMKVUtils.isNeedActiveReport());
        MMKVUtils.setNotNeedActiveReport();
        assertFalse(MMKVUtils.isNeedActiveReport());
    }

    @Test
    public void deletingOrLoggingOutWithNothingToActOnChangesNothing() {
        MMKVUtils.logOut();
        MMKVUtils.deleteUserInfo("A");
        assertNull(MMKVUtils.getUserInfoList());
        MMKVUtils.saveUserInfo(user("A", "t"));
        MMKVUtils.deleteUserInfo("showA");
        assertEquals("deleting goes by account, not the shown name", "[A]", accounts().toString());
        MMKVUtils.deleteUserInfo("A");
        assertNull(MMKVUtils.getUserInfoList());
        assertNull(MMKVUtils.getFirstUserInfo());
        assertNull(MMKVUtils.getUserInfo("showA"));
    }
}
