/*
 * After a visitor logs in against the pre-release server type, two hint views join the game's
 * parent layout: the server hint and, as the config says is_docking 0, the docking hint. Each is
 * removed from the layout by its own close button.
 */
package com.beldano.sdk.ui.view;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldano.sdk.NorviTor;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import support.SdkTest;

public class DockingViewTest extends SdkTest {

    /**
     * Hints are the parent layout's children that contain a tv_hint view, in child order, so index
     * 0 was added first.
     */
    private List<View> hints() {
        List<View> hints = new ArrayList<>();
        ViewGroup parent = NorviTor.parentLayout;
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i).findViewById(ResourceUtil.getId(activity, "tv_hint")) != null) hints.add(parent.getChildAt(i));
        return hints;
    }

    private String text(View hint) {
        return ((TextView) hint.findViewById(ResourceUtil.getId(activity, "tv_hint"))).getText().toString();
    }

    @Test
    public void serverTypeAndDockingHintsShowAfterLoginAndCloseByTheirButtons() {
        setMetaData("AW_SERVER_TYPE", "1"); // the game runs against the pre-release server; the config says is_docking 0
        loginAsVisitor();
        waitFor("hints", () -> hints().size() == 2);
        View server = hints().get(0), docking = hints().get(1);
        assertEquals(ResourceUtil.getString("aw_pre_server_hint"), text(server));
        assertEquals(ResourceUtil.getString("aw_docking_hint"), text(docking));
        // Compared by x, so the docking hint is laid out beside the server hint instead of over
        // it.
        assertTrue("the docking hint stands right of the server one", docking.getX() > server.getX());

        tap(server.findViewById(ResourceUtil.getId(activity, "iv_close")));
        assertEquals(1, hints().size());
        // Closing the server hint removes only that view; the remaining one is the same docking
        // object.
        assertSame(docking, hints().get(0));
        tap(docking.findViewById(ResourceUtil.getId(activity, "iv_close")));
        assertEquals(0, hints().size());
    }
}
