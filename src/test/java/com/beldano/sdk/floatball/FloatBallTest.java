/*
 * After login the floating ball is added to the game's parent layout. Tapping it turns off its
 * effects, opens the menu dialog loading the H5 menu with the token, and uploads a click event.
 * The H5 page, through its JavaScript interface named norvitor, can hide and show the ball, and
 * can close the menu.
 */
package com.beldano.sdk.floatball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import app.bridge.H5JsBridge;
import support.SdkTest;

public class FloatBallTest extends SdkTest {

    @Test
    public void ballAfterLoginOpensTheMenuAndTheH5ClosesShowsAndReloadsIt() {
        loginAsVisitor();
        FloatBallHelper helper = FloatBallHelper.get();
        waitFor("ball", () -> helper.floatBall != null);
        assertSame(NorviTor.parentLayout, helper.floatBall.getParent());
        assertTrue(MMKVUtils.isShowFloatEffects());

        tap(helper.floatBall);
        assertFalse("clicked: effects off", MMKVUtils.isShowFloatEffects());
        assertTrue(dialog(FloatBallHelper.class).isShowing());
        // The menu URL carries the saved token, a bottom gravity and the package name.
        assertEquals(backend.baseUrl() + "h5/menu?token=" + MMKVUtils.getToken() + "&gravity=bottom&package_name=" + activity.getPackageName(),
                shadowOf(helper.webView).getLastLoadedUrl());
        waitFor("click event uploaded", () -> backend.events.toString().contains("app_click_float_ball"));

        H5JsBridge js = (H5JsBridge) shadowOf(helper.webView).getJavascriptInterface("norvitor");
        js.closeFloatBall();
        idle(10);
        assertEquals(View.GONE, helper.floatBall.getVisibility());
        // Once the H5 has closed the ball, the helper's own showFloatBall leaves it hidden; only
        // the H5's showFloatBall brings it back.
        helper.showFloatBall();
        idle(10);
        assertEquals("closed by the H5: stays hidden", View.GONE, helper.floatBall.getVisibility());
        js.showFloatBall();
        idle(10);
        assertEquals(View.VISIBLE, helper.floatBall.getVisibility());

        helper.webViewReLoad();
        idle(10);
        // webViewReLoad reloads the current page, counted once.
        assertEquals(1, shadowOf(helper.webView).getReloadInvocations());
        js.closeWebView();
        idle(10);
        assertNull(dialog(FloatBallHelper.class));
    }
}
