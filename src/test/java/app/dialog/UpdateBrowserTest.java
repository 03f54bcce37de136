/*
 * Tests the start-up version check when the update button opens the download in the browser, and
 * when a recent prompt is skipped. Each test sets fields on the fake backend, logs in as a visitor
 * and waits for the dialogs the SDK shows. freshProcess resets the shared statics first, so an
 * earlier test's start does not decide what this one sees.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.base.BaseDialog;
import support.SdkTest;

public class UpdateBrowserTest extends SdkTest {

    private String text(BaseDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    @Before
    public void freshProcess() {
        // SDK statics carry over from the class's earlier tests
        com.beldano.sdk.NorviTor.mApplication = activity.getApplication();
        resetStart();
        // Both flags are static and outlive a test, so they are cleared to let this test's login
        // start as a first start would.
        UpdateDialog.checkingVersion = RoleInfo.noticeFetched = false;
    }

    @Test
    public void retriedCheckOffersAnUpdateOpenedInTheBrowserAndCancelGoesOnToNotices() {
        // A 500 on the version request makes the start stop at RegainVersionDialog instead of
        // going on.
        backend.versionError = 500;
        loginAsVisitor();
        BaseDialog regain = waitForDialog(RegainVersionDialog.class);
        // The retry now succeeds and is offered version 1.1.0.
        backend.versionError = 0;
        backend.offerUpdate = true;
        click(regain, "tv_regain");
        BaseDialog update = waitForDialog(UpdateDialog.class);
        assertEquals("发现新版本：v1.1.0", text(update, "tv_title"));
        assertEquals(backend.updateInfo, text(update, "tv_msg"));
        assertEquals(View.VISIBLE, view(update, "tv_cancel").getVisibility());
        click(update, "tv_update");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The update button sends an ACTION_VIEW intent with the apk URL, so the apk is fetched by
        // the browser rather than inside the app.
        assertEquals(backend.baseUrl() + "download/game.apk", intent.getDataString());
        click(update, "tv_cancel");
        assertFalse(update.isShowing());
        waitForDialog(RoleInfo.class);
    }

    @Test
    public void anUpdatePromptedWithinNoticeModeDaysIsSkippedAndTheStartGoesOnToNotices() {
        backend.offerUpdate = true;
        backend.noticeMode = 1;
        // The last showing is set to one hour ago. With noticeMode 1 the prompt may show at most
        // once a day, and 3600 seconds is under 86400, so it is skipped and the start goes on to
        // the notices.
        com.beldano.sdk.util.MMKVUtils.resetShowVersionDialogTime(System.currentTimeMillis() / 1000 - 3600);
        loginAsVisitor();
        waitForDialog(RoleInfo.class);
        assertNull(dialog(UpdateDialog.class));
    }
}
