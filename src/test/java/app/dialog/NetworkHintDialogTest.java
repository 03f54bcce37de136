/*
 * Checks the network hint dialog. A recharge call made with the backend stopped and no active
 * network raises the hint and a failure toast, and the hint's retry closes it only once an active
 * network is reported again. The hint also attaches to whatever activity NorviTor.mActivity holds
 * at the moment it is shown, not to one remembered from earlier use.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;

import app.base.BaseDialog;
import backend.BackendServer;
import support.SdkTest;

public class NetworkHintDialogTest extends SdkTest {

    @Test
    public void aCallWithoutNetworkShowsTheHintAndRetryClosesItOnceTheNetworkIsBack() {
        loginAsVisitor();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be restored later; setting null on the
        // shadowed manager makes it report no network at all.
        NetworkInfo online = cm.getActiveNetworkInfo();
        backend.stop(); // the network goes down
        shadowOf(cm).setActiveNetworkInfo(null);
        NorviTor.rechargeCoin();
        BaseDialog hint = waitForDialog(NetworkHintDialog.class);
        assertEquals(ResourceUtil.getString("aw_net_fail_hint"), lastToast());

        // A retry while the network is still null leaves the hint up; only after the saved
        // NetworkInfo is restored does the next retry close it.
        click(hint, "tv_regain");
        assertTrue("still offline", hint.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(hint, "tv_regain");
        assertFalse(hint.isShowing());
        // The backend field is given a running server again because the one it held was stopped
        // above.
        backend = BackendServer.start(0); // for stopBackend
    }

    @Test
    public void theHintOpensOnTheGameActivityOfTheMoment() {
        NorviTor.mActivity = activity;
        NetworkHintDialog.dismissHint(); // the class is in use with this activity
        activity.finish(); // the game's activity is recreated
        NorviTor.mActivity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NetworkHintDialog.showHint();
        // The dialog's context is a ContextWrapper, so its base context is compared with the newly
        // built activity.
        assertSame(NorviTor.mActivity, ((android.content.ContextWrapper) waitForDialog(NetworkHintDialog.class).getContext()).getBaseContext());
        NetworkHintDialog.dismissHint();
    }
}
