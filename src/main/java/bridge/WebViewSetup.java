/*
 * Installs a WebViewClient that keeps http and https links inside the WebView. Every other scheme
 * is handed to the system through an ACTION_VIEW intent. A null url is also left for the WebView
 * to handle.
 */
package bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldano.sdk.util.LogTool;

/**
 * SDK 网页弹窗的 WebViewClient：http/https 页面留在 WebView 里打开，
 * 其它协议（weixin://、alipays://、tel: 等）交给系统中能处理它的应用。
 */
public class WebViewSetup {

    public static void setup(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the page itself.
                if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets startActivity work even when the view's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    LogTool.e(e);
                }
                return true;
            }
        });
    }
}
