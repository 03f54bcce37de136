/*
 * Follows a forced update downloaded inside the app: the storage permission request, the progress
 * display, the resume after a stalled connection, the install intent and the saved progress
 * record. The later parts reuse that state. A second check finds the finished apk and offers
 * install without a new request. A third check for a newer version shows that dismissing the
 * dialog ends its download.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.permissions.XXPermissions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.base.BaseDialog;
import support.SdkTest;

public class UpdateInstallTest extends SdkTest {

    private String text(BaseDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    @Test
    public void forcedInAppUpdateDownloadsResumesAfterAStallAndInstalls() {
        // init sets it too; UpdateDialog's static texts are read through it
        NorviTor.mApplication = RuntimeEnvironment.getApplication();
        // Turns off the browser route so the update button downloads inside the app.
        UpdateDialog.useBrowserFallback = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backend.offerUpdate = true;
        // Type 2 is the forced update: the dialog below has no cancel button, and the notices are
        // held back.
        backend.updateType = 2;
        // The fake download stops sending after 32768 bytes, so the retry below has to resume from
        // that offset.
        backend.apkStallAfter = 32768;
        // Allows package installs on the shadowed PackageManager, so the finished download opens
        // the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        loginAsVisitor();
        BaseDialog update = waitForDialog(UpdateDialog.class);
        assertEquals("立即更新", text(update, "tv_update"));
        assertEquals(View.GONE, view(update, "tv_cancel").getVisibility());
        assertNull("the notices wait for the update", dialog(RoleInfo.class));
        // Storage is denied first, so tapping update goes through the permission request instead
        // of downloading at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(update, "tv_update");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // the player allows storage in the system's permission prompt
        Fragment asking = activity.getFragmentManager().findFragmentByTag(XXPermissions.RequestFragment.class.getName());
        assertNotNull(asking);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant to the pending request fragment as the system prompt would; this is
        // what starts the download.
        asking.onRequestPermissionsResult(1025, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, view(update, "layout_percent").getVisibility());
        assertEquals(View.GONE, view(update, "layout_button").getVisibility());
        // 32768 bytes shown in megabytes with two decimals: 32768 / 1048576 = 0.03125, shown as
        // 0.03.
        waitFor("progress", () -> text(update, "tv_percent").startsWith("0.03M/"));
        assertEquals("0.03M/S", text(update, "tv_speed"));
        assertTrue(((ProgressBar) view(update, "pb_download")).getProgress() > 40);
        // five seconds without bytes: asked again from where it stopped
        waitFor("installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The first request carries no Range header and the second resumes at byte 32768, so two
        // requests fetch the whole file.
        assertEquals("[, bytes=32768-]", backend.apkRequests.toString());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "norvitor/download/game_1.1.0.apk");
        assertTrue(install.getDataString().endsWith("game_1.1.0.apk"));
        ProgressBean saved = new DownloadDbHelper(activity).findProgressByFileName(apk.getName());
        // A record whose size equals the file length and whose progress equals its size marks the
        // download finished; the next check relies on it.
        assertEquals(apk.length(), saved.getSize());
        assertEquals(saved.getSize(), saved.getProgress());
        assertEquals("立即安装", text(update, "tv_update"));

        // next open: the finished download is offered for install straight away
        update.dismiss();
        // Cleared before each manual check, as freshProcess does in UpdateBrowserTest.
        UpdateDialog.checkingVersion = false;
        UpdateDialog.startCheckVersion();
        BaseDialog again = newUpdateDialog(update);
        assertEquals("立即安装", text(again, "tv_update"));
        click(again, "tv_update");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("game_1.1.0.apk"));
        // Still two requests: installing again reused the finished file instead of downloading it
        // again.
        assertEquals(2, backend.apkRequests.size());

        // a new version: dismissing the dialog stops its download
        again.dismiss();
        // A new version name gives the new file name game_1.2.0.apk, so nothing of the finished
        // 1.1.0 download is reused.
        backend.latestVersionName = "1.2.0";
        backend.apkStallAfter = 32768;
        UpdateDialog.checkingVersion = false;
        UpdateDialog.startCheckVersion();
        BaseDialog newer = newUpdateDialog(again);
        click(newer, "tv_update");
        waitFor("progress", () -> text(newer, "tv_percent").startsWith("0.03M/"));
        newer.dismiss();
        // Waits in real time past the five-second stall window and then runs the looper. If a
        // stall timer had outlived the dismiss, it would have sent a fourth request.
        sleep(6500);
        idle(7000);
        assertEquals("no restart after dismiss", 3, backend.apkRequests.size());
        ProgressBean stopped = new DownloadDbHelper(activity).findProgressByFileName("game_1.2.0.apk");
        // The 1.2.0 record stays partial after the dismiss.
        assertTrue(stopped.getProgress() < stopped.getSize());
    }

    /**
     * Waits for an UpdateDialog other than the given one, so the previous instance is not mistaken
     * for the new one.
     */
    private BaseDialog newUpdateDialog(BaseDialog old) {
        waitFor("a new update dialog", () -> dialog(UpdateDialog.class) != null && dialog(UpdateDialog.class) != old);
        return dialog(UpdateDialog.class);
    }

    /**
     * A real sleep; an interruption fails the test as an AssertionError instead of being ignored.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
