/*
 * Starts the periodic event report by passing the locally stored SDK config to SdkFacade.
 */
package boot;

import com.beldano.sdk.util.MMKVUtils;

import app.api.SdkFacade;

/**
 * 启动数据中心的定时上报
 */
public class SdkBootstrap {

    public static void start() {
        SdkFacade.startEventReport(MMKVUtils.getSdkConfig());
    }
}
