/*
 * Drives the JavaScript bridge the floating menu page uses, call by call, against the test
 * backend. It checks dialogs, events, roll messages, phone binding, launching other apps, WeChat
 * calls and the H5 recharge path. The second test feeds the bridge input that is not JSON and
 * expects it to be dropped. Apps are "installed" through the package manager shadow, and WeChat is
 * replaced by a proxy that records what it is handed.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.beldano.sdk.Constants;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.api.SdkFacade;
import app.dialog.AccountAliasDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.ChangePasswordDialog;
import app.dialog.HintMsgDialog;
import app.base.BaseDialog;
import app.wechat.WeChatHelper;
import support.SdkTest;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the login flow first
public class H5JsBridgeTest extends SdkTest {

    /**
     * Registers a package with a signature so package-manager lookups find it; this is how an app
     * counts as installed here.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** the page opens a dialog; closes it again */
    private void opens(Class<?> type) {
        idle(10);
        waitForDialog(type).dismiss();
        idle(10);
    }

    @Test
    public void bridgeMethodsCalledByTheMenuPageReachTheSdk() {
        backend.realNameForPay = false;
        loginAsVisitor();
        waitFor("ball", () -> FloatBallHelper.get().floatBall != null);
        tap(FloatBallHelper.get().floatBall);
        // Tapping the ball opens the menu page; the bridge object is taken from the page's WebView
        // under the name the page calls it by.
        H5JsBridge js = (H5JsBridge) shadowOf(FloatBallHelper.get().webView).getJavascriptInterface("norvitor");

        js.toast("来自网页");
        assertEquals("来自网页", lastToast());
        js.reportEvent("{\"event\":\"h5_open_shop\",\"timestamp\":1700000000,\"properties\":{\"shop\":\"1\"}}");
        waitFor("page event uploaded", () -> backend.events.toString().contains("h5_open_shop"));
        js.showHintMsg();
        opens(HintMsgDialog.class);
        js.setAccountAlias();
        opens(AccountAliasDialog.class);
        js.changePassword();
        opens(ChangePasswordDialog.class);
        js.syncPassWord("0123456789abcdef0123456789abcdef");
        assertEquals("0123456789abcdef0123456789abcdef", MMKVUtils.getUserInfo().pwd);

        ShadowChoreographer.setPaused(true); // animation frames move only with the clock: the bar keeps rolling
        // The default roll messages start first; the page's query must then replace them with its
        // own list.
        SdkFacade.fetchRollMsg(false);
        waitFor("rolling", () -> RollMsgView.isRolling);
        js.queryRollMsg();
        waitFor("the page's own roll messages", () -> RollMsgView.msgList.contains("您当前平台币余额：0"));
        assertFalse(RollMsgView.isDefaultMsg);

        js.bindPhone();
        BaseDialog bind = waitForDialog(BindPhoneDialog.class);
        type(bind, "et_phone", "13812345678");
        click(bind, "tv_send");
        waitFor("sms code", () -> backend.smsCodes.containsKey("13812345678"));
        type(bind, "et_verify", backend.smsCodes.get("13812345678"));
        click(bind, "tv_bind");
        waitFor("bound", () -> !bind.isShowing());
        // The synced number is stored masked, keeping the first 3 and last 4 digits, and marks the
        // account as bound.
        js.syncBindPhone("13812345678");
        assertEquals("138****5678", MMKVUtils.getUserInfo().mobile);
        assertEquals(1, MMKVUtils.getUserInfo().is_bind_mobile);
        // A second bind request on a bound account shows a toast instead of the dialog.
        js.bindPhone();
        waitFor("already bound", () -> ResourceUtil.getString("aw_phone_is_bind").equals(lastToast()));

        js.openBrowser("https://example.com/gift");
        idle(10);
        assertEquals("https://example.com/gift", shadowOf(activity).getNextStartedActivity().getDataString());
        install("com.example.other");
        js.startApplication("com.example.other", "com.example.other.Main");
        idle(10);
        assertEquals("com.example.other.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        js.share(Constants.ShareType.QQ);
        idle(10);
        assertEquals("请先安装QQ", lastToast());

        // WeChat: without an AppId the SDK fetches it first; then the page's calls reach WeChat (played by a recorder)
        js.bindWX();
        waitFor("WeChat AppId", () -> backend.wxAppId.equals(Constants.WX_APP_ID));
        assertEquals("请先安装微信", lastToast());
        install("com.tencent.mm");
        List<Object> toWeChat = new ArrayList<>();
        // The proxy records each call's first argument, or the method name when there is none. It
        // answers true to boolean methods so the SDK takes every call as accepted.
        WeChatHelper.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            toWeChat.add(args == null ? m.getName() : args[0]);
            return m.getReturnType() == boolean.class ? true : null;
        });
        js.bindWX();
        js.share(Constants.ShareType.WEIXIN);
        js.weChatShareUrl("https://example.com/invite", "邀请", "一起来玩", 1);
        js.startMiniProgram("gh_0123456789ab", "pages/gift", 0);
        idle(10);
        // The four calls were an auth request tagged aw_bind, an openWXApp for the plain share,
        // the link share, and the mini program launch.
        assertEquals(4, toWeChat.size());
        assertEquals("aw_bind", ((SendAuth.Req) toWeChat.get(0)).state);
        assertEquals("openWXApp", toWeChat.get(1));
        SendMessageToWX.Req url = (SendMessageToWX.Req) toWeChat.get(2);
        // Scene 1 passed to weChatShareUrl maps to the timeline scene; the picture share below
        // passes 0 and gets the session scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, url.scene);
        assertEquals("邀请", url.message.title);
        assertEquals("pages/gift", ((WXLaunchMiniProgram.Req) toWeChat.get(3)).path);
        js.weChatSharePicture(backend.baseUrl() + "img/share.png", 0);
        // The picture is downloaded from the test backend first, so the fifth call arrives only
        // after the image loads.
        waitFor("picture loaded and shared", () -> toWeChat.size() == 5);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) toWeChat.get(4)).scene);

        // One order template; the order number suffix and pay type tell the two attempts apart on
        // the backend.
        String pay = "{\"amount\":\"6\",\"orderNum\":\"h5-%s\",\"goodsName\":\"60金币\",\"payType\":\"%s\"}";
        js.awCoinRecharge(String.format(pay, "1", "PAY_ALIPAY"));
        assertEquals("no Alipay: nothing", "请先安装支付宝", lastToast());
        pause();
        js.awCoinRecharge(String.format(pay, "2", "PAY_WEIXIN"));
        waitFor("WeChat order", () -> backend.orders.toString().contains("h5-2"));
        // The Alipay attempt stopped at the missing app and created no backend order.
        assertFalse(backend.orders.toString().contains("h5-1"));
        waitFor("the order handed to WeChat (which refuses this unsigned app)", () -> ResourceUtil.getString("aw_pay_start_fail").equals(lastToast()));

    }

    @Test
    public void jsonGuardsDropWhatIsNotJson() {
        H5JsBridge js = new H5JsBridge(activity);
        js.reportEvent("h5_open_shop");
        // Only the JSON event is stored; the bare name is dropped.
        js.reportEvent("{\"event\":\"h5_ok\"}");
        String saved = FastJsonUtils.toJson(EventDataStore.loadEvents());
        assertTrue(saved, saved.contains("h5_ok"));
        assertFalse(saved.contains("h5_open_shop"));

        // The user is logged in, so a missing order below can only come from the malformed bodies.
        LoginState.loggedIn = true;
        pause();
        js.awCoinRecharge("{\"amount\":");
        pause();
        js.awCoinRecharge("[]");
        idle(10);
        assertTrue(backend.orders.isEmpty());
    }
}
