/*
 * Tests the event store and its upload. The first test logs in and waits for both upload formats
 * to carry the account. It then checks that uploaded events leave the store, that two overlapping
 * requests send once, and that the 3 s timer picks up later events. The second test drives the
 * store by hand: grouping per user, removing only sent events, and trimming old events and
 * entries.
 */
package app.bridge;

import static org.junit.Assert.*;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import support.SdkTest;

/** Events the screens save, kept per user in both formats and uploaded every 3 s. */
public class EventReportTest extends SdkTest {

    /**
     * Joins every recorded body that starts with the given format prefix, so one contains() checks
     * all uploads of that format.
     */
    private static String uploaded(List<String> bodies, String prefix) {
        StringBuilder sb = new StringBuilder();
        for (String b : bodies) if (b.startsWith(prefix)) sb.append(b);
        return sb.toString();
    }

    @Test
    public void screenEventsGoUpEvery3sInBothFormatsAndLeaveTheStore() {
        loginAsVisitor();
        String account = MMKVUtils.getUserInfo().account;
        // The v2 body names the user under unique_id and the v3 body under user_id, so each format
        // is matched on its own key.
        waitFor("uploads", () -> uploaded(backend.events, "v2:").contains("\"unique_id\":\"" + account + "\"")
                && uploaded(backend.events, "v3:").contains("\"user_id\":\"" + account + "\""));
        for (String v : new String[]{"v2:", "v3:"}) {
            String body = uploaded(backend.events, v);
            assertTrue(body, body.contains("sys.startup") && body.contains("app_login_fast"));
        }
        // Only events that went up leave the store, so emptiness of both stores shows the login
        // events were all sent.
        waitFor("store emptied", () -> EventDataStore.loadEvents().stream().allMatch(e -> e.events.isEmpty())
                && EventV3DataStore.loadEvents().stream().allMatch(e -> e.events.isEmpty()));

        // asked again while an upload is under way (the agreement dialog and the timer both ask): sent once
        MMKVUtils.saveEventData("app_once");
        app.api.SdkFacade.reportEvents(MMKVUtils.getSdkConfig());
        app.api.SdkFacade.reportEvents(MMKVUtils.getSdkConfig());
        waitFor("sent", () -> uploaded(backend.events, "v2:").contains("app_once"));
        // Idles a full second after the first send, so a second upload from the duplicate request
        // would have arrived before the count.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) idle(100);
        assertEquals(1, backend.events.stream().filter(b -> b.startsWith("v2:") && b.contains("app_once")).count());

        // Counts bodies before the new event, so the slice below holds only uploads from the next
        // timer tick.
        int before = backend.events.size();
        MMKVUtils.saveEventData("app_contact_service");
        // One 3 s period; at least two new bodies are expected because each tick sends a v2 body
        // and a v3 body.
        idle(3000);
        waitFor("next upload", () -> backend.events.size() >= before + 2);
        assertTrue(uploaded(backend.events.subList(before, backend.events.size()), "v2:").contains("app_contact_service"));
    }

    /**
     * Makes the given account the current logged-in user, so saveEvent files events under that
     * account.
     */
    private static void user(String account) {
        LoginResultBean.DataBean bean = new LoginResultBean.DataBean();
        bean.account = account;
        bean.token = "t" + account;
        LoginState.loggedIn = true;
        MMKVUtils.saveUserInfo(bean);
    }

    private static EventData.EventsBean event(String name, long time) {
        EventData.EventsBean e = new EventData.EventsBean();
        e.event = name;
        e.timestamp = time;
        return e;
    }

    /**
     * Renders the v2 store as "id:event,event," per entry, space-separated; the entry with no user
     * prints only ":".
     */
    private static String store() {
        StringBuilder sb = new StringBuilder();
        for (EventData d : EventDataStore.loadEvents()) {
            sb.append(d.unique_id).append(':');
            for (EventData.EventsBean e : d.events) sb.append(e.event).append(',');
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void storeGroupsPerUserCapsAndRemovesOnlyWhatWasSent() {
        // This test never logs in, so the application is set by hand before the stores are used.
        NorviTor.mApplication = activity.getApplication();
        app.api.ApiService.V2_REPORT_URL = app.api.ApiService.V3_REPORT_URL = ""; // stops the upload timer of the other test
        // Both stores start empty, so the entry order and counts below come only from this test.
        EventDataStore.persistEvents(new ArrayList<>());
        EventV3DataStore.persistEvents(new ArrayList<>());
        LoginState.loggedIn = false;
        MMKVUtils.saveEventData("s1");
        MMKVUtils.saveEventData("s2"); // no user: one entry without unique_id
        user("A");
        EventDataStore.saveEvent(event("a1", 100));
        user("B");
        EventDataStore.saveEvent(event("b1", 100));
        user("A");
        EventDataStore.saveEvent(event("a2", 100));
        EventDataStore.saveEvent(event("a1", 101));
        // A's entry gathers a1, a2 and the second a1 even though B was saved in between: events
        // join their user's existing entry and are kept in order. An equal name with another
        // timestamp is kept as well.
        assertEquals(":s1,s2, A:a1,a2,a1, B:b1,", store());
        // saveEventData fills the v3 store too: its first entry holds the two events saved with no
        // user.
        assertEquals(2, EventV3DataStore.loadEvents().get(0).events.size());

        // what was sent: A's a1@100 and a2@100, an a1 of B that B never had, the no-user entry
        List<EventData> sent = new ArrayList<>();
        for (String u : new String[]{"A", "B", ""}) {
            EventData d = new EventData();
            d.unique_id = u;
            d.events = new ArrayList<>();
            sent.add(d);
        }
        sent.get(0).events.add(event("a1", 100));
        sent.get(0).events.add(event("a2", 100));
        sent.get(1).events.add(event("a1", 100));
        // Removal matches user, name and timestamp: A loses a1@100 and a2@100 but keeps a1@101,
        // and B keeps b1 because only an a1 was sent for B.
        EventDataStore.removeUploadedEvents(sent);
        assertEquals(":s1,s2, A:a1, B:b1,", store()); // nothing of the entry without a user was sent

        // more than 100 events of a user: the 5 oldest go
        List<EventData> list = EventDataStore.loadEvents();
        // Index 1 is A's entry, after the no-user entry at 0.
        list.get(1).events.clear(); // A's
        // 101 events e0..e100; one more makes 102 and passes the cap of 100, so 5 go: 102 - 5 =
        // 97, starting at e5.
        for (int i = 0; i <= 100; i++) list.get(1).events.add(event("e" + i, i));
        EventDataStore.persistEvents(list);
        EventDataStore.saveEvent(event("new", 1));
        List<EventData.EventsBean> events = EventDataStore.loadEvents().get(1).events;
        assertEquals(97, events.size());
        assertEquals("e5", events.get(0).event);
        // "new" lands last despite its timestamp of 1, so the list stays in insertion order.
        assertEquals("new", events.get(96).event);

        // more than 50 entries: the 5 oldest go and the event joins its user's entry
        list = new ArrayList<>();
        // 51 entries u0..u50, one over the cap of 50; saving under u50 drops u0..u4, giving 46.
        // The event goes into the existing u50 entry, not a new one.
        for (int i = 0; i <= 50; i++) {
            EventData d = new EventData();
            d.unique_id = "u" + i;
            d.events = new ArrayList<>();
            list.add(d);
        }
        EventDataStore.persistEvents(list);
        user("u50");
        EventDataStore.saveEvent(event("x", 1));
        list = EventDataStore.loadEvents();
        assertEquals(46, list.size());
        assertEquals("u5", list.get(0).unique_id);
        assertEquals("u50", list.get(45).unique_id);
        assertEquals("x", list.get(45).events.get(0).event);

        // isNeedReport is true only the first time a given name is asked, and each name is tracked
        // separately.
        assertTrue(MMKVUtils.isNeedReport("app_agreement_show"));
        assertFalse(MMKVUtils.isNeedReport("app_agreement_show"));
        assertTrue(MMKVUtils.isNeedReport("app_agreement_agree"));
    }
}
