/*
 * Covers the failed version check, whose retry dialog's cancel ends the game, and UpdateDialog's
 * naming of the apk file and its notice_mode window. The exit is caught by a temporary
 * SecurityManager, so the JVM running the tests keeps going and the old manager is put back
 * afterwards.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.security.Permission;

import app.base.BaseDialog;
import support.SdkTest;

public class UpdateTest extends SdkTest {

    @Test
    public void failedCheckIsRetriedAndItsCancelExitsTheGame() {
        backend.versionError = 500;
        loginAsVisitor();
        BaseDialog first = waitForDialog(RegainVersionDialog.class);
        // While the version is unknown the start does not go on, so the notices dialog is absent.
        assertNull("nothing goes on while the version is unknown", dialog(RoleInfo.class));
        click(first, "tv_regain");
        assertFalse(first.isShowing());
        waitFor("the check again", () -> dialog(RegainVersionDialog.class) != null);
        BaseDialog regain = dialog(RegainVersionDialog.class);
        SecurityManager before = System.getSecurityManager();
        // checkExit throws instead of letting System.exit end the test JVM. checkPermission allows
        // everything else, so only the exit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(regain, "tv_cancel");
            fail("no exit");
        } catch (SecurityException e) {
            // Cancelling exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The process is also killed through Process, which the shadow records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(regain.isShowing());
    }

    @Test
    public void fileNameFromUrlAndNoticeModeWindow() {
        init();
        assertSame(activity, NorviTor.mActivity);
        CheckVersionBean.DataBean v = new CheckVersionBean.DataBean();
        v.update_url = "http://127.0.0.1/a/game.v2.apk";
        v.version_name = "1.3";
        v.update_type = 1;
        UpdateDialog.useBrowserFallback = false;
        UpdateDialog first = new UpdateDialog();
        first.showUpdateDialog(v);
        // From the URL's game.v2.apk and version 1.3, the file is named game_1.3.apk under
        // norvitor/download on external storage.
        assertEquals("game_1.3.apk", first.apkFileName);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "norvitor/download/game_1.3.apk"), first.apkFile);
        long now = System.currentTimeMillis() / 1000;
        // The 2-second delta allows for the clock moving between the showing and the read.
        assertEquals("the showing is recorded", now, MMKVUtils.getLastShowVersionDialogTime(), 2);
        first.dismissDialog();

        v.notice_mode = 3;
        // With notice_mode 3, a showing 2 days ago is inside the window, so no dialog appears; one
        // 4 days ago is past it, so the dialog shows.
        long[] lastShown = {now - 2 * 86400, now - 4 * 86400};
        boolean[] shown = {false, true}; // at most once in notice_mode days
        for (int i = 0; i < 2; i++) {
            MMKVUtils.resetShowVersionDialogTime(lastShown[i]);
            UpdateDialog d = new UpdateDialog();
            d.showUpdateDialog(v);
            assertEquals("last shown " + (i == 0 ? 2 : 4) + " days ago", shown[i], d.dialog != null);
            d.dismissDialog();
        }
        // notice_mode 0 has no window: the dialog shows even though a showing was just recorded.
        v.notice_mode = 0;
        UpdateDialog always = new UpdateDialog();
        always.showUpdateDialog(v);
        assertNotNull(always.dialog);
    }
}
