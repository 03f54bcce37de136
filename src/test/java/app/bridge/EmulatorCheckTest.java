package app.bridge;

import static org.junit.Assert.*;

import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import app.base.BaseDialog;
import app.dialog.SimulatorHintDialog;
import support.SdkTest;

public class EmulatorCheckTest extends SdkTest {

    @Test
    public void onAnEmulatorTheRedWhiteListDecidesBetweenTheHintAndTheLimits() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        backend.allowEmulator = false;
        loginAsVisitor();
        BaseDialog hint = waitForDialog(SimulatorHintDialog.class);
        assertNull("no play-time limits", PlayTimeManager.scheduledTask);

        // the account is put on the white list: the next check (each login runs it) applies the limits
        backend.whiteList.add(MMKVUtils.getUserInfo().account);
        PlayTimeManager.checkEmulator();
        waitFor("the limits", () -> PlayTimeManager.scheduledTask != null);

        // the hint's only way out ends the game
        assertEquals(0, exitStatusOf(() -> click(hint, "tv_confirm")));
        assertFalse(hint.isShowing());
    }
}
