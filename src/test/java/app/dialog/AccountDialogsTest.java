/*
 * Drives the account dialogs a logged-in visitor can open: alias, password change, phone binding,
 * WeChat bind and share, customer service, the ID info sheet, exit and the retain-gift step. Each
 * test calls an H5JsBridge or NorviTor entry point, waits for the dialog class to appear, then
 * types into its fields and clicks its buttons by resource id name. Results are checked through
 * the last toast, the user record saved in MMKVUtils, the events collected in told, or the Intent,
 * clipboard and process state that Robolectric records. The @Before step logs in and builds a
 * fresh bridge, so no test depends on another's order.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import app.base.BaseDialog;
import app.bridge.H5JsBridge;
import app.bridge.LoginState;
import app.wechat.WeChatHelper;
import support.SdkTest;

/** the account jobs after a visitor login, started from the H5 page's bridge or NorviTor (statics reset per test) */
public class AccountDialogsTest extends SdkTest {

    /**
     * Bridge bound to the test activity, rebuilt before each test so every test calls the same
     * methods the H5 page would call.
     */
    private H5JsBridge h5;

    /**
     * resetStart runs first; the notice flag, WeChat app id and WeChat api are set before
     * loginAsVisitor, so the login already runs with them in that state.
     */
    @Before
    public void loggedIn() {
        resetStart();
        RoleInfo.noticeFetched = true; // notices already seen: no banners after login
        // With an empty app id, the bind test later sees WeChatHelper.api become non-null and
        // Constants.WX_APP_ID take the backend's value, so the id comes from the backend during
        // the test.
        Constants.WX_APP_ID = "";
        WeChatHelper.api = null;
        loginAsVisitor();
        h5 = new H5JsBridge(activity);
        // Runs half a second of queued work after the login before any test opens a dialog.
        idle(500);
    }

    /**
     * Reads the text of the TextView with that id name in the dialog; the cast fails with
     * ClassCastException if the id names another view type.
     */
    private String text(BaseDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /**
     * Looks up a string resource by name, so assertions compare against the same text the SDK
     * shows.
     */
    private String str(String name) {
        return ResourceUtil.getString(name);
    }

    /**
     * 'ab!' breaks the alias rule on both length and characters, so the dialog toasts the rule and
     * stays open; a valid alias becomes the user's show_account and the dialog closes.
     */
    @Test
    public void accountAliasIsCheckedSentAndSaved() {
        h5.setAccountAlias();
        BaseDialog d = waitForDialog(AccountAliasDialog.class);
        assertTrue(text(d, "tv_account").endsWith(MMKVUtils.getUserInfo().show_account));
        type(d, "et_account_alias", "ab!");
        click(d, "tv_alter");
        // The rule toast is awaited by running a second of queued work, not by polling.
        idle(1000);
        assertEquals("账号别名为4-20位字母、数字或下划线", lastToast());
        assertTrue(d.isShowing());
        type(d, "et_account_alias", "hero_2024");
        click(d, "tv_alter");
        // The save finishes asynchronously, so the test polls the stored user instead of asserting
        // right after the click.
        waitFor("alias saved", () -> "hero_2024".equals(MMKVUtils.getUserInfo().show_account));
        assertEquals(str("aw_account_alias_set_success"), lastToast());
        assertFalse(d.isShowing());
    }

    @Test
    public void changePasswordChecksBothNewOnesAndSavesTheNewOne() {
        // The visitor's plain password sits in new_user_pwd, while pwd holds its MD5 hash, as the
        // assertions below compare.
        String old = MMKVUtils.getUserInfo().new_user_pwd;
        h5.changePassword();
        BaseDialog d = waitForDialog(ChangePasswordDialog.class);
        type(d, "et_old_pw", "wrong123");
        type(d, "et_new_pw", "newpass88");
        type(d, "et_again_pw", "newpass89");
        click(d, "tv_confirm");
        // No waiting here: the mismatch is caught on the click itself, before any request.
        assertEquals(str("aw_pw_not_same"), lastToast());
        type(d, "et_again_pw", "newpass88");
        click(d, "tv_confirm");
        waitFor("wrong old password", () -> "原密码错误".equals(lastToast()));
        // The wrong old password leaves the stored hash untouched.
        assertEquals(MD5Util.md5Encode(old), MMKVUtils.getUserInfo().pwd);
        type(d, "et_old_pw", old);
        click(d, "tv_confirm");
        waitFor("changed", () -> str("aw_change_pw_success").equals(lastToast()));
        assertEquals(MD5Util.md5Encode("newpass88"), MMKVUtils.getUserInfo().pwd);
        assertFalse(d.isShowing());
    }

    @Test
    public void bindPhoneSendsCodeWithCountdownBindsAndA401ClosesIt() {
        h5.bindPhone();
        BaseDialog d = waitForDialog(BindPhoneDialog.class);
        type(d, "et_phone", "13912345678");
        click(d, "tv_send");
        waitFor("code sent", () -> str("aw_verify_is_send").equals(lastToast()));
        idle(1000);
        assertFalse(view(d, "tv_send").isEnabled());
        // After one second the send button is disabled and shows a countdown of 5, one digit and
        // 's', e.g. '59s'.
        assertTrue(text(d, "tv_send").matches("5\\ds"));
        // The code the backend generated for this number is read from its smsCodes map.
        type(d, "et_verify", backend.smsCodes.get("13912345678"));
        click(d, "tv_bind");
        waitFor("bound", () -> !d.isShowing());
        assertEquals(str("aw_bind_success"), lastToast());
        assertEquals(1, MMKVUtils.getUserInfo().is_bind_mobile);
        // With is_bind_mobile now 1, a second bind request only toasts that the phone is bound.
        h5.bindPhone();
        waitFor("already bound", () -> str("aw_phone_is_bind").equals(lastToast()));

        // the session ends while the form is open: 401 closes it (and logs out)
        new BindPhoneDialog().showBindDialog();
        // The dialog is opened directly because the bridge now refuses once the phone is bound.
        BaseDialog again = waitForDialog(BindPhoneDialog.class);
        com.beldano.sdk.bean.LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        // Overwriting the stored token makes the next request go out with a token the backend does
        // not know.
        user.token = "expired";
        MMKVUtils.saveUserInfo(user);
        type(again, "et_phone", "13912345679");
        click(again, "tv_send");
        waitFor("closed on 401", () -> !again.isShowing());
        assertTrue(wasTold("logout"));
    }

    @Test
    public void weChatBindTellsTheGameAndSharesGoToWeChat() {
        // Registering a package named com.tencent.mm with a signature in Robolectric's package
        // manager makes the WeChat client look installed.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0badc0de")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        // The bind listener records what it is handed in told, so success shows as 'wx ' plus that
        // info.
        NorviTor.bindWeChatListener = info -> told.add("wx " + info);
        h5.bindWX();
        waitFor("app id fetched", () -> WeChatHelper.api != null);
        assertEquals(backend.wxAppId, Constants.WX_APP_ID);
        // WeChat answers the authorisation
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks the authorisation as granted; onResp hands the code on to the bind.
        resp.errCode = 0;
        resp.code = "auth-code-1";
        WeChatHelper.onResp(resp);
        waitFor("bound", () -> wasTold("wx 微信用户"));

        // WeChat's side of the shares: what the SDK hands it
        java.util.List<Object> sent = new java.util.ArrayList<>();
        // A dynamic proxy replaces the WeChat API: each call is recorded, sendReq by its request
        // object and any other method by its name; boolean methods answer true so the SDK sees
        // success, others null.
        WeChatHelper.api = (IWXAPI) java.lang.reflect.Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (p, m, a) -> {
                    sent.add(m.getName().equals("sendReq") ? a[0] : m.getName());
                    return m.getReturnType() == boolean.class ? true : null;
                });
        // Per the assertions, the plain share only opens the WeChat app, the URL share with scene
        // 1 goes to the timeline and the picture share with scene 0 to a chat session.
        h5.share(Constants.ShareType.WEIXIN);
        h5.weChatShareUrl("https://game.example/invite", "来玩", "一起升级", 1);
        h5.weChatSharePicture(backend.baseUrl() + "img/share.png", 0);
        // The shares run asynchronously; three recorded calls mean all have reached the proxy.
        waitFor("three shares", () -> sent.size() == 3);
        assertEquals("openWXApp", sent.get(0));
        SendMessageToWX.Req url = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, url.scene);
        assertEquals("https://game.example/invite", ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) url.message.mediaObject).webpageUrl);
        SendMessageToWX.Req pic = (SendMessageToWX.Req) sent.get(2);
        assertEquals(SendMessageToWX.Req.WXSceneSession, pic.scene);
        assertTrue(pic.message.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXImageObject);

        // no app id on the backend
        Constants.WX_APP_ID = "";
        // With the app id empty locally and on the backend, the share stops at a toast and nothing
        // more reaches the proxy, so the count stays 3.
        backend.wxAppId = "";
        h5.weChatShareUrl("https://game.example/invite", "来玩", "一起升级", 0);
        waitFor("empty app id", () -> str("aw_get_wx_appid_empty").equals(lastToast()));
        assertEquals(3, sent.size());
    }

    @Test
    public void serviceShowsTheConfiguredRowsAndDials() {
        // (runs after login; the entry is the login screen's: start over without the session)
        told.clear();
        // An empty weixin entry in the customer-service config should hide the WeChat row while
        // the QQ and phone rows stay.
        backend.kefu.put("weixin", "");
        // Fetches the config again; waitFor confirms Constants.KEFU_BEAN carries the empty weixin
        // value before the dialog opens.
        ConfigMissingHandler.handle();
        waitFor("config", () -> Constants.KEFU_BEAN != null && "".equals(Constants.KEFU_BEAN.weixin));
        // The service entry is on the login screen, so the session ends first and the test goes
        // from the saved-account screen to the login list.
        LoginState.logout(Constants.LogoutType.FROM_GAME);
        click(waitForDialog(FastLoginDialog.class), "tv_other_login");
        BaseDialog login = waitForDialog(LoginDialog.class);
        click(login, "tv_service");
        BaseDialog d = waitForDialog(ServiceDialog.class);
        assertEquals("800000000", text(d, "tv_qq_number"));
        assertEquals(View.GONE, view(d, "wx").getVisibility());
        assertEquals(View.VISIBLE, view(d, "phone").getVisibility());
        click(d, "tv_phone_number");
        // Tapping the number starts an ACTION_DIAL intent, which Robolectric records instead of
        // launching it; its data is 'tel:' plus the configured number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // With no config loaded, show toasts that no service info is available.
        Constants.KEFU_BEAN = null;
        new ServiceDialog().show(activity);
        assertEquals(str("aw_not_has_server_msg"), lastToast());
    }

    @Test
    public void infoListsTheIdsAndCopiesThem() {
        h5.showHintMsg();
        BaseDialog d = waitForDialog(HintMsgDialog.class);
        String account = MMKVUtils.getUserInfo().account;
        assertTrue(text(d, "tv_userid").endsWith(account));
        assertTrue(text(d, "tv_package_name").endsWith(activity.getPackageName()));
        // Each row holds a label and its value, so endsWith checks only the value.
        assertTrue(text(d, "tv_version_name").endsWith("&3.1.2"));
        click(d, "tv_copy");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text joins the rows, each followed by a newline: user id and channel id
        // first, version and package name last; the middle is not checked.
        assertTrue(copied.startsWith(text(d, "tv_userid") + "\n" + text(d, "tv_channel_id") + "\n"));
        assertTrue(copied.endsWith(text(d, "tv_version_name") + "\n" + text(d, "tv_package_name") + "\n"));
        assertEquals(str("aw_clipboard_is_copy"), lastToast());
    }

    @Test
    public void exitCancelsOrConfirmsAndEndsTheProcess() {
        // Records each callback in told so the two paths can be told apart.
        ExitListener listener = new ExitListener() {
            public void onSuccess() { told.add("exit ok"); }
            public void onCancel() { told.add("exit cancel"); }
        };
        NorviTor.exit(listener);
        BaseDialog d = waitForDialog(ExitDialog.class);
        click(d, "tv_cancel");
        assertFalse(d.isShowing());
        assertTrue(wasTold("exit cancel"));

        NorviTor.exit(listener);
        BaseDialog confirm = waitForDialog(ExitDialog.class);
        // A real System.exit would end the test JVM, so for the click a SecurityManager allows
        // everything but turns checkExit into a SecurityException carrying the status; finally
        // restores the previous one.
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            click(confirm, "tv_confirm");
            fail("the process should end");
        } catch (SecurityException e) {
            // The confirm path exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(keep);
        }
        // The confirm path also closes the dialog, calls onSuccess and kills its own pid, which
        // ShadowProcess records without ending the JVM.
        assertFalse(confirm.isShowing());
        assertTrue(wasTold("exit ok"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void switchingAccountFromRealNameOffersTheRetainGiftFirst() {
        // the config (read again, as at start) carries a gift code
        backend.giftCode = "VIP2024GIFT";
        // A gift code in the config is what sends the switch through RetainGiftDialog; the config
        // is fetched again and polled until the code arrives.
        ConfigMissingHandler.handle();
        waitFor("gift config", () -> "VIP2024GIFT".equals(Constants.GIFT_CODE));
        // For this visitor, the pay call opens RealNameDialog, which has the switch-account
        // button.
        com.beldano.sdk.bean.PayData pay = new com.beldano.sdk.bean.PayData();
        pay.amount = "6";
        pay.goodsId = "g1";
        pay.goodsName = "元宝";
        pay.orderNum = "cp1";
        pay.site_uid = "r1";
        pay.amount_unit = "CNY";
        NorviTor.pay(pay);
        BaseDialog realName = waitForDialog(RealNameDialog.class);
        click(realName, "tv_switch_account");
        BaseDialog gift = waitForDialog(RetainGiftDialog.class);
        // The gift dialog opens above the real-name dialog without closing it, and no logout has
        // happened yet.
        assertTrue(realName.isShowing());
        assertEquals("VIP2024GIFT", text(gift, "tv_gift_code"));
        assertFalse(wasTold("logout"));
        click(gift, "tv_switch_account");
        // Only the gift dialog's own switch button logs out, with type 3; once the saved-account
        // screen shows, both dialogs are closed.
        waitFor("logged out", () -> wasTold("logout 3"));
        waitForDialog(FastLoginDialog.class);
        assertFalse(realName.isShowing() || gift.isShowing());
    }
}
