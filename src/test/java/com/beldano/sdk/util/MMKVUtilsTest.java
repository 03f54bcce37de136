package com.beldano.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
}
