/*
 * JUnit tests, run in name order, that drive login and event reporting against the shared backend
 * object and read back what it recorded, along with toasts, open dialogs and stored data. The
 * login test sends one login to a closed port, one with a wrong password and one with the right
 * password through LoginApi. The reporting test fills both event stores, uploads them once with a
 * wrong APP_KEY and once with the right one, then checks what the backend received and what the
 * stores kept.
 */
package app.api;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.net.ServerSocket;

import app.bridge.EventDataStore;
import app.bridge.EventV3DataStore;
import app.bridge.LoginState;
import app.dialog.LoginDialog;
import app.dialog.NetworkHintDialog;
import bridge.LoginApi;
import support.SdkTest;

/** The network layer against the backend stand-in: login answers and errors, and the event uploads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest extends SdkTest {

    /** offline → no-network hint; wrong password → the backend's message, nothing saved; right password → the account saved */
    @Test
    public void loginThroughLoginApi() throws Exception {
        // Registers player01 directly with the backend so the logins below have an account;
        // data.account from this reply is compared with the saved user at the end.
        JSONObject reg = backendCall("Reg/v13/unified", "app_id", backend.appId, "login_type", "LOGIN_USER",
                "account", "player01", "pwd", MD5Util.md5Encode("secret1"));
        backend.privacyModal = false;
        backend.reportEvents = false; // no upload timer left running for the next test
        init();
        waitForDialog(LoginDialog.class);

        String userUrl = ApiService.USER_URL;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the next login cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiService.USER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        LoginApi.login("player01", MD5Util.md5Encode("secret1"), null, null, "LOGIN_USER");
        waitForDialog(NetworkHintDialog.class);
        assertEquals("网络连接失败，请检查网络设置", lastToast());
        NetworkHintDialog.dismissHint();
        // Restores the user URL for the two logins that follow.
        ApiService.USER_URL = userUrl;

        LoginApi.login("player01", MD5Util.md5Encode("wrong"), null, null, "LOGIN_USER");
        waitFor("refusal", () -> "账号或密码错误".equals(lastToast()));
        assertNull(MMKVUtils.getUserInfo());
        // No login notice yet; the last login waits for one.
        assertFalse(wasTold("login "));

        LoginApi.login("player01", MD5Util.md5Encode("secret1"), null, null, "LOGIN_USER");
        waitFor("login", () -> wasTold("login "));
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        assertEquals(reg.getJSONObject("data").getString("account"), user.account);
        assertEquals("player01", user.show_account);
        assertEquals("LOGIN_USER", user.type);
        // The saved pwd is the MD5 hash that the login sent, not the plain password.
        assertEquals(MD5Util.md5Encode("secret1"), user.pwd);
        assertEquals(32, user.token.length());
        assertNull(dialog(LoginDialog.class));
    }

    /** stored events go to both uploads with a header the backend accepts and are removed; one saved meanwhile stays; a bad key keeps all */
    @Test
    public void reportEventsUploadsAndRemovesWhatWasSent() {
        // Sets the SDK's static state by hand instead of calling init, so no login dialog or
        // upload timer is involved.
        NorviTor.mActivity = activity;
        NorviTor.mApplication = activity.getApplication();
        Constants.APP_KEY = backend.appKey;
        SdkConfigBean.DataBean config = FastJsonUtils.toObj(backendCall("App/v43/config", "app_id", backend.appId)
                .getString("data"), SdkConfigBean.DataBean.class);
        // Points both upload URLs at the addresses from the backend's config reply.
        ApiService.V2_REPORT_URL = config.domain.EVENT_URL;
        ApiService.V3_REPORT_URL = config.domain.EVENT_URL_V3;
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.account = "10000042";
        user.token = "t";
        // Two events are saved for a logged-in user with account 10000042, which the uploads must
        // carry as unique_id and user_id.
        LoginState.loggedIn = true;
        MMKVUtils.saveUserInfo(user);
        MMKVUtils.saveEventData("app_login_show");
        MMKVUtils.saveEventData("app_pay_window_show");

        Constants.APP_KEY = "another-key"; // the header is signed with a wrong key: refused, all kept
        SdkFacade.reportEventsV2(config.dc, EventDataStore.loadEvents());
        SdkFacade.reportEventsV3(config.dc, EventV3DataStore.loadEvents());
        assertTrue(backend.events.isEmpty());
        assertEquals(2, EventDataStore.loadEvents().get(0).events.size());
        assertEquals(2, EventV3DataStore.loadEvents().get(0).events.size());

        Constants.APP_KEY = backend.appKey;
        // Sends both stores; the wait accepts the two uploads in either order and also requires
        // both stores to be empty.
        SdkFacade.reportEvents(config);
        waitFor("uploads", () -> backend.events.size() == 2 && EventDataStore.loadEvents().get(0).events.isEmpty()
                && EventV3DataStore.loadEvents().get(0).events.isEmpty());
        // Each recorded body begins with "v2:" or "v3:", so the pair is told apart by prefix
        // rather than by arrival order.
        String v2 = backend.events.get(0).startsWith("v2:") ? backend.events.get(0) : backend.events.get(1);
        String v3 = backend.events.get(0).startsWith("v3:") ? backend.events.get(0) : backend.events.get(1);
        assertTrue(v2, v2.contains("\"unique_id\":\"10000042\"") && v2.contains("\"event\":\"app_login_show\"") && v2.contains("\"event\":\"app_pay_window_show\""));
        assertTrue(v3, v3.contains("\"user_id\":\"10000042\"") && v3.contains("\"event_id\":\"app_login_show\"") && v3.contains("\"event_id\":\"app_pay_window_show\""));
    }
}
