/*
 * Checks the login screen's agreement links: each of three opens AgreementDialog with its WebView
 * loading backend.baseUrl() plus 'h5/' and the link's path, and agreeing closes it. The share
 * link, whose URL the backend sends empty, only toasts.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;

import app.base.BaseDialog;
import support.SdkTest;

public class AgreementDialogTest extends SdkTest {

    @Test
    public void loginScreenLinksShowEachConfigUrlAndAnEmptyOneOnlyToasts() {
        backend.privacyModal = false;
        // emptyLink names the config entry the backend sends empty, here the one behind
        // tv_three_share.
        backend.emptyLink = "three_share";
        init();
        BaseDialog login = waitForDialog(LoginDialog.class);
        String[][] links = {{"tv_service_agreement", "agreement"}, {"tv_privacy", "privacy"}, {"tv_child_privacy", "children"}};
        for (String[] link : links) {
            click(login, link[0]);
            BaseDialog agreement = waitForDialog(AgreementDialog.class);
            WebView web = view(agreement, "webView");
            assertEquals(backend.baseUrl() + "h5/" + link[1], shadowOf(web).getLastLoadedUrl());
            click(agreement, "tv_agree");
            assertNull(dialog(AgreementDialog.class));
        }
        click(login, "tv_three_share");
        assertEquals(ResourceUtil.getString("aw_url_empty"), lastToast());
        assertNull(dialog(AgreementDialog.class));
    }
}
