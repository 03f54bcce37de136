/*
 * Runs Kits' input checks under plain Robolectric without an SDK start; only the application is
 * set. Each check returns whether the input passes and shows a toast when it does not, and answer
 * folds both into one string.
 */
package com.beldano.sdk.util;

import static org.junit.Assert.assertEquals;

import com.beldano.sdk.NorviTor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** the input checks the login screens rest on: each answer and the toast a refusal shows */
@RunWith(RobolectricTestRunner.class)
public class KitsTest {

    @Before
    public void setUp() {
        // The checks show toasts, so the application is set before any of them runs.
        NorviTor.mApplication = RuntimeEnvironment.getApplication();
    }

    /** "ok" when accepted without a toast, else the toast */
    private static String answer(boolean accepted) {
        String toast = ShadowToast.getTextOfLatestToast();
        // Reset so that the next check's toast is read on its own.
        ShadowToast.reset();
        // A true result that still showed a toast counts as refused; a false one with no toast
        // gives null.
        return accepted && toast == null ? "ok" : toast;
    }

    @Test
    public void checkPW() {
        assertEquals("请输入密码", answer(Kits.checkPW(null)));
        assertEquals("请输入密码", answer(Kits.checkPW("")));
        // 5 characters is too short, 6 passes and 21 is too long. Spaces, symbols and Chinese
        // count as characters: a b! (4) + 中文密码 (4) + abcdefghijkl (12) is 20 and passes.
        assertEquals("密码长度为6-20位", answer(Kits.checkPW("12345")));
        assertEquals("ok", answer(Kits.checkPW("123456")));
        assertEquals("ok", answer(Kits.checkPW("a b!中文密码abcdefghijkl")));
        assertEquals("密码长度为6-20位", answer(Kits.checkPW("123456789012345678901")));
    }

    @Test
    public void checkPhoneAndVerifyCode() {
        assertEquals("请输入手机号", answer(Kits.checkPhone(null)));
        assertEquals("请输入手机号", answer(Kits.checkPhone("")));
        assertEquals("ok", answer(Kits.checkPhone("13800138000")));
        assertEquals("ok", answer(Kits.checkPhone("19912345678")));
        // The accepted numbers are 11 digits starting with 13 and 19. The bad list refuses a
        // second digit of 2 or 0, 10 or 12 digits, a letter, a leading space and a +86 prefix.
        for (String bad : new String[]{"12800138000", "10800138000", "1380013800", "138001380001", "1380013800a", " 13800138000", "+8613800138000"})
            assertEquals(bad, "请输入正确的手机号", answer(Kits.checkPhone(bad)));
        assertEquals("请输入验证码", answer(Kits.checkVerifyCode(null)));
        assertEquals("请输入验证码", answer(Kits.checkVerifyCode("")));
        // A code with a leading zero passes, so it is checked as text.
        assertEquals("ok", answer(Kits.checkVerifyCode("042315")));
    }

    @Test
    public void checkAccountAlias() {
        assertEquals("请输入账号别名", answer(Kits.checkAccountAlias(null)));
        assertEquals("请输入账号别名", answer(Kits.checkAccountAlias("")));
        assertEquals("ok", answer(Kits.checkAccountAlias("ab_1")));
        // 4 to 20 letters, digits or underscores. ab_1 (4) and the 20-character alias pass; abc
        // (3), 21 characters, a hyphen, a space and Chinese fail.
        assertEquals("ok", answer(Kits.checkAccountAlias("A1234567890123456789")));
        for (String bad : new String[]{"abc", "A12345678901234567890", "ab-cd", "ab cd", "玩家一号"})
            assertEquals(bad, "账号别名为4-20位字母、数字或下划线", answer(Kits.checkAccountAlias(bad)));
    }
}
