// Stand-in for the GroMore ad mediation SDK's GMRewardedAdLoadCallback
// (com.bytedance.msdk.api.v2.ad.reward): the rewarded-video load results.
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;

public interface GMRewardedAdLoadCallback {

    void onRewardVideoAdLoad();

    void onRewardVideoLoadFail(AdError adError);

    void onRewardVideoCached();
}
