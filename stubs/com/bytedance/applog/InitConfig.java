// Stand-in for ByteDance AppLog's InitConfig (com.bytedance.applog), which no Maven registry
// serves here. Holds the settings it is given so a test can read them.
package com.bytedance.applog;

public class InitConfig {

    public final String appId;
    public final String channel;
    public int uriConfig;
    public boolean enablePlay;
    public boolean abEnable;
    public boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
