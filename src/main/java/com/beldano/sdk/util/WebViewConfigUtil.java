/*
 * Applies the SDK's WebView settings: JavaScript and DOM storage on, the page fitted to the view
 * width, zoom off with text at 100%, and HTTP content allowed inside HTTPS pages.
 */
package com.beldano.sdk.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * SDK 内网页的通用设置。
 */
public class WebViewConfigUtil {

    public static void setWebViewConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
