/*
 * Tests reward videos requested through NorviTor, with the results recorded as they reach the
 * awAdListener. Each test starts with the ad manager uninitialised and the fake ad SDK's call log
 * empty. One test sets the ad app id before login, one only at the first video request, and the
 * last leaves it missing or has the phone-state permission refused.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.util.MMKVUtils;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import com.beldano.sdk.util.permissions.XXPermissions;
import support.SdkTest;

/** Reward videos the game asks for through NorviTor, answered to its awAdListener. */
public class RewardAdManagerTest extends SdkTest implements AwAdListener {

    /**
     * Callback names in the order the listener receives them; the assertions compare this list as
     * a string.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void freshProcess() {
        // SDK statics carry over from the class's earlier tests
        RewardAdManager.initialized = RewardAdManager.configReady = GMMediationAdSdk.configLoaded = false;
        resetStart();
        GMRewardAd.calls.clear();
    }

    @Test
    public void rewardVideoIsInitialisedLoadedShownAndRewarded() {
        setMetaData("AW_CHANNEL_AD_APP_ID", "5001");
        // The backend maps the game's placement name to an ad unit id; loads and shows use that
        // id.
        backend.channelAd.put("revive", "ad_revive_1");
        backend.reportEvents = false; // the ecpm event stays to be read
        NorviTor.awAdListener = this;
        loginAsVisitor();
        // Initialisation ran once at start with the app id from the metadata.
        assertEquals("[initSuccess]", heard.toString()); // at start, once the permissions were granted
        assertEquals("5001", GMMediationAdSdk.config.appId);

        NorviTor.loadRewardAd("revive", "3");
        waitFor("loaded", () -> heard.contains("loadSuccess"));
        NorviTor.showRewardAd("revive", "3");
        waitFor("closed", () -> heard.contains("onVideoClosed"));
        assertEquals("[initSuccess, loadSuccess, onVideoStart, onRewardVerify, onVideoClosed]", heard.toString());
        assertEquals("[load ad_revive_1, show ad_revive_1]", GMRewardAd.calls.toString());
        // The ecpm event is stored under the player's account with the ad unit and the level
        // passed to showRewardAd.
        assertEquals(MMKVUtils.getUserInfo().account + " {ad_place=ad_revive_1, level=3}", ecpm());

        heard.clear();
        // A placement the backend didn't map and an empty name each get loadFailed.
        NorviTor.showRewardAd("boss", "1");
        NorviTor.showRewardAd("", "1");
        assertEquals("[loadFailed, loadFailed]", heard.toString());
    }

    /**
     * Concatenates the user id and properties of every stored event carrying an ad_place property.
     */
    private static String ecpm() {
        String ecpm = "";
        for (EventData d : app.bridge.EventDataStore.loadEvents())
            for (EventData.EventsBean e : d.events) if (e.properties != null && e.properties.containsKey("ad_place")) ecpm += d.unique_id + " " + e.properties;
        return ecpm;
    }

    @Test
    public void theFirstVideoAskedForStartsTheAdSdkWaitsForItsConfigAndKeepsItsLevel() {
        backend.channelAd.put("revive", "ad_revive_1");
        backend.reportEvents = false;
        // Login happens before the metadata holds an app id, so the first showRewardAd has to
        // initialise, wait for the config, load and then show.
        loginAsVisitor(); // no ad app id yet: the ad SDK is not started
        setMetaData("AW_CHANNEL_AD_APP_ID", "5001");
        NorviTor.awAdListener = this;
        NorviTor.showRewardAd("revive", "7");
        waitFor("closed", () -> heard.contains("onVideoClosed"));
        assertEquals("[initSuccess, loadSuccess, onVideoStart, onRewardVerify, onVideoClosed]", heard.toString());
        assertEquals(MMKVUtils.getUserInfo().account + " {ad_place=ad_revive_1, level=7}", ecpm());
    }

    @Test
    public void noAppIdFailsTheLoadAndARefusedPermissionFailsTheInit() {
        NorviTor.mActivity = activity;
        NorviTor.mApplication = activity.getApplication();
        NorviTor.awAdListener = this;
        RewardAdManager.initialized = false;
        // With no app id, and then with "0", each request is answered with loadFailed.
        NorviTor.showRewardAd("revive", "1");
        setMetaData("AW_CHANNEL_AD_APP_ID", "0");
        NorviTor.loadRewardAd("revive", "1");
        assertEquals("[loadFailed, loadFailed]", heard.toString());

        setMetaData("AW_CHANNEL_AD_APP_ID", "5001");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
        NorviTor.showRewardAd("revive", "1");
        idle(100);
        // Finds the permission request fragment and answers it as the system would, with the
        // phone-state permission denied.
        XXPermissions.RequestFragment ask = (XXPermissions.RequestFragment) activity.getFragmentManager()
                .findFragmentByTag(XXPermissions.RequestFragment.class.getName());
        ask.onRequestPermissionsResult(1025, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[loadFailed, loadFailed, initFailed 用户没有授权]", heard.toString());
        // A refused permission leaves the manager uninitialised, so a later request tries again.
        assertFalse(RewardAdManager.initialized);
    }

    /**
     * Each callback records its name, and the error callbacks add their message; loadFailed drops
     * its message, so expected lists don't depend on that text.
     */
    @Override
    public void initSuccess() {
        heard.add("initSuccess");
    }

    @Override
    public void initFailed(String msg) {
        heard.add("initFailed " + msg);
    }

    @Override
    public void loadSuccess() {
        heard.add("loadSuccess");
    }

    @Override
    public void loadFailed(String msg) {
        heard.add("loadFailed");
    }

    @Override
    public void onVideoStart() {
        heard.add("onVideoStart");
    }

    @Override
    public void onVideoClosed() {
        heard.add("onVideoClosed");
    }

    @Override
    public void onVideoError(String msg) {
        heard.add("onVideoError " + msg);
    }

    @Override
    public void onRewardVerify() {
        heard.add("onRewardVerify");
    }
}
