/*
 * Checks MiniGameDialog. When a role is reported after login, the dialog opens by itself once per
 * role, hides its WebView and refresh icon for three seconds, and holds back the notices until the
 * page exits; the first refresh loads the URL with an rf=1 flag and later ones reload. A second
 * test opens the dialog by hand to check how the token, gravity, package name and role ids are
 * added to a URL, that logs mask the token, and how MMKVUtils.isAutoShowMiniGame records roles.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowLog;

import app.base.BaseDialog;
import app.bridge.H5JsBridge;
import app.bridge.LoginState;
import support.SdkTest;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the login flow first: the rules below leave statics set
public class MiniGameDialogTest extends SdkTest {

    /**
     * The role is reported inside the login callback, so a role exists as soon as the login
     * completes.
     */
    @Override
    public void onUserInfo(LoginResultBean.DataBean userInfo, int type) {
        super.onUserInfo(userInfo, type);
        NorviTor.reportRoleInfo("s1", "r1"); // the game enters its server at once
    }

    private WebView web() {
        return view(waitForDialog(MiniGameDialog.class), "webView");
    }

    @Test
    public void reportedRoleAutoOpensTheMiniGameOnceItsExitGoesOnToNoticesAndRefreshReloads() {
        backend.miniGame = true;
        loginAsVisitor();
        // at=1 marks the automatic open; the hand-opened dialog below, with IS_LANDSCAPE set, gets
        // at=2 and gravity=left.
        assertEquals(backend.baseUrl() + "h5/minigame?token=" + MMKVUtils.getToken() + "&gravity=bottom&package_name="
                + activity.getPackageName() + "&server_id=s1&role_id=r1&at=1", shadowOf(web()).getLastLoadedUrl());
        assertNull("notices wait for the mini game", dialog(RoleInfo.class));
        ((H5JsBridge) shadowOf(web()).getJavascriptInterface("norvitor")).exit();
        // The page bridge is registered as 'norvitor'; its exit closes the dialog and lets the
        // RoleInfo notices open.
        waitForDialog(RoleInfo.class);
        assertNull(dialog(MiniGameDialog.class));

        NorviTor.reportRoleInfo("s1", "r1");
        idle(10);
        assertNull("once per role", dialog(MiniGameDialog.class));
        NorviTor.reportRoleInfo("s2", "r2");
        WebView web = web();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&server_id=s2&role_id=r2&at=1"));
        BaseDialog mini = dialog(MiniGameDialog.class);
        assertEquals("auto-opened: hidden for 3 s", View.INVISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, view(mini, "iv_refresh").getVisibility());
        // After 2900 ms the WebView is still hidden; 200 ms more passes the 3 s mark and both
        // views show.
        idle(2900);
        assertEquals(View.INVISIBLE, web.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, view(mini, "iv_refresh").getVisibility());

        // The first refresh loads the URL with '&rf=1' added; the second only reloads, which the
        // shadow counts once.
        click(mini, "iv_refresh");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&at=1&rf=1"));
        click(mini, "iv_refresh");
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void urlRulesTokenMaskingAndOncePerRole() {
        NorviTor.mActivity = activity;
        NorviTor.mApplication = activity.getApplication();
        Constants.IS_LANDSCAPE = true;
        LoginState.loggedIn = true;
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.account = "u1";
        user.token = "SECRET";
        MMKVUtils.saveUserInfo(user);
        LogTool.isDebug = true;
        // The parameters are joined with '?' or '&' as the base needs, for a base with no query,
        // with a bare '?', and with an existing query.
        String tail = "token=SECRET&gravity=left&package_name=" + activity.getPackageName() + "&server_id=s&role_id=r&at=2";
        String[][] cases = {{"http://h/g", "http://h/g?" + tail}, {"http://h/g?", "http://h/g?" + tail}, {"http://h/g?a=1", "http://h/g?a=1&" + tail}};
        for (String[] c : cases) {
            MiniGameDialog.open(c[0], "s", "r", false);
            idle(10);
            assertEquals(c[1], shadowOf(web()).getLastLoadedUrl());
            assertEquals("opened by hand: shown at once", View.VISIBLE, web().getVisibility());
        }
        // An empty URL leaves the last page loaded.
        MiniGameDialog.open("", "s", "r", false);
        idle(10);
        assertTrue("an empty url opens nothing", web().getUrl().startsWith("http://h/g?a=1"));
        click(dialog(MiniGameDialog.class), "iv_refresh");
        // With LogTool.isDebug on, the refresh logs the URL, and the token appears there only as
        // '***'.
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs.contains("token=***&gravity"));
        assertFalse(logs.contains("SECRET"));

        // isAutoShowMiniGame(save) answers for RoleInfo.roleId: an empty role gets false; a new
        // role gets true, and passing true stores it so the next call for that role gets false,
        // while false only asks.
        RoleInfo.roleId = "";
        assertFalse(MMKVUtils.isAutoShowMiniGame(true));
        RoleInfo.roleId = "r1";
        assertTrue(MMKVUtils.isAutoShowMiniGame(false));
        assertTrue("not saved: still true", MMKVUtils.isAutoShowMiniGame(true));
        assertFalse(MMKVUtils.isAutoShowMiniGame(true));
        RoleInfo.roleId = "r2";
        assertTrue(MMKVUtils.isAutoShowMiniGame(true));
        RoleInfo.roleId = "r1";
        assertFalse(MMKVUtils.isAutoShowMiniGame(false));
    }
}
