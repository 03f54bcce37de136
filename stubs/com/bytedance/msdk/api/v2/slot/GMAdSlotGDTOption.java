// Stand-in for the GroMore ad mediation SDK's GDT slot option (com.bytedance.msdk.api.v2.slot).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotGDTOption {

    public static class Builder {

        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
