/*
 * Reward video callbacks for init, loading, playback start, close and error. onRewardVerify is the
 * only one that allows granting the reward.
 */
package com.beldano.sdk.callback;

/**
 * 激励视频广告回调
 */
public interface AwAdListener {

    void initSuccess();

    void initFailed(String msg);

    void loadSuccess();

    void loadFailed(String msg);

    void onVideoStart();

    void onVideoClosed();

    void onVideoError(String msg);

    /**
     * 奖励校验通过，可发放奖励
     */
    void onRewardVerify();
}
