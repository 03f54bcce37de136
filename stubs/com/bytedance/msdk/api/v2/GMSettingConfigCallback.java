// Stand-in for the GroMore ad mediation SDK's GMSettingConfigCallback
// (com.bytedance.msdk.api.v2): told once the mediation config is loaded.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {

    void configLoad();
}
