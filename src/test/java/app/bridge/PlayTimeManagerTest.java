/*
 * Tests how the play-time manager picks its timer and when it kicks a player. The first test
 * follows one visitor who certifies as a minor. The player is kicked after the update dialog
 * closes, switches account, and returns with no time left. The second test sets the strategy and
 * user fields by hand, runs checkEmulator, and asserts the timer and listener calls for each case.
 * Both read the scheduled task through timer() and run it early through fire().
 */
package app.bridge;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.base.BaseDialog;
import app.dialog.FastLoginDialog;
import app.dialog.IndulgeHintDialog;
import app.dialog.RoleInfo;
import app.dialog.SplashDialog;
import app.dialog.UpdateDialog;
import bridge.LoginApi;
import support.SdkTest;

public class PlayTimeManagerTest extends SdkTest {

    /** the play-time timer now set: "every|once <seconds to its first run, to 100 s>", or "-" */
    private static String timer() {
        // Rounds the delay to the nearest 100 s, so timing drift doesn't break the string:
        // 3,599,900 ms gives (3,599,900 + 50,000) / 100,000 = 36, then 3600.
        RunnableScheduledFuture<?> t = (RunnableScheduledFuture<?>) PlayTimeManager.scheduledTask;
        if (t == null) return "-";
        return (t.isPeriodic() ? "every " : "once ") + (t.getDelay(TimeUnit.MILLISECONDS) + 50000) / 100000 * 100;
    }

    /** the timer goes off now (what it runs, run early) */
    private static void fire() {
        ((RunnableScheduledFuture<?>) PlayTimeManager.scheduledTask).run();
    }

    @Test
    public void minorIsKickedWhenTimeIsUpAfterTheUpdateDialogAndSwitchesAccountOrQuits() {
        backend.offerUpdate = true;
        backend.minorPlaySeconds = 600;
        loginAsVisitor();
        BaseDialog update = waitForDialog(UpdateDialog.class);
        // An uncertified visitor gets a repeating reminder every exp_limit seconds.
        assertEquals("uncertified: the expiry reminder after exp_limit", "every 3600", timer());

        // the player certifies as a minor on the game's name-auth page; the reminder asks the backend
        backendCall("Name/v4/auth", "token", MMKVUtils.getToken(), "realname", "李小明", "idcard", "110105201503074567");
        // Running the reminder early makes it query the backend, which now reports the player as a
        // certified minor.
        fire();
        waitFor("auth", () -> wasTold("auth 0"));
        assertEquals("1", MMKVUtils.getUserInfo().is_cert);
        // The backend's 600 s of minor play time becomes a one-shot kick timer.
        assertEquals("kick after left_play_time", "once 600", timer());

        // The kick runs now but shows nothing until the update dialog is cancelled.
        fire();
        idle(500);
        assertNull("waits while the update dialog is up", dialog(IndulgeHintDialog.class));
        click(update, "tv_cancel");
        BaseDialog kick = waitForDialog(IndulgeHintDialog.class);
        assertEquals("您今日剩余游戏时间10分钟", ((TextView) view(kick, "tv_msg")).getText().toString());

        // Switching account reports logout type 3, logs out and cancels the timer.
        click(kick, "tv_switch_account");
        assertTrue(told.contains("logout 3"));
        assertFalse(LoginState.loggedIn);
        assertEquals("-", timer());

        // back with no time left: kicked at once, and confirm ends the process
        backend.minorPlaySeconds = 0;
        waitForDialog(FastLoginDialog.class);
        LoginApi.login(null, null, null, null, "LOGIN_VISITOR", false);
        BaseDialog again = waitForDialog(IndulgeHintDialog.class);
        assertEquals("-", timer());
        assertEquals(0, exitStatusOf(() -> click(again, "tv_confirm")));
        assertFalse(again.isShowing());
    }

    /**
     * Saves a user with the given certification, adult flag, seconds left and online seconds, sets
     * the strategy, and runs the check. It returns the timer string, then the listener calls
     * heard.
     */
    private String limitsFor(String strategy, String cert, int adult, int left, int online) {
        LoginResultBean.DataBean u = new LoginResultBean.DataBean();
        u.account = "10000001";
        u.token = "t";
        u.is_cert = cert;
        u.is_adult = adult;
        u.left_play_time = left;
        u.online_time = online;
        MMKVUtils.saveUserInfo(u);
        Constants.NAME_AUTH_STRATEGY = strategy;
        told.clear();
        PlayTimeManager.checkEmulator();
        idle(100);
        return timer() + " " + told;
    }

    @Test
    public void eachStrategyChoosesItsTimer() {
        // Listeners record what the check asks for, and the flags mark splash, version check and
        // notices as done, so the check goes straight to the limits.
        NorviTor.mActivity = activity;
        NorviTor.mListener = this;
        NorviTor.showAuthNameListener = (show, isPay) -> told.add("realName");
        NorviTor.showIndulgeHintListener = () -> told.add("kick");
        LoginState.loggedIn = SplashDialog.splashDone = true;
        UpdateDialog.checkingVersion = RoleInfo.noticeFetched = true; // version and notices already fetched
        UpdateDialog.dialogShowing = false;
        Constants.EXP_LIMIT = 3600;
        Constants.EXPIRE_GUIDE = 600;
        Constants.WORKDAY_LIMIT = 5400;
        Constants.HOLIDAY_LIMIT = 10800;
        try {
            assertEquals("- [auth 1]", limitsFor("", "1", 1, 0, 0));
            assertEquals("once 600 [auth 0]", limitsFor("", "1", 0, 600, 0));
            // 29 s left is already treated as no time: the kick without a timer.
            assertEquals("- [auth 0, kick]", limitsFor("", "1", 0, 29, 0));
            assertEquals("every 3600 []", limitsFor("", "0", 0, 0, 0));
            // Uncertified, 3570 of 3600 s used: 30 s left is under the 600 s guide, so the
            // real-name prompt shows and repeats every 600 s.
            assertEquals("every 600 [realName]", limitsFor("", "0", 0, 0, 3570));
            Constants.EXPIRE_GUIDE = 20;
            // With a 20 s guide, 600 s used leaves 3600 - 600 = 3000 s until the one-shot timer.
            assertEquals("once 3000 []", limitsFor("", "0", 0, 0, 600));
            assertEquals("- [realName]", limitsFor("", "0", 0, 0, 3600));
            Constants.EXPIRE_GUIDE = 600;

            assertEquals("- [auth 1]", limitsFor("NORMAL", "1", 1, 0, 0));
            Constants.IS_HOLIDAY = false;
            // NORMAL on a workday gives a minor 5400 - 1000 = 4400 s; on a holiday 10800 - 1000 =
            // 9800 s. 5370 used leaves 30 s, which kicks.
            assertEquals("once 4400 [auth 0]", limitsFor("NORMAL", "1", 0, 0, 1000));
            assertEquals("- [auth 0, kick]", limitsFor("NORMAL", "1", 0, 0, 5370));
            Constants.IS_HOLIDAY = true;
            assertEquals("once 9800 [auth 0]", limitsFor("NORMAL", "1", 0, 0, 1000));
            assertEquals("every 3600 []", limitsFor("NORMAL", "0", 0, 0, 0));

            UpdateDialog.checkingVersion = false;
            // LOWFREQ with a certified minor sets no timer but starts the version check.
            assertEquals("- [auth 0]", limitsFor("LOWFREQ", "1", 0, 0, 0));
            assertTrue("the version check starts", UpdateDialog.checkingVersion);
            // LOWFREQ uncertified with 600 s online repeats every 3600 - 600 = 3000 s.
            assertEquals("every 3000 []", limitsFor("LOWFREQ", "0", 0, 0, 600));
            assertEquals("- [auth 0]", limitsFor("DEFAULT", "1", 0, 0, 0));
            assertEquals("every 3600 []", limitsFor("DEFAULT", "0", 0, 0, 0));

            // the auth info is updated twice in a session (the page check, then the periodic query)
            LoginState.loginTime = System.currentTimeMillis() / 1000 - 100;
            limitsFor("", "1", 1, 0, 0);
            PlayTimeManager.updateAuthInfo(1, 1, 30, "1996-01-01", 0, "");
            PlayTimeManager.updateAuthInfo(1, 1, 30, "1996-01-01", 0, "");
            assertTrue("online for 100 s, counted once", MMKVUtils.getUserInfo().online_time < 110);
        } finally {
            NorviTor.showAuthNameListener = null;
            NorviTor.showIndulgeHintListener = null;
            LoginState.loggedIn = SplashDialog.splashDone = UpdateDialog.checkingVersion = RoleInfo.noticeFetched = false;
            IndulgeHintDialog.isShowing = false;
            PlayTimeManager.checkEmulator(); // no user in the next test: cancels the timer
        }
    }
}
