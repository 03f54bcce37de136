package app.dialog;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import app.base.BaseDialog;
import app.bridge.LoginState;
import support.SdkTest;

public class LoginJobsTest extends SdkTest {

    /** clicks the row of the dialog's list that shows this text */
    private void clickRow(BaseDialog d, String text) {
        RecyclerView list = view(d, "recyclerView");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, text)) {
                View target = row.findViewById(com.beldano.sdk.util.ResourceUtil.getId(activity, "rl_item"));
                (target != null ? target : row).performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no row " + text + " among " + list.getChildCount());
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (findText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private BaseDialog start() {
        backend.privacyModal = false;
        init();
        BaseDialog d = waitForDialog(LoginDialog.class);
        click(d, "iv_select");
        return d;
    }

    @Test
    public void visitor() {
        clickRow(start(), "快速游戏");
        waitFor("told", () -> wasTold("login "));
        System.out.println("TOLD " + told + " dialogs " + shownDialogs() + " toast " + lastToast());
        idle(3000);
        System.out.println("TOLD " + told + " dialogs " + shownDialogs() + " toast " + lastToast());
        assertTrue(LoginState.loggedIn);
    }
}
