/*
 * Checks that the name-auth page's isCertification call makes the SDK re-query real-name status.
 * After an adult certifies, the stored user data is updated and the play-time timer set at login
 * is cancelled.
 */
package app.bridge;

import static org.junit.Assert.*;

import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import support.SdkTest;

public class H5CertificationTest extends SdkTest {

    @Test
    public void isCertificationRefreshesTheRealNameStateThroughPlayTimeManager() {
        loginAsVisitor();
        // A visitor starts uncertified, so a timer is set; its removal below is what the refresh
        // proves.
        waitFor("the expiry reminder", () -> PlayTimeManager.scheduledTask != null);

        // the name-auth page certifies the player on the backend, then asks the SDK to refresh
        backendCall("Name/v4/auth", "token", MMKVUtils.getToken(), "realname", "王芳", "idcard", "440304198501010013");
        new H5JsBridge(activity).isCertification();
        waitFor("auth", () -> wasTold("auth 1"));
        assertEquals("1", MMKVUtils.getUserInfo().is_cert);
        assertEquals("1985-01-01", MMKVUtils.getUserInfo().birth_date);
        assertEquals(1, MMKVUtils.getUserInfo().is_adult);
        assertNull("an adult plays without limits", PlayTimeManager.scheduledTask);
    }
}
