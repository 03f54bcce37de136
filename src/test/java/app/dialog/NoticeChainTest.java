/*
 * Drives the popups after a visitor login in their order. Each backend notice shows as its own
 * RoleInfo dialog whose banner opens an H5 page without closing it. The ranking dialog appears
 * only after the last notice is closed, the bind-phone reminder follows the ranking, and the
 * last-enter-game time ends up as today.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Date;

import app.base.BaseDialog;
import support.SdkTest;

public class NoticeChainTest extends SdkTest {

    /**
     * Reads the data URI of the next activity started through the shadowed application, which is
     * where a banner click sends its H5 page; each call consumes one started intent.
     */
    private String opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void noticesOneByOneThenRankingThenBindReminder() throws Exception {
        backend.notices.add("第二条公告");
        loginAsVisitor();
        BaseDialog first = waitForDialog(RoleInfo.class);
        click(first, "iv_banner");
        assertTrue(opened().contains("/h5/notice?text="));
        assertTrue("a click does not close it", first.isShowing());
        click(first, "iv_close");
        BaseDialog second = dialog(RoleInfo.class);
        assertNotSame(first, second);
        click(second, "iv_banner");
        assertTrue(opened().endsWith(URLEncoder.encode("第二条公告", "UTF-8")));
        assertNull(dialog(RankingState.class));
        click(second, "iv_close");
        BaseDialog rank = waitForDialog(RankingState.class);
        assertNull(dialog(RoleInfo.class));
        assertNull(dialog(BindPhoneDialog.class));
        click(rank, "iv_banner");
        assertTrue(opened().contains("/h5/rank?players="));
        click(rank, "iv_close");
        waitForDialog(BindPhoneDialog.class);
        assertTrue(Kits.isToday(new Date(MMKVUtils.getLastEnterGameTime())));
    }
}
