/*
 * Checks DialogManager's registry of shown SDK dialogs. A dialog is registered on show and dropped
 * on dismiss, and a second copy of the same class replaces the first. Registered dialogs are
 * hidden when the player leaves the game and shown again on return. Hiding only applies once the
 * game has forwarded a window focus change, tracked by Constants.IS_WINDOW_FOCUS_CHANGED.
 */
package app.page;

import static org.junit.Assert.*;

import android.view.View;

import com.beldano.sdk.Constants;
import com.beldano.sdk.NorviTor;

import org.junit.Test;

import app.base.BaseDialog;
import app.bridge.H5JsBridge;
import app.dialog.HintMsgDialog;
import app.dialog.LoginDialog;
import app.dialog.PrivacyAgreementDialog;
import app.dialog.RoleInfo;
import support.SdkTest;

public class DialogManagerTest extends SdkTest {

    /**
     * Hidden means the window's decor view is not VISIBLE; the dialog itself may still be showing.
     */
    private static boolean hidden(BaseDialog d) {
        return d.getWindow().getDecorView().getVisibility() != View.VISIBLE;
    }

    /**
     * Matches each entry's name field against the class name, so all copies of one class are
     * counted together.
     */
    private static int registered(Class<?> type) {
        int n = 0;
        for (BaseDialog d : DialogManager.getDialogs()) if (d.name.equals(type.getName())) n++;
        return n;
    }

    @Test
    public void sdkDialogsRegisterLeaveHideWhileAwayAndComeBackWithFocus() {
        resetStart();
        RoleInfo.noticeFetched = true;
        // Starts as if the game had not yet forwarded any focus change.
        Constants.IS_WINDOW_FOCUS_CHANGED = false;
        loginAsVisitor();
        idle(500);
        assertEquals("login dialogs close after login", 0, registered(LoginDialog.class));

        new H5JsBridge(activity).showHintMsg();
        BaseDialog info = waitForDialog(HintMsgDialog.class);
        assertEquals(1, registered(HintMsgDialog.class));

        NorviTor.onPause(); // the game never forwarded a focus change: nothing is hidden
        idle(100);
        assertFalse(hidden(info));

        NorviTor.onWindowFocusChanged(false); // an SDK dialog taking the focus hides nothing
        idle(100);
        assertFalse(hidden(info));
        NorviTor.onPause(); // the player leaves the game
        idle(100);
        // A pause after a forwarded focus change hides the registered dialog's window without
        // dismissing it.
        assertTrue(hidden(info));
        NorviTor.onWindowFocusChanged(true); // and comes back
        idle(100);
        assertFalse(hidden(info));
        // The dialog's own hidden flag is cleared too, not only its view.
        assertFalse(info.hidden);
        assertEquals(1, registered(HintMsgDialog.class));

        click(info, "iv_close");
        assertEquals("left on dismiss", 0, registered(HintMsgDialog.class));
    }

    @Test
    public void aSecondCopyReplacesTheFirstAndADialogClosedAtOnceStaysGone() {
        Constants.IS_WINDOW_FOCUS_CHANGED = false;
        // The registry is static, so it is emptied here; otherwise the previous test's dialogs
        // would be counted.
        DialogManager.dialogs.clear();
        init();
        BaseDialog privacy = waitForDialog(PrivacyAgreementDialog.class);

        HintMsgDialog first = new HintMsgDialog(), second = new HintMsgDialog();
        first.show();
        idle(100);
        second.show();
        idle(100);
        // Showing the second copy dismissed the first, leaving one entry, which is the second
        // copy's dialog.
        assertFalse(first.dialog.isShowing());
        assertTrue(second.dialog.isShowing());
        assertEquals(1, registered(HintMsgDialog.class));
        assertTrue(DialogManager.getDialogs().contains(second.dialog));
        second.dismiss();

        // shown and closed before the main looper ran the registration
        HintMsgDialog quick = new HintMsgDialog();
        quick.show();
        quick.dismiss();
        idle(100);
        assertEquals(0, registered(HintMsgDialog.class));
        // This focus change arms hiding, and the pause then hides the privacy dialog still open
        // from init.
        NorviTor.onWindowFocusChanged(true);
        NorviTor.onPause();
        idle(100);
        assertTrue(hidden(privacy));
        NorviTor.onWindowFocusChanged(true);
        idle(100);
        assertFalse(hidden(privacy));
        assertFalse("a closed dialog is not brought back", quick.dialog.isShowing());
        // Only the privacy dialog remains registered.
        assertEquals(1, DialogManager.getDialogs().size());
    }
}
