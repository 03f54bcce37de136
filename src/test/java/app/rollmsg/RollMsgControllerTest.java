/*
 * Follows the broadcast messages that roll across the game screen: the first fetch after login,
 * each message with the account filled in, and the close button, which after three uses keeps the
 * messages hidden. Choreographer frames are paused, so the rolling animation moves only as the
 * test's clock moves.
 */
package app.rollmsg;

import static org.junit.Assert.*;
import android.view.View;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import app.api.SdkFacade;
import app.widget.SimpleTextWatcher;
import support.SdkTest;

public class RollMsgControllerTest extends SdkTest {

    private RollMsgView roller() {
        return RollMsgController.instance().rollMsgView;
    }

    /** the 10 minutes' fetch */
    private void fetchUntilShown() {
        // Fetches again and waits until the roll view shows.
        SdkFacade.fetchRollMsg(false);
        waitFor("rolling", () -> roller().getVisibility() == View.VISIBLE);
    }

    @Before
    public void framesMoveOnlyWithTheClock() {
        ShadowChoreographer.setPaused(true); // else each animation frame pushes the looper's clock on
    }

    @Test
    public void broadcastMessagesRollOnTheGameScreenAndThreeClosesHideThem() {
        // The fake backend returns this after its welcome message; the expected list below shows
        // {name} replaced by the account.
        backend.rollMsgs.add("第二条：{name}");
        loginAsVisitor();
        waitFor("the first fetch rolled", () -> roller() != null);
        assertSame(NorviTor.parentLayout, roller().getParent());
        // Lets the login's own roll finish, so the watcher records only the next fetch.
        waitFor("rolled past", () -> roller().getVisibility() == View.GONE && !RollMsgView.isRolling);

        List<String> rolled = new ArrayList<>();
        // Records each message set on the text view, in order.
        roller().msgView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(android.text.Editable s) {
                rolled.add(s.toString());
            }
        });
        fetchUntilShown();
        waitFor("all rolled: hidden", () -> roller().getVisibility() == View.GONE);
        // Both messages rolled once each, and then the view was hidden.
        assertEquals("[欢迎yk10000001，首次充值可领取代金券, 第二条：yk10000001]", rolled.toString());
        assertFalse(RollMsgView.isRolling);

        for (int close = 1; close <= 3; close++) {
            assertFalse(MMKVUtils.notShowRollMsg());
            fetchUntilShown();
            // The close button hides the view and stops the roll at once.
            tap(roller().findViewById(ResourceUtil.getId(activity, "iv_roll_close")));
            assertEquals(View.GONE, roller().getVisibility());
            assertFalse(RollMsgView.isRolling);
        }
        // The third close sets the flag that keeps messages hidden.
        assertTrue(MMKVUtils.notShowRollMsg());
        // Splitting with limit -1 gives one more piece than there are occurrences, so more than 3
        // pieces means all three close events reached the backend.
        waitFor("close events uploaded", () -> backend.events.toString().split("app_close_roll_msg", -1).length > 3);
        rolled.clear();
        SdkFacade.fetchRollMsg(false);
        // Waits until the fetch has reset the index, so the hidden state is checked after the
        // fetch was handled.
        waitFor("fetched", () -> RollMsgView.currentIndex == 0);
        assertEquals("closed three times: stays hidden", View.GONE, roller().getVisibility());
        assertEquals("[]", rolled.toString());
    }
}
