/*
 * Checks that the first start asks for privacy consent before login and saves the config only on
 * agreeing, and that a second start finds that config and goes straight to login.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import app.dialog.LoginDialog;
import app.dialog.PrivacyAgreementDialog;
import support.SdkTest;

public class StartTest extends SdkTest {

    @Test
    public void firstStartShowsPrivacyThenLoginAndASecondStartGoesStraightToLogin() {
        init();
        waitForDialog(PrivacyAgreementDialog.class);
        assertNull("the config is saved only once agreed", MMKVUtils.getSdkConfig());
        click(dialog(PrivacyAgreementDialog.class), "tv_agree");
        assertNotNull(MMKVUtils.getSdkConfig());
        waitForDialog(LoginDialog.class);
        assertNull(dialog(PrivacyAgreementDialog.class));

        // the game starts again: the saved config skips the privacy dialog
        dialog(LoginDialog.class).dismiss();
        // A new activity and a cleared splash flag make the second init run like a fresh game
        // start, while the saved data stays.
        activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.dialog.SplashDialog.splashDone = false;
        init();
        waitForDialog(LoginDialog.class);
        assertNull(dialog(PrivacyAgreementDialog.class));
        // The game is told the privacy result true on each start: once after agreeing and once
        // from the saved config.
        assertEquals("[privacy true, privacy true]", told.toString());
    }
}
