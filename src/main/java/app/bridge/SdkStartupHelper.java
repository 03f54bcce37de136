/*
 * Shows the server-type hint through DockingView and then the docking-status hint, in that order.
 */
package app.bridge;

import com.beldano.sdk.ui.view.DockingView;

/**
 * 登录后显示服务器类型、对接状态的提示条
 */
public class SdkStartupHelper {

    public static void start() {
        DockingView.showServerTypeHint();
        DockingView.showDockHint();
    }
}
