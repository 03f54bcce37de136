/*
 * Runs each login path end to end: init, the login list or the saved-account screen, then visitor,
 * account, register, phone, WeChat or saved-account login. Bad input is checked through toasts,
 * and success through loggedIn: the number of login events in told, the saved user, the float
 * ball, notices, and no login dialog left open. The @Before step resets statics and the click
 * timer, so each test starts as on a fresh launch. Later tests cover switch account, a 401 and an
 * H5 login failure, token refresh, password reset and login-type filtering.
 */
package app.dialog;

import static com.beldano.sdk.util.ResourceUtil.getString;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import app.api.SdkFacade;
import app.base.BaseDialog;
import app.bridge.H5JsBridge;
import app.bridge.LoginState;
import app.bridge.SdkInitializer;
import app.http.BaseResult;
import app.http.QueryCallback;
import app.page.DialogManager;
import app.wechat.WeChatHelper;
import support.SdkTest;

/** The login jobs, each from NorviTor.init through the SDK's screens against the backend stand-in. */
public class LoginJobsTest extends SdkTest {

    /**
     * Each dialog is dismissed and the list emptied so no screen from an earlier test is found.
     */
    @Before
    public void freshStart() throws ReflectiveOperationException {
        // the statics a new start of the game would find
        LoginState.loggedIn = false;
        // Clearing noticeFetched lets loggedIn wait for it to turn true.
        RoleInfo.noticeFetched = false;
        FloatBallHelper.get().floatBall = null;
        for (BaseDialog d : DialogManager.getDialogs()) d.dismiss();
        DialogManager.getDialogs().clear();
        // ClickUtils keeps the last click time in a private static; zeroing it by reflection means
        // this test's first click is not measured against a click from an earlier test.
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // With privacyModal off, init goes on to the login screens without the
        // PrivacyAgreementDialog that BindReminderTest waits for.
        backend.privacyModal = false;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the string exactly; the
     * first match ends the search.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Runs pending work before the lookup so rows added or removed by the last action are counted.
     */
    private RecyclerView list(BaseDialog d) {
        idle(0);
        return view(d, "recyclerView");
    }

    /** taps the list row showing this text (or the view of that id in it) */
    private void clickRow(BaseDialog d, String text, String id) {
        RecyclerView list = list(d);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!hasText(row, text)) continue;
            // With an id, the tap goes to that view inside the row, e.g. the delete icon; only
            // rows currently attached to the RecyclerView are searched.
            tap(id == null ? row : row.findViewById(ResourceUtil.getId(activity, id)));
            return;
        }
        throw new AssertionError("no row " + text);
    }

    private String text(BaseDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** the login list, agreement ticked */
    private BaseDialog loginDialog() {
        BaseDialog d = waitForDialog(LoginDialog.class);
        // Ticks the agreement box; until it is ticked, login rows only toast the read-and-agree
        // hint, as visitorLogin checks.
        click(d, "iv_select");
        return d;
    }

    /** from the saved-account screen (after a logout) to the login list's second page */
    private BaseDialog moreLoginTypes() {
        click(waitForDialog(FastLoginDialog.class), "tv_other_login");
        BaseDialog d = loginDialog();
        click(d, "tv_more_login_type");
        return d;
    }

    /**
     * Waits until told holds exactly logins login events, so a test logging in a second time
     * passes 2; the latest event and the saved user must name the account.
     */
    private void loggedIn(String account, int logins) {
        waitFor("game told", () -> told.stream().filter(s -> s.startsWith("login ")).count() == logins);
        assertEquals("login " + account, told.get(told.size() - 1));
        assertEquals(account, MMKVUtils.getUserInfo().account);
        // post-login work: SDK started, float ball shown, version check → notices under way, login screens closed
        assertTrue(SdkFacade.initialized);
        // The ball must exist and be visible; a logout keeps it but sets it GONE, as the
        // switch-account test checks.
        waitFor("float ball", () -> FloatBallHelper.get().floatBall != null && FloatBallHelper.get().floatBall.getVisibility() == View.VISIBLE);
        waitFor("notices", () -> RoleInfo.noticeFetched);
        // SdkInitializer is in this list because here it is the phone-login form.
        for (Class<?> c : Arrays.asList(LoginDialog.class, FastLoginDialog.class, AccountLoginDialog.class, AccountRegisterDialog.class, SdkInitializer.class, BindPhoneDialog.class))
            assertNull(c.getSimpleName(), dialog(c));
    }

    /**
     * Logs in a fresh visitor and returns the saved user, whose account and new_user_pwd later
     * steps use to log in again.
     */
    private LoginResultBean.DataBean visitor() {
        init();
        clickRow(loginDialog(), getString("aw_fast_game"), null);
        waitFor("visitor login", () -> LoginState.loggedIn);
        return MMKVUtils.getUserInfo();
    }

    /**
     * Sending is asynchronous, so this waits until the backend has recorded a code for the number.
     */
    private String sms(String phone) {
        waitFor("SMS code", () -> backend.smsCodes.containsKey(phone));
        return backend.smsCodes.get(phone);
    }

    /**
     * The first tap without the agreement only toasts; after ticking, the same row logs in as
     * account 10000001 with type LOGIN_VISITOR, and the RoleInfo dialog follows.
     */
    @Test
    public void visitorLogin() {
        init();
        BaseDialog d = waitForDialog(LoginDialog.class);
        clickRow(d, getString("aw_fast_game"), null);
        assertEquals(getString("aw_read_agree_agreement"), lastToast());
        click(d, "iv_select");
        clickRow(d, getString("aw_fast_game"), null);
        loggedIn("10000001", 1);
        assertEquals("LOGIN_VISITOR", MMKVUtils.getUserInfo().type);
        waitForDialog(RoleInfo.class);
    }

    /**
     * An empty account and a five-character password are rejected before any request; only the
     * wrong password reaches the backend. This is login number 2 because visitor() made the first,
     * and pwd then holds the MD5 of the password.
     */
    @Test
    public void accountLogin() {
        LoginResultBean.DataBean user = visitor();
        NorviTor.logout();
        clickRow(moreLoginTypes(), getString("aw_account_login"), null);
        BaseDialog d = waitForDialog(AccountLoginDialog.class);
        click(d, "tv_login");
        assertEquals(getString("aw_please_input_account"), lastToast());
        type(d, "et_account", user.account);
        type(d, "et_pw", "12345");
        click(d, "tv_login");
        assertEquals("密码长度为6-20位", lastToast());
        type(d, "et_pw", "wrong-pw");
        click(d, "tv_login");
        waitFor("wrong password", () -> "账号或密码错误".equals(lastToast()));
        assertFalse(LoginState.loggedIn);
        type(d, "et_pw", user.new_user_pwd);
        click(d, "tv_login");
        loggedIn(user.account, 2);
        assertEquals(MD5Util.md5Encode(user.new_user_pwd), MMKVUtils.getUserInfo().pwd);
    }

    /** from the login list's second page through the account login form to the register form */
    private BaseDialog registerForm(BaseDialog list) {
        clickRow(list, getString("aw_account_login"), null);
        click(waitForDialog(AccountLoginDialog.class), "tv_register");
        return waitForDialog(AccountRegisterDialog.class);
    }

    /**
     * 'abc' fails the length rule before any request; 'player01' registers and logs in with that
     * name as show_account. After a switch-account logout, the backend refuses the same name and
     * the register form stays open.
     */
    @Test
    public void accountRegister() {
        init();
        BaseDialog list = loginDialog();
        click(list, "tv_more_login_type");
        BaseDialog d = registerForm(list);
        type(d, "et_account", "abc");
        type(d, "et_pw", "secret1");
        click(d, "tv_register");
        assertEquals(getString("aw_account_lenght_hint"), lastToast());
        type(d, "et_account", "player01");
        click(d, "tv_register");
        loggedIn("10000001", 1);
        assertEquals("player01", MMKVUtils.getUserInfo().show_account);

        SdkFacade.logout(Constants.LogoutType.SWITCH_ACCOUNT);
        d = registerForm(moreLoginTypes());
        type(d, "et_account", "player01");
        type(d, "et_pw", "secret2");
        click(d, "tv_register");
        waitFor("taken account", () -> "账号已存在".equals(lastToast()));
        assertFalse(LoginState.loggedIn);
        assertNotNull(dialog(AccountRegisterDialog.class));
    }

    /** accounts saved on earlier starts, shown as "show-" + account; the last is the newest */
    private static void saveAccounts(String... names) {
        for (String name : names) {
            // Each saved bean has only account and show_account; the order of saving sets the
            // order on the saved-account screen.
            LoginResultBean.DataBean bean = new LoginResultBean.DataBean();
            bean.account = name;
            bean.show_account = "show-" + name;
            MMKVUtils.saveUserInfo(bean);
        }
    }

    /**
     * Six accounts end up saved, but the dropdown lists five, newest first: the visitor at the top
     * and u2 at the bottom, so the oldest, u1, is not shown.
     */
    @Test
    public void savedAccounts() {
        saveAccounts("u1", "u2", "u3", "u4", "u5");
        init();
        BaseDialog fast = waitForDialog(FastLoginDialog.class);
        assertEquals("show-u5", text(fast, "tv_account"));
        click(fast, "tv_other_login");
        clickRow(loginDialog(), getString("aw_fast_game"), null);
        waitFor("visitor login", () -> LoginState.loggedIn);
        LoginResultBean.DataBean visitor = MMKVUtils.getUserInfo();

        NorviTor.logout();
        fast = waitForDialog(FastLoginDialog.class);
        assertEquals(visitor.show_account, text(fast, "tv_account"));
        click(fast, "rl_tag");
        RecyclerView rows = list(fast);
        assertEquals(5, rows.getChildCount());
        assertTrue(hasText(rows.getChildAt(0), visitor.show_account));
        assertTrue(hasText(rows.getChildAt(4), "show-u2"));
        // Deleting through a row's iv_delete icon also removes the stored user: getUserInfo with
        // the shown name then returns null.
        clickRow(fast, "show-u4", "iv_delete");
        assertEquals(4, list(fast).getChildCount());
        assertNull(MMKVUtils.getUserInfo("show-u4"));
        // Picking a row makes it the shown account; the agreement must still be ticked before
        // tv_login logs in.
        clickRow(fast, "show-u2", null);
        assertEquals("show-u2", text(fast, "tv_account"));
        click(fast, "rl_tag");
        clickRow(fast, visitor.show_account, null);
        click(fast, "tv_login");
        assertEquals(getString("aw_read_agree_agreement"), lastToast());
        click(fast, "iv_select");
        click(fast, "tv_login");
        loggedIn(visitor.account, 2);
    }

    /**
     * If the shown account is deleted from storage after the screen opens, tv_login toasts that it
     * does not exist and drops its row, leaving two of the three.
     */
    @Test
    public void loginWithAShownAccountGoneFromStorageDropsItsRow() {
        saveAccounts("u1", "u2", "u3");
        init();
        BaseDialog fast = waitForDialog(FastLoginDialog.class);
        click(fast, "rl_tag");
        MMKVUtils.deleteUserInfo("u3"); // the shown account, removed from storage elsewhere
        click(fast, "iv_select");
        click(fast, "tv_login");
        assertEquals(getString("aw_account_no_exist"), lastToast());
        assertEquals(2, list(fast).getChildCount());
        assertFalse(hasText(list(fast), "show-u3"));
    }

    @Test
    public void phoneLogin() {
        init();
        clickRow(loginDialog(), getString("aw_phone_number_login"), null);
        BaseDialog d = waitForDialog(SdkInitializer.class);
        type(d, "et_phone", "12345");
        click(d, "tv_send");
        assertEquals("请输入正确的手机号", lastToast());
        type(d, "et_phone", "13800138000");
        click(d, "tv_send");
        String code = sms("13800138000");
        click(d, "tv_login");
        assertEquals("请输入验证码", lastToast());
        // The wrong code is chosen to differ from the real one, e.g. '111111' when the real code
        // is '000000', so the backend rejects it.
        type(d, "et_verify", code.equals("000000") ? "111111" : "000000");
        click(d, "tv_login");
        waitFor("wrong code", () -> "验证码错误".equals(lastToast()));
        type(d, "et_verify", code);
        click(d, "tv_login");
        loggedIn("10000001", 1);
        assertEquals("LOGIN_PHONE", MMKVUtils.getUserInfo().type);
    }

    /** WeChat's part: its answer to the auth request, handed to the SDK's handler */
    private static void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode keeps its default of 0, the value the bind test sets for a granted
        // authorisation.
        resp.code = code;
        WeChatHelper.onResp(resp);
    }

    /**
     * With wxBindPhone set, a first WeChat login is not finished until a phone is bound: the form
     * shows the first-bind hint and LoginState stays logged out until tv_bind succeeds.
     */
    @Test
    public void weChatLoginAndBindPhone() {
        backend.wxBindPhone = true;
        init();
        clickRow(loginDialog(), getString("aw_wx_login"), null);
        waitFor("WeChat app id", () -> WeChatHelper.api != null);
        assertEquals(backend.wxAppId, Constants.WX_APP_ID);
        weChatAnswers("auth-code-1");
        BaseDialog d = waitForDialog(BindPhoneDialog.class);
        assertEquals(getString("aw_first_bind_phone_hint"), text(d, "tv_hint"));
        assertFalse(LoginState.loggedIn);
        type(d, "et_phone", "13900139000");
        click(d, "tv_send");
        type(d, "et_verify", sms("13900139000"));
        click(d, "tv_bind");
        loggedIn("10000001", 1);
        assertEquals("LOGIN_WEIXIN", MMKVUtils.getUserInfo().type);

        // the same WeChat user again: the code logs straight in
        NorviTor.logout();
        click(waitForDialog(FastLoginDialog.class), "tv_other_login");
        clickRow(loginDialog(), getString("aw_wx_login"), null);
        weChatAnswers("auth-code-1");
        loggedIn("10000001", 2);
    }

    /**
     * Logs in again from the saved-account screen with the agreement ticked and returns that
     * screen.
     */
    private BaseDialog fastLoginAgain() {
        BaseDialog fast = waitForDialog(FastLoginDialog.class);
        click(fast, "iv_select");
        click(fast, "tv_login");
        waitFor("login again", () -> LoginState.loggedIn);
        return fast;
    }

    /**
     * A confirmed switch account logs out with type 1, clears the current user and the first saved
     * user's token but keeps its account, and hides the float ball. A request with the old token
     * logs out with type 2. H5 loginFailure toasts that the login is lost and leaves 'logout 2' as
     * the latest event.
     */
    @Test
    public void switchAccountAnd401AndH5LoginFailureEndTheSession() {
        LoginResultBean.DataBean user = visitor();
        new H5JsBridge(activity).changeLogin();
        click(waitForDialog(SwitchAccountDialog.class), "tv_confirm");
        assertEquals("logout 1", told.get(told.size() - 1));
        assertNull(MMKVUtils.getUserInfo());
        assertEquals("", MMKVUtils.getFirstUserInfo().token);
        assertEquals(user.account, MMKVUtils.getFirstUserInfo().account);
        assertEquals(View.GONE, FloatBallHelper.get().floatBall.getVisibility());

        // the backend dropped that token: a call with it answers 401, which ends the new session too
        fastLoginAgain();
        // The token from before the switch is no longer accepted, so this call answers 401
        // although a new session is active.
        SdkFacade.refreshToken(user.token, new QueryCallback<>());
        waitFor("401", () -> "logout 2".equals(told.get(told.size() - 1)));
        assertNull(MMKVUtils.getUserInfo());

        fastLoginAgain();
        new H5JsBridge(activity).loginFailure();
        idle(0);
        assertEquals(getString("aw_login_lose"), lastToast());
        assertEquals("logout 2", told.get(told.size() - 1));
        assertFalse(LoginState.loggedIn);
        assertNull(MMKVUtils.getUserInfo());
        waitForDialog(FastLoginDialog.class);
    }

    /** keeps what a listener was handed */
    static class Answer<T> extends QueryCallback<T> {
        /**
         * The calls are asynchronous; tests poll this list's size to know an answer has come.
         */
        final ArrayList<T> results = new ArrayList<>();

        @Override
        public void onResult(T result) {
            results.add(result);
        }
    }

    /**
     * A ten-digit number fails the phone check at once with a toast and no callback; the
     * eleven-digit one gets one result. The reset returns the MD5 of the new password in pwd, and
     * refresh returns the same account with a token other than the current one.
     */
    @Test
    public void refreshTokenAndResetPassword() {
        init();
        clickRow(loginDialog(), getString("aw_phone_number_login"), null);
        BaseDialog d = waitForDialog(SdkInitializer.class);
        type(d, "et_phone", "13700137000");
        click(d, "tv_send");
        type(d, "et_verify", sms("13700137000"));
        click(d, "tv_login");
        waitFor("phone login", () -> LoginState.loggedIn);

        Answer<BaseResult> sent = new Answer<>();
        SdkFacade.sendFindPwdVerifyCode(activity, false, "1370013700", "forget", sent);
        assertEquals("请输入正确的手机号", lastToast());
        SdkFacade.sendFindPwdVerifyCode(activity, false, "13700137000", "forget", sent);
        waitFor("code sent", () -> sent.results.size() == 1);
        Answer<LoginResultBean> reset = new Answer<>();
        SdkFacade.resetPassword(activity, false, "13700137000", "newpass1", sms("13700137000"), reset);
        waitFor("password reset", () -> !reset.results.isEmpty());
        assertEquals(MD5Util.md5Encode("newpass1"), reset.results.get(0).data.pwd);

        String token = MMKVUtils.getToken();
        Answer<LoginResultBean> refreshed = new Answer<>();
        SdkFacade.refreshToken(token, refreshed);
        waitFor("refresh", () -> !refreshed.results.isEmpty());
        assertEquals("10000001", refreshed.results.get(0).data.account);
        assertNotEquals(token, refreshed.results.get(0).data.token);
    }

    /**
     * filterLoginType edits the list in place and returns it: unknown types, the empty string and
     * lower-case 'login_user' are removed, the four known ones keep their order, and a list with
     * none of them comes back empty.
     */
    @Test
    public void filterLoginTypeKeepsTheFourKnownTypesInOrder() {
        ArrayList<String> types = new ArrayList<>(Arrays.asList("LOGIN_QQ", "LOGIN_PHONE", "LOGIN_USER", "", "LOGIN_VISITOR", "login_user", "LOGIN_WEIXIN", "LOGIN_ONEKEY"));
        assertSame(types, new LoginDialog().filterLoginType(types));
        assertEquals(Arrays.asList("LOGIN_PHONE", "LOGIN_USER", "LOGIN_VISITOR", "LOGIN_WEIXIN"), types);
        assertEquals(new ArrayList<>(), new LoginDialog().filterLoginType(new ArrayList<>(Arrays.asList("LOGIN_QQ"))));
    }
}
