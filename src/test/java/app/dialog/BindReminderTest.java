/*
 * Tests the gates of BindPhoneDialog.checkBindReminder by saving a user with a given login type,
 * phone-bound flag and registration age, calling it and seeing whether the bind form appears. Per
 * the assertions, the form shows only for a logged-in WeChat or visitor user with no bound phone,
 * registered at least daysBeforeBind days ago, while the switch is on, and at most once a day.
 */
package app.dialog;

import static org.junit.Assert.*;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import app.base.BaseDialog;
import app.bridge.LoginState;
import support.SdkTest;

public class BindReminderTest extends SdkTest {

    /** whether checkBindReminder shows the form for this user; the form is closed again */
    private boolean reminds(String type, int bound, long regDaysAgo) {
        LoginResultBean.DataBean user = new LoginResultBean.DataBean();
        user.account = "10000001";
        user.token = "token";
        user.type = type;
        user.is_bind_mobile = bound;
        // regtime is in seconds; the extra 60 s put the age just past whole days, e.g. 3 days
        // gives now minus 259260 s.
        user.new_game_user_regtime = System.currentTimeMillis() / 1000 - regDaysAgo * 86400 - 60;
        MMKVUtils.saveUserInfo(user);
        BindPhoneDialog.checkBindReminder();
        idle(0);
        BaseDialog form = dialog(BindPhoneDialog.class);
        if (form != null) form.dismiss();
        return form != null;
    }

    @Test
    public void bindReminderGates() {
        init();
        // the config has set the switch and the days (1 and 0) by then
        waitForDialog(PrivacyAgreementDialog.class);
        BindPhoneDialog.bindPhoneEnabled = true;
        BindPhoneDialog.daysBeforeBind = 3;
        // A last game entry of yesterday means no reminder has shown today; the second 'true'
        // after resetting it shows that this time is what limits it to once a day.
        long yesterday = System.currentTimeMillis() - 86400000L;
        MMKVUtils.setLastEnterGameTime(yesterday);
        assertFalse("not logged in", reminds("LOGIN_WEIXIN", 0, 3));
        LoginState.loggedIn = true;
        assertFalse("phone already bound", reminds("LOGIN_WEIXIN", 1, 3));
        assertFalse("account user", reminds("LOGIN_USER", 0, 3));
        assertFalse("phone user", reminds("LOGIN_PHONE", 0, 3));
        assertFalse("registered 2 days ago", reminds("LOGIN_VISITOR", 0, 2));
        BindPhoneDialog.bindPhoneEnabled = false;
        assertFalse("switched off", reminds("LOGIN_WEIXIN", 0, 3));
        BindPhoneDialog.bindPhoneEnabled = true;
        assertTrue(reminds("LOGIN_WEIXIN", 0, 3));
        assertFalse("once a day", reminds("LOGIN_WEIXIN", 0, 3));
        MMKVUtils.setLastEnterGameTime(yesterday);
        assertTrue(reminds("LOGIN_VISITOR", 0, 4));
    }
}
