// Stand-in for the GroMore ad mediation SDK's Baidu slot option (com.bytedance.msdk.api.v2.slot).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {

    public static class Builder {

        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
