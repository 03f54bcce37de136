// Stand-in for the GroMore ad mediation SDK's GMAdConfig (com.bytedance.msdk.api.v2): the
// initialisation settings, kept as given so a test can read them.
package com.bytedance.msdk.api.v2;

public class GMAdConfig {

    public String appId;
    public String appName;
    public boolean debug;
    public boolean openAdnTest;
    public GMPangleOption pangleOption;

    public static class Builder {

        private final GMAdConfig config = new GMAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            config.openAdnTest = openAdnTest;
            return this;
        }

        public Builder setPangleOption(GMPangleOption option) {
            config.pangleOption = option;
            return this;
        }

        public GMAdConfig build() {
            return config;
        }
    }
}
